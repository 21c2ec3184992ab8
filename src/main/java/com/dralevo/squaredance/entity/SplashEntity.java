/*
 * Holds a list of splash items, each with a picture id, a picture url, a redirect url and an int
 * keep_time.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class SplashEntity extends BaseEntity {
    /**
     * Null until assigned, so callers must check it before iterating.
     */
    public List<SplashItem> items = null;

    public static class SplashItem implements Serializable {
        public String pic_id;
        public int keep_time;
        public String pic_url;
        public String redirect_url;

        /**
         * Prints every field of the item, with the strings in quotes and keep_time bare.
         */
        @Override
        public String toString() {
            return "SplashItem{" +
                    "pic_id='" + pic_id + '\'' +
                    ", keep_time=" + keep_time +
                    ", pic_url='" + pic_url + '\'' +
                    ", redirect_url='" + redirect_url + '\'' +
                    '}';
        }
    }
}
