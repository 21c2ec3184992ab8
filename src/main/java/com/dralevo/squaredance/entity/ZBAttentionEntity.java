/*
 * Holds a list of ZB attention items with a count under res_data; each item carries live room,
 * lord, url, watch, location and int rank fields.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class ZBAttentionEntity extends BaseEntity {

    public ZBAttentionData res_data;

    public static class ZBAttentionData implements Serializable {
        public int count;
        public List<ZBAttentionItem> list;

    }

    public static class ZBAttentionItem implements Serializable {
        public String live_room_id;
        public String live_user_no;
        public String live_user_type;
        public String gc_id;
        public String video_url;
        public String lord_name;
        public String video_title;
        public String lord_id;
        public int dv_rank;
        public int rank;
        public String watch_count;
        public String location;
        public String video_desc;
        public int video_type;
        public String cover_pic;
        public String lord_pic_path;
        public String pull_url;

        /**
         * Leaves every field at its default: null strings and zero ints.
         */
        public ZBAttentionItem() {
        }

        /**
         * Sets four text fields and leaves every url, id and rank null or zero. ZBPlayBackItem
         * takes video_desc before watch_count, so arguments copied between the two constructors
         * swap without a compile error, since all are strings.
         */
        public ZBAttentionItem(String lord_name, String watch_count, String video_desc, String location) {
            this.lord_name = lord_name;
            this.watch_count = watch_count;
            this.video_desc = video_desc;
            this.location = location;
        }
    }

}
