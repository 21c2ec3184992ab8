/*
 * Models a gold-coin history response. res_data holds a count and gold_list, and each entry
 * carries an id, an amount, a description, a time, a gold_type string and an int count. The
 * toString methods nest, so printing the entity prints the data and then every item through
 * List.toString.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class GoldDetailEntity extends BaseEntity {

    public GoldDetailData res_data;

    @Override
    public String toString() {
        return "GoldDetailEntity{" +
                "res_data=" + res_data +
                '}';
    }

    public static class GoldDetailData implements Serializable {

        public int count;

        public List<GoldDetailItem> gold_list;


        @Override
        public String toString() {
            return "GoldDetailData{" +
                    "gift_list=" + gold_list +
                    '}';
        }

    }

    public static class GoldDetailItem implements Serializable {

        public String gold_id;//string	金币id
        public String gold_count;//string	金币数量
        public String gold_descrip;//string	获取金币描述
        public String time;//操作时间
        public String gold_type;
        public int count;


        @Override
        public String toString() {
            // gold_type is left out of this string, so two items differing only in type print the
            // same.
            return "GoldDetailItem{" +
                    "gold_id='" + gold_id + '\'' +
                    ", gold_count='" + gold_count + '\'' +
                    ", gold_descrip='" + gold_descrip + '\'' +
                    ", time='" + time + '\'' +
                    ", count=" + count +
                    '}';
        }

        public GoldDetailItem() {
        }

        /**
         * Sets only the amount, time and description, with arguments in that order; gold_id and
         * gold_type stay null and count stays 0.
         */
        public GoldDetailItem(String gold_count, String time, String gold_descrip) {
            this.time = time;
            this.gold_descrip = gold_descrip;
            this.gold_count = gold_count;
        }
    }
}
