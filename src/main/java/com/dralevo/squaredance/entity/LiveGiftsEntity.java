/*
 * Describes one gift event in a live room: the sender, the gift's id, name, picture and gif path,
 * rank and user-type values, continue_num and dance_ticket. Every field is a string, so
 * continue_num must be parsed before arithmetic: "3" needs Integer.parseInt before adding one.
 * toString prints all sixteen fields in declaration order.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

public class LiveGiftsEntity implements Serializable {

    public String type;
    public String gift_id;           //礼物id
    public String user_id;
    public String nick_name;           //用户昵称
    public String avatar_address;           //用户头像

    public String pic_path;
    public String gift_name;           //礼物名称
    public String room_id;           //房间id
    public String rank;           //主播点赞排行
    public String dv_rank;           //点播排行
    public String user_type;           //用户类型
    public String live_user_type;           //直播用户类型
    public String continue_num;           //连续点击数
    public String dance_ticket;           //钻石数
    /**
     * Held apart from room_id, and nothing here ties the two values together.
     */
    public String live_room_id;           //房间id
    public String gift_gif_path;           //礼物的gif地址

    @Override
    public String toString() {
        return "LiveGiftsEntity{" +
                "type='" + type + '\'' +
                ", gift_id='" + gift_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", avatar_address='" + avatar_address + '\'' +
                ", pic_path='" + pic_path + '\'' +
                ", gift_name='" + gift_name + '\'' +
                ", room_id='" + room_id + '\'' +
                ", rank='" + rank + '\'' +
                ", dv_rank='" + dv_rank + '\'' +
                ", user_type='" + user_type + '\'' +
                ", live_user_type='" + live_user_type + '\'' +
                ", continue_num='" + continue_num + '\'' +
                ", dance_ticket='" + dance_ticket + '\'' +
                ", live_room_id='" + live_room_id + '\'' +
                ", gift_gif_path='" + gift_gif_path + '\'' +
                '}';
    }
}
