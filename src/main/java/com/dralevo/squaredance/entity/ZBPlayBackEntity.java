/*
 * Holds ZB playback items with a count under res_data; every item field is a string, including
 * watch_count and create_time.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class ZBPlayBackEntity extends BaseEntity {

    public ZBPlayBackData res_data;

    public static class ZBPlayBackData implements Serializable {
        public int count;
        public List<ZBPlayBackItem> list;

    }

    public static class ZBPlayBackItem implements Serializable {
        public String room_id;
        public String lord_id;
        public String video_url;
        public String lord_name;
        public String video_title;
        public String backId;
        public String watch_count;
        public String video_desc;
        public String create_time;
        public String cover_pic;

        /**
         * Leaves every field null.
         */
        public ZBPlayBackItem() {

        }

        /**
         * The order is lord_name, video_desc, watch_count, create_time, which differs from the
         * ZBAttention and ZBOnPlaying constructors; since all are strings, a swapped call still
         * compiles.
         */
        public ZBPlayBackItem(String lord_name, String video_desc, String watch_count, String create_time) {
            this.lord_name = lord_name;
            this.video_desc = video_desc;
            this.watch_count = watch_count;
            this.create_time = create_time;

        }


    }
}
