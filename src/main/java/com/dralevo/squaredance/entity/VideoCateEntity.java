/*
 * Holds video categories under res_data: a count and items with id, name, description and a
 * boolean isCheck that starts false by Java's default.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class VideoCateEntity extends BaseEntity {

    public VideoCateData res_data;

    public static class VideoCateItem implements Serializable {
        public String item_desc;
        public String item_id;
        public String item_name;
        public boolean isCheck;
    }

    public static class VideoCateData implements Serializable {
        public int count;
        public List<VideoCateItem> list;

    }


}
