/*
 * Groups a draft's name, time text and picture string, set together by the only constructor; the
 * fields stay public and mutable.
 */
package com.dralevo.squaredance.entity;

/**
 * 草稿箱视频
 */

public class DraftVideoEntity {

    public String name;//名称
    public String time;//时间
    public String pic;//地址

    public DraftVideoEntity(String name, String time, String pic) {
        this.name = name;
        this.time = time;
        this.pic = pic;
    }
}
