/*
 * Holds ZBOnPlaying items with a count under res_data; each item has room, lord, url, location and
 * rank fields, and the toString methods of the data and the item nest so that printing the data
 * prints each item.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class ZBOnPlayingEntity extends BaseEntity {


    public ZBOnPlayingData res_data;


    public static class ZBOnPlayingData implements Serializable {
        public int count;
        public List<ZBOnPlayingItem> list;

        /**
         * Prints only list, so count does not appear in the output.
         */
        @Override
        public String toString() {
            return "ZBOnPlayingData{" +
                    "list=" + list +
                    '}';
        }
    }

    public static class ZBOnPlayingItem implements Serializable {
        public String live_room_id;
        public String video_url;
        public String lord_name;
        public String video_title;
        public String live_user_no;
        public String gc_id;
        public String watch_count;
        public String location;
        public String video_desc;
        public int video_type;
        public String cover_pic;
        public String lord_pic_path;
        /**
         * Sits beside video_url as a second url string, and both appear in toString.
         */
        public String pull_url;

        public String lord_id;
        public int dv_rank;
        public int rank;
        /**
         * Not printed by toString, like dv_rank and rank.
         */
        public String live_user_type;

        /**
         * Prints every field except dv_rank, rank and live_user_type, and shows the int video_type
         * inside quotes like the strings.
         */
        @Override
        public String toString() {
            return "ZBOnPlayingItem{" +
                    "live_room_id='" + live_room_id + '\'' +
                    ", video_url='" + video_url + '\'' +
                    ", lord_name='" + lord_name + '\'' +
                    ", video_title='" + video_title + '\'' +
                    ", gc_id='" + gc_id + '\'' +
                    ", watch_count='" + watch_count + '\'' +
                    ", location='" + location + '\'' +
                    ", video_desc='" + video_desc + '\'' +
                    ", video_type='" + video_type + '\'' +
                    ", cover_pic='" + cover_pic + '\'' +
                    ", lord_pic_path='" + lord_pic_path + '\'' +
                    ", lord_id='" + lord_id + '\'' +
                    ", live_user_no='" + live_user_no + '\'' +
                    ", pull_url='" + pull_url + '\'' +
                    '}';
        }

        /**
         * Leaves all fields at their defaults: null strings and zero ints.
         */
        public ZBOnPlayingItem() {
        }

        /**
         * Uses the same argument order as ZBAttentionItem's four-argument constructor: lord_name,
         * watch_count, video_desc, location. Every other field stays null or zero.
         */
        public ZBOnPlayingItem(String lord_name, String watch_count, String video_desc, String location) {
            this.lord_name = lord_name;
            this.watch_count = watch_count;
            this.video_desc = video_desc;
            this.location = location;
        }
    }

}
