/*
 * Describes a user joining a live room: room id, user id and type, counts, avatar, nickname, rank
 * values and user types, every field a string. Equality depends only on user_id, so two join
 * records for the same user compare equal even when they name different rooms.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

/**
 * 进入观看的房间
 */

public class LiveAddRoomEntity implements Serializable {

    public String type;           //加入房间uuid类型
    public String live_room_id;           //加入房间id
    public String user_id;           //加入房间用户id
    public String like_count;           //喜欢数量
    public String onlineNumber;           //在线数量
    public String avatar_address;           //头像
    public String dance_ticket;
    public String nick_name;           //昵称
    public String rank;
    public String dv_rank;             //点播排行
    public String user_type;
    public String live_user_type;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means an instance of a subclass never equals a plain
        // LiveAddRoomEntity.
        if (o == null || getClass() != o.getClass()) return false;

        LiveAddRoomEntity that = (LiveAddRoomEntity) o;

        // This object's user_id must be non-null or a NullPointerException escapes; a null user_id
        // on the other object just gives false.
        return user_id.equals(that.user_id);

    }

    @Override
    public String toString() {
        return "LiveAddRoomEntity{" +
                "type='" + type + '\'' +
                ", live_room_id='" + live_room_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", like_count='" + like_count + '\'' +
                ", onlineNumber='" + onlineNumber + '\'' +
                ", avatar_address='" + avatar_address + '\'' +
                ", dance_ticket='" + dance_ticket + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", rank='" + rank + '\'' +
                ", dv_rank='" + dv_rank + '\'' +
                ", user_type='" + user_type + '\'' +
                ", live_user_type='" + live_user_type + '\'' +
                '}';
    }
}
