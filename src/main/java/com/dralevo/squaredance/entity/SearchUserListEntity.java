/*
 * Wraps a user search result: res_data holds a count, a keyword and a list of user items, and the
 * three toString methods nest so that printing the entity prints every level.
 */
package com.dralevo.squaredance.entity;

import java.util.List;

public class SearchUserListEntity extends BaseEntity {

    public SearchUserData res_data;

    @Override
    public String toString() {
        return "NearUserListEntity{" +
                "res_data=" + res_data +
                '}';
    }

    public static class SearchUserItem {
        public String user_id;//用户ID
        public String nick_name;//用户昵称
        public String avatar_address;//用户头像
        public String phone_number;//手机号
        /**
         * Kept as an int, while every other item field is a string.
         */
        public int group_status;

        @Override
        public String toString() {
            return "SearchUserItem{" +
                    "user_id='" + user_id + '\'' +
                    ", nick_name='" + nick_name + '\'' +
                    ", avatar_address='" + avatar_address + '\'' +
                    ", phone_number='" + phone_number + '\'' +
                    ", group_status='" + group_status + '\'' +
                    '}';
        }
    }

    public static class SearchUserData {
        public int count;
        public String keyWord;
        /**
         * Starts as null, so code reading it must check for null before iterating.
         */
        public List<SearchUserItem> list = null;

        /**
         * Prints only count and list, so keyWord does not appear in the output.
         */
        @Override
        public String toString() {
            return "NearUserData{" +
                    "count=" + count +
                    ", list=" + list +
                    '}';
        }
    }
}
