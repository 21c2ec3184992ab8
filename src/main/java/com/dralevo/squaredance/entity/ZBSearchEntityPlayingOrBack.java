/*
 * Holds ZB search results for playing or back videos under res_data: a count, keyWord and items
 * that carry both id and video_id, team fields and a picture list.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class ZBSearchEntityPlayingOrBack extends BaseEntity {

    public ZBSearchPlayingOrBackData res_data;

    public static class ZBSearchPlayingOrBackData implements Serializable {
        public int count;
        public String keyWord;
        public List<ZBSearchPlayingOrBackItem> list;

    }

    public static class ZBSearchPlayingOrBackItem implements Serializable {

        public String id;    //视频ID
        public String video_id;
        public String access_url;
        public String video_name;
        public String time;
        public String zhibo_name;
        public String group_name;
        public String item_id;
        public String video_url;
        public String group_id;
        public String person_count;
        /**
         * Resolves to the nested VideoPic below, which shadows the package-level class inside this
         * file.
         */
        public List<VideoPic> video_pic_list;

    }

    /**
     * This nested VideoPic has visit_url and an int is_cover, matching the one nested in
     * SearchVideoEntity rather than the package-level VideoPic.
     */
    public static class VideoPic implements Serializable {
        public int is_cover;
        public String visit_url;
    }

}
