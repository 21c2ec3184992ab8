/*
 * Holds nearby users: NearUserData pairs a count with a list of NearUserItem. Neither nested class
 * implements Serializable. Their toString methods nest, so printing the entity prints every item.
 */
package com.dralevo.squaredance.entity;

import java.util.List;

/**
 * 附近的人
 */
public class NearUserListEntity extends BaseEntity {
    public NearUserData res_data;

    public static class NearUserData {
        public int count;
        public List<NearUserItem> list;

        @Override
        public String toString() {
            return "NearUserData{" +
                    "count=" + count +
                    ", list=" + list +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "NearUserListEntity{" +
                "res_data=" + res_data +
                '}';
    }

    public static class NearUserItem {
        public String user_id;
        public String nick_name;
        public String avatar_address;
        /**
         * lat is a double but lng is a String, so the two coordinates need different handling
         * before any distance math.
         */
        public double lat;
        public String lng;
        public String record_time;
        public int distance;
        public int group_status;

        /**
         * group_status is left out of this output.
         */
        @Override
        public String toString() {
            return "NearUserItem{" +
                    "user_id='" + user_id + '\'' +
                    ", nick_name='" + nick_name + '\'' +
                    ", avatar_address='" + avatar_address + '\'' +
                    ", lat=" + lat +
                    ", lng='" + lng + '\'' +
                    ", record_time='" + record_time + '\'' +
                    ", distance=" + distance +
                    '}';
        }
    }
}
