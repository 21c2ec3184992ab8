/*
 * Holds ZB attention search results under res_data: a count, the key_word and items with user,
 * room and status fields.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class ZBSearchEntityAttention extends BaseEntity {
    public ZBSearchAttentionData res_data;

    public static class ZBSearchAttentionData implements Serializable {

        public List<ZBSearchAttentionItem> list;
        public int count;
        public String key_word;
    }

    public static class ZBSearchAttentionItem implements Serializable {
        public String pic_path;
        public String user_name;
        public String record_id;
        public String live_room_id;
        public int is_attent; //0 未预约1已预约
        public String live_no;
        public String user_id;
        public int play_status;
        /**
         * Starts false on each new item; unlike ZBAttentionPersonItem there are no accessor
         * methods, so code reads and writes the field directly.
         */
        public boolean isChecked = false;
    }
}
