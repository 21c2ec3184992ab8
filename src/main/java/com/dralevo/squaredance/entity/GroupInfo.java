/*
 * Plain, non-Serializable holder for a group's creation time, id, name, description, creator and
 * picture, all strings. Unlike GroupDetailData it carries no member or video lists, and toString
 * prints every field with group_id first.
 */
package com.dralevo.squaredance.entity;

public class GroupInfo {
    public String create_time;//	string	团队创建时间
    public String group_id;//	string	团队id
    public String group_name;//	string	团队名称
    public String group_desc;//	string	团队介绍
    public String group_creater;//	string	团队创建人
    public String group_pic;//	string	团队照片

    @Override
    public String toString() {
        return "GroupInfo{" +
                "group_id='" + group_id + '\'' +
                ", group_name='" + group_name + '\'' +
                ", group_desc='" + group_desc + '\'' +
                ", group_creater='" + group_creater + '\'' +
                ", create_time='" + create_time + '\'' +
                ", group_pic='" + group_pic + '\'' +
                '}';
    }
}
