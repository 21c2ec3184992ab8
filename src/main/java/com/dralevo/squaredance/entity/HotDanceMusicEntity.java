/*
 * Wraps a hot-music list: res_data holds a count and a list of audio items. The toString methods
 * nest down to each item. An item's counters are strings, so numeric use needs parsing first.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class HotDanceMusicEntity extends BaseEntity {

    public HotDanceMusicData res_data;


    @Override
    public String toString() {
        return "HotDanceMusicEntity{" +
                "res_data=" + res_data +
                '}';
    }

    public static class HotDanceMusicData implements Serializable {

        public int count;
        public List<HotDanceMusicItem> list;

        @Override
        public String toString() {
            return "HotDanceMusicData{" +
                    "count=" + count +
                    ", list=" + list +
                    '}';
        }
    }

    public static class HotDanceMusicItem implements Serializable {

        public String audio_id;
        public String audio_name;
        /**
         * A string on the item, apart from play_count and from the int count on HotDanceMusicData.
         */
        public String count;
        public String singer_composer;
        public String play_count;
        public String tv_dacne_nick;

        public HotDanceMusicItem() {
        }

        /**
         * Sets only tv_dacne_nick and count; the audio fields stay null.
         */
        public HotDanceMusicItem(String tv_dacne_nick, String count) {
            this.tv_dacne_nick = tv_dacne_nick;
            this.count = count;
        }

        @Override
        public String toString() {
            // count and tv_dacne_nick are left out, so an item built with the two-argument
            // constructor prints only null values.
            return "HotDanceMusicItem{" +
                    "audio_id='" + audio_id + '\'' +
                    ", audio_name='" + audio_name + '\'' +
                    ", singer_composer='" + singer_composer + '\'' +
                    ", play_count='" + play_count + '\'' +
                    '}';
        }
    }

}
