/*
 * Holds the groups linked to a coach: a count kept as a string, and entries with id, name,
 * picture, creator and group_exist value.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class CoachGroupListEntity extends BaseEntity {

    public GroupListData res_data;

    public static class GroupListData implements Serializable {
        public String count;
        public List<GroupListInfo> list;
    }

    public static class GroupListInfo implements Serializable {
        public String group_id;
        public String group_name;
        public String group_pic;
        public String group_creater;
        public String group_exist;// 是否是舞队
        public String m_group_id;
    }
}
