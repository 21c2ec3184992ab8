/*
 * Carries video search results: res_data has a count, a keyword, a timestamp and a list of video
 * items, each with its own list of pictures.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class SearchVideoEntity extends BaseEntity {

    public SearchVideoData res_data;

    /**
     * This nested VideoPic is separate from the package-level VideoPic class and has different
     * fields, so code must pick the right one when naming it.
     */
    public static class VideoPic implements Serializable {
        public int is_cover;
        public String visit_url;
    }

    public static class SearchVideoItem implements Serializable {
        public String user_id;
        public String group_name;
        public String video_id;
        public String item_id;
        public int like_count;
        public String group_id;
        public String access_url;
        public String video_url;
        public String video_name;
        public List<VideoPic> video_pic_list;
    }

    public static class SearchVideoData implements Serializable {
        public int count;
        public String keyWord;
        public String timestamp;
        /**
         * Null until assigned.
         */
        public List<SearchVideoItem> list = null;
    }
}
