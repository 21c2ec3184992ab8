/*
 * Holds a list of banners, each with picture, URL, title, release details, content, link type and
 * a string map of extra parameters.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BannerEntity extends BaseEntity {

    public List<BannerItem> items;

    public static class BannerItem implements Serializable {
        public String posters_no;
        public String posters_pic;
        public String posters_url;
        public String posters_title;
        public String release_by;
        public String release_time;
        public String content;
        public String link_type;
        public String dejiaassistant;
        /**
         * Free-form key/value parameters that travel with the banner; both keys and values are
         * strings.
         */
        public Map<String, String> param_body;
    }
}
