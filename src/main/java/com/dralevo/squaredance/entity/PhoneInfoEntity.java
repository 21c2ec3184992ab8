/*
 * Holds a phone lookup result: PhoneInfoData keeps a list of PhoneInfoItem, each with user
 * identity, a UI flag and the names of groups. The toString methods nest, so printing the entity
 * prints the whole list.
 */
package com.dralevo.squaredance.entity;

import java.util.List;

public class PhoneInfoEntity extends BaseEntity {

    public PhoneInfoData res_data;

    public static class PhoneInfoData {
        public List<PhoneInfoItem> phones;

        @Override
        public String toString() {
            return "PhoneInfoData{" +
                    "phones=" + phones +
                    '}';
        }
    }

    public static class PhoneInfoItem {
        public String user_id; // 用户ID
        public String phone_number; // 手机号码
        public String flag; // 不同状态对应UI
        public String avatar_address; // 头像
        public List<String> group_list; // 团队名称
        public String nick_name; //游友昵称
        public String m_user_id;
        public String rank; // 游友等级
        public String user_type; // 标签
        /**
         * Prints only user_id, phone_number, flag, avatar_address and group_list; nick_name,
         * m_user_id, rank and user_type are left out, and the label reads PhoneInfoEntity.
         */
        @Override
        public String toString() {
            return "PhoneInfoEntity{" +
                    "user_id='" + user_id + '\'' +
                    ", phone_number='" + phone_number + '\'' +
                    ", flag='" + flag + '\'' +
                    ", avatar_address='" + avatar_address + '\'' +
                    ", group_list=" + group_list +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "PhoneInfoEntity{" +
                "res_data=" + res_data +
                '}';
    }
}
