/*
 * Holds a search reply. res_data carries a keyword, a count and a list of items, and each item
 * carries its own list of video pictures. The nested classes are static and Serializable, so they
 * can be created and passed on without an outer instance.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class ZBSearchEntityBack extends BaseEntity {

    public ZBSearchBackData res_data;

    public static class ZBSearchBackData implements Serializable {

        public String keyWord;
        public int count;
        public List<ZBSearchBackItem> list;
    }

    public static class ZBSearchBackItem implements Serializable {

        public String item_id;
        public String video_id;
        public String video_name;
        public String access_url;
        public String video_url;
        public String time;
        public String person_count;
        public String group_id;
        public String group_name;
        public String zhibo_name;
        public List<VideoPic> video_pic_list;
        public String id;
    }

    public static class VideoPic implements Serializable {

        public String visit_url;
        public int is_cover;
    }
}
