/*
 * Plain, non-Serializable holder of four strings that describe a user leaving a live room.
 */
package com.dralevo.squaredance.entity;

/**
 * 退出房间
 */

public class LiveExitRoomEntity {

    public String exitLiveRoom;           //退出直播
    public String live_room_id;           //退出直播间id
    public String user_id;           //退出直播间用户id
    public String nick_name;           //退出直播间用户昵称
}
