/*
 * Wraps a video list: res_data holds a count and items, each with a video id, a name, a picture
 * path and an access_url, plus tv_dacne_nick and group_id. The toString methods nest from the
 * entity down to each item.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class HotVideoListTypeEntity extends BaseEntity {

    public HotVideoListTypeData res_data;


    @Override
    public String toString() {
        return "HotVideoListTypeEntity{" +
                "res_data=" + res_data +
                '}';
    }

    public static class HotVideoListTypeData implements Serializable {

        public int count;
        public List<HotVideoListTypeItem> list;

        @Override
        public String toString() {
            return "HotVideoListTypeData{" +
                    "count=" + count +
                    ", list=" + list +
                    '}';
        }
    }

    public static class HotVideoListTypeItem implements Serializable {

        public String video_id;
        public String video_name;
        public String pic_path;
        public String access_url;
        public String tv_dacne_nick;
        public String group_id;

        public HotVideoListTypeItem() {
        }

        /**
         * Sets only tv_dacne_nick and group_id; the four video fields stay null.
         */
        public HotVideoListTypeItem(String tv_dacne_nick, String group_id) {
            this.tv_dacne_nick = tv_dacne_nick;
            this.group_id = group_id;
        }

        @Override
        public String toString() {
            // tv_dacne_nick and group_id are left out, so an item built with the two-argument
            // constructor prints only null values.
            return "HotVideoListTypeItem{" +
                    "video_id='" + video_id + '\'' +
                    ", video_name='" + video_name + '\'' +
                    ", pic_path='" + pic_path + '\'' +
                    ", access_url='" + access_url + '\'' +
                    '}';
        }
    }

}
