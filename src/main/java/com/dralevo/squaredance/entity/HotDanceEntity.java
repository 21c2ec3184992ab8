/*
 * Wraps a hot-dance list: res_data has a count and items, each describing a user and a group. The
 * toString calls nest from the entity down to every item. Items also hold tv_dacne_nick,
 * tv_coach_nick and count fields, which only the four-argument constructor sets.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class HotDanceEntity extends BaseEntity {

    public HotDanceData res_data;


    @Override
    public String toString() {
        return "HotDanceEntity{" +
                "res_data=" + res_data +
                '}';
    }

    public static class HotDanceData implements Serializable {

        public int count;
        public List<HotDanceItem> list;

        @Override
        public String toString() {
            return "HotDanceData{" +
                    "count=" + count +
                    ", list=" + list +
                    '}';
        }
    }

    public static class HotDanceItem implements Serializable {

        public String user_id;
        public String nickname;
        public String avatar;
        public String group_id;
        public String group_name;
        public String group_pic;
        public String tv_dacne_nick;
        public String tv_coach_nick;

        /**
         * A string on the item, while HotDanceData.count is an int, so the two are not directly
         * comparable.
         */
        public String count;

        public HotDanceItem() {
        }

        /**
         * Arguments run tv_dacne_nick, tv_coach_nick, group_id, count; user_id, nickname, avatar,
         * group_name and group_pic stay null.
         */
        public HotDanceItem(String tv_dacne_nick, String tv_coach_nick, String group_id, String count) {
            this.tv_dacne_nick = tv_dacne_nick;
            this.tv_coach_nick = tv_coach_nick;
            this.group_id = group_id;
            this.count = count;
        }

        @Override
        public String toString() {
            // tv_dacne_nick, tv_coach_nick and count are left out, so items built with the
            // four-argument constructor print mostly null values.
            return "HotDanceItem{" +
                    "user_id='" + user_id + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", group_id='" + group_id + '\'' +
                    ", group_name='" + group_name + '\'' +
                    ", group_pic='" + group_pic + '\'' +
                    '}';
        }
    }

}
