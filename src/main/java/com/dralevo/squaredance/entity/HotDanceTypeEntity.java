/*
 * Wraps a list of dance types: res_data holds a count and the items, each with an id, a name, a
 * description, an image string and tv_dacne_nick. The toString methods nest from the entity down
 * to each item.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class HotDanceTypeEntity extends BaseEntity {

    public HotDanceTypeData res_data;


    @Override
    public String toString() {
        return "HotDanceTypeEntity{" +
                "res_data=" + res_data +
                '}';
    }

    public static class HotDanceTypeData implements Serializable {

        public int count;
        public List<HotDanceTypeItem> list;

        @Override
        public String toString() {
            return "HotDanceTypeData{" +
                    "count=" + count +
                    ", list=" + list +
                    '}';
        }
    }

    public static class HotDanceTypeItem implements Serializable {

        public String item_id;//舞蹈类型id
        public String item_name;//舞蹈类型名称
        public String item_desc;//舞蹈类型描述
        public String img_url;//舞蹈类型图片
        public String tv_dacne_nick;

        public HotDanceTypeItem() {
        }

        /**
         * Sets only tv_dacne_nick; item_id, item_name, item_desc and img_url stay null.
         */
        public HotDanceTypeItem(String tv_dacne_nick) {
            this.tv_dacne_nick = tv_dacne_nick;
        }

        @Override
        public String toString() {
            // tv_dacne_nick is left out, so an item built with the one-argument constructor prints
            // only null values.
            return "HotDanceTypeItem{" +
                    "item_id='" + item_id + '\'' +
                    ", item_name='" + item_name + '\'' +
                    ", item_desc='" + item_desc + '\'' +
                    ", img_url='" + img_url + '\'' +
                    '}';
        }
    }

}
