/*
 * Holds a list of user profiles under res_data.user_ids; each profile mixes counters, location,
 * account and live fields, a list of labels and a medal_picture_list.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class UserInfoListEntity extends BaseEntity {


    public ResData res_data;

    public static class ResData {
        /**
         * Each entry is a full UserInfo object, not just an id.
         */
        public List<UserInfo> user_ids;

    }

    public static class UserInfo {
        public String avatar_address;
        public String district_name;
        public String user_id;
        public String m_user_id;
        public String nick_name;
        /**
         * attent_count and fans_count are ints while video_count, member_count and group_count are
         * strings, so the string counters must be parsed before any arithmetic.
         */
        public int attent_count;
        public int fans_count;
        public String video_count;
        public String member_count;
        public String group_count;
        public String user_type;
        public int live_permit;
        public String live_user_no;//直播用户唯一表示
        public String live_user_type;
        /**
         * Starts as "1" on each new instance, so it reads "1" whenever no other value is assigned.
         */
        public String rank = "1";
        public String gender;
        public String phone_number;
        public int dv_rank;
        public List<LableList> lables;
        public String birthday;
        public String m_pwd;
        public String city_id;
        public String province_name;
        public String city_name;
        public String gold_num;
        public String diamond_num;
        public String is_coach;
        public String col_count;
        public String name;
        public int dance_ticket;
        public String my_account;
        public String my_enter;
        public int group_video_num;//团队视频数量
        public int back_video_num;//直播视频的回放数量
        public List<VideoPic> medal_picture_list;

        /**
         * Prints only the labels list; every other field is left out.
         */
        @Override
        public String toString() {
            return "UserInfo{" +
                    "lables=" + lables +
                    '}';
        }
    }

    /**
     * Separate from the package-level VideoPic and from the nested VideoPic classes elsewhere; it
     * carries only picture_address.
     */
    public static class VideoPic implements  Serializable{
        public String picture_address;
    }

    public static class LableList implements  Serializable{
        public String choreographer_level;
        public String choreographer_level_type;
        public String label_name;
        public String choreographer_certification;
        public String choreographer_id;

        /**
         * Prints three of the five fields, leaving out choreographer_certification and
         * choreographer_id.
         */
        @Override
        public String toString() {
            return "LableList{" +
                    "choreographer_level='" + choreographer_level + '\'' +
                    ", choreographer_level_type='" + choreographer_level_type + '\'' +
                    ", label_name='" + label_name + '\'' +
                    '}';
        }
    }
}
