/*
 * Holds a list of ZB attention person items with a count under res_data, each with profile, room
 * and status fields plus a boolean isChecked that starts false.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class ZBAttentionPersonEntity extends BaseEntity {
    public ZhiBoAttentionPersonData res_data;

    public static class ZhiBoAttentionPersonData implements Serializable {
        public List<ZhiBoAttentionPersonItem> list;
        public int count;


    }

    public static class ZhiBoAttentionPersonItem implements Serializable {
        public String pic_path;
        public int play_status;
        public String name;
        public String record_id;
        public String live_room_id;
        public int is_attent;
        public String live_user_type;
        public int rank;
        public int dv_rank;
        public String group_id;
        public String user_id;
        /**
         * Public, and also wrapped by isChecked() and setChecked(), so both paths read and write
         * the same value.
         */
        public boolean isChecked = false;

        /**
         * Leaves every field at its default, with isChecked false.
         */
        public ZhiBoAttentionPersonItem() {
        }
        /**
         * Sets only name and pic_path, so the ints stay zero and the other strings null.
         */
        public ZhiBoAttentionPersonItem(String name,String pic_path) {
            this.name = name;
            this.pic_path=pic_path;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }
    }
}
