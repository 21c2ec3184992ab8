/*
 * Holds team search results: SearchTeamData pairs a count with SearchTeamItem entries, and each
 * entry lists its members as Already_member user ids. The toString methods nest down to member
 * level, so printing the entity shows every group and member id.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class SearchTeamEntity extends BaseEntity {
    public SearchTeamData res_data;

    @Override
    public String toString() {
        return "SearchTeamEntity{" +
                "res_data=" + res_data +
                '}';
    }

    public static class SearchTeamData implements Serializable{
        public int count;
        public List<SearchTeamItem> list;

        @Override
        public String toString() {
            return "SearchTeamData{" +
                    "count=" + count +
                    ", list=" + list +
                    '}';
        }
    }

    public static class SearchTeamItem implements Serializable {
        public String group_id; // 群ID
        public String group_name; // 群名称
        public String group_desc; // 群描述
        public String group_creater; // 群创建人
        public String create_time; //创建时间
        public String group_pic; // 图标

        public String m_group_id; //MQTT群id
        public List<Already_member> member_list;
        /**
         * isClick starts at 0 on every new item, whichever constructor built it, and nothing in
         * this class changes it.
         */
        public int isClick = 0;

        public int group_status;

        /**
         * group_status is not printed here.
         */
        @Override
        public String toString() {
            return "SearchTeamItem{" +
                    "group_id='" + group_id + '\'' +
                    ", group_name='" + group_name + '\'' +
                    ", group_desc='" + group_desc + '\'' +
                    ", group_creater='" + group_creater + '\'' +
                    ", create_time='" + create_time + '\'' +
                    ", group_pic='" + group_pic + '\'' +
                    ", m_group_id='" + m_group_id + '\'' +
                    ", member_list=" + member_list +
                    ", isClick=" + isClick +
                    '}';
        }



        /**
         * Package-private, so code outside this package builds items with the three-argument
         * constructor.
         */
        SearchTeamItem(){
        }

        /**
         * Sets only id, name and picture; member_list stays null and group_status 0, so check the
         * list before iterating it.
         */
        public SearchTeamItem(String group_id, String group_name, String group_pic) {
            this.group_id = group_id;
            this.group_name = group_name;
            this.group_pic = group_pic;
        }
    }

    public static class Already_member implements Serializable{
        public String user_id;

        @Override
        public String toString() {
            return "Already_member{" +
                    "user_id='" + user_id + '\'' +
                    '}';
        }
    }
}
