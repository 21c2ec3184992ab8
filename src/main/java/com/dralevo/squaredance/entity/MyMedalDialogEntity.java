/*
 * Holds medal details: res_data is a single MyMedalDialog, not a list, with name, picture,
 * description, ranking and count all stored as Strings. MyMedalDialogItem is a separate
 * picture-and-name pair, built empty or through its constructor. res_data does not reference it.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

/**
 * 我的团队勋章
 */
public class MyMedalDialogEntity extends BaseEntity {

    public MyMedalDialog res_data;

    public static class MyMedalDialog implements Serializable {

        public String medal_id;
        public String medal_name;
        public String picture_address;
        public String web_url;//勋章领取网址
        public String medal_describe;//勋章描述
        public String ranking;//排名
        public String user_count;//点赞人数
        public String medal_title;

    }

    public static class MyMedalDialogItem implements Serializable {
        public String picture_address;
        public String medal_name;

        public MyMedalDialogItem() {
        }

        public MyMedalDialogItem(String picture_address, String medal_name) {
            this.picture_address = picture_address;
            this.medal_name = medal_name;
        }
    }
}
