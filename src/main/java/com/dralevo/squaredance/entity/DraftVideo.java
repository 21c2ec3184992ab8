/*
 * Holds one locally saved draft video: its path, name, description, group, item, cover image and
 * resolution value. Serializable lets a draft be passed between components as a single object.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

/**
 * 草稿箱视频信息
 */

public class DraftVideo implements Serializable {
    /**
     * Stays 0 after construction and after init, since neither of them assigns it.
     */
    public int id;//自增id
    public String video_path;//本地路径
    public String video_name;
    public String video_desc;
    /**
     * Stamped when the object is constructed, not when init runs, so a draft filled later still
     * carries its creation time.
     */
    public long longtime=System.currentTimeMillis();
    public String group_id;//团队id
    public String group_name;//团队名称
    public String item_id;//视频项目id
    public String item_name;//视频项目名称
    public String image_path;//封面图
    public int video_res;//视频清晰度

    public DraftVideo() {
    }

    /**
     * Assigns every field except id and longtime. Parameters come in a different order from the
     * fields, group_name first and group_id seventh, so arguments must be matched by position with
     * care.
     */
    public void init(String group_name, String image_path, String item_id, String video_desc, String video_name, String video_path, String group_id, String item_name, int video_res) {
        this.group_name = group_name;
        this.image_path = image_path;
        this.item_id = item_id;
        this.video_desc = video_desc;
        this.video_name = video_name;
        this.video_path = video_path;
        this.group_id = group_id;
        this.item_name = item_name;
        this.video_res = video_res;
    }

    @Override
    public String toString() {
        // video_res is printed inside quotes even though it is an int.
        return "DraftVideo{" +
                "group_id='" + group_id + '\'' +
                ", id=" + id +
                ", longtime=" + longtime +
                ", video_path='" + video_path + '\'' +
                ", video_name='" + video_name + '\'' +
                ", video_desc='" + video_desc + '\'' +
                ", group_name='" + group_name + '\'' +
                ", item_id='" + item_id + '\'' +
                ", item_name='" + item_name + '\'' +
                ", image_path='" + image_path + '\'' +
                ", video_res='" + video_res + '\'' +
                '}';
    }
}
