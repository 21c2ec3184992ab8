/*
 * Holds a list of items with four string fields and a goods_pic list of strings; both lists start
 * as null.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class VideoEntity extends BaseEntity {

    public List<VideoItem> items = null;

    public static class VideoItem implements Serializable {
        public String aa;
        public String bb;
        public String cc;
        public String dd;
        public List<String> goods_pic = null;
    }
}
