/*
 * Records the end of a live session: user, room, reason, cover and totals. It has both
 * avatara_address and avatar_address fields, and watch_count and like_count are ints while
 * live_time is a long.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

/**
 * 结束
 */

public class LiveEndRoomEntity implements Serializable{

    public String avatara_address;           //用户头像
    public String nick_name;           //用户名字
    public String type;           //加入房间uuid类型
    public String live_room_id;           //加入房间id
    public String user_id;           //加入房间用户id
    public int dance_ticket;
    public String reason;
    public String live_cover;           //直播间封面
    public long live_time;           // 直播时长
    public int like_count;           //点赞数
    public String avatar_address;           //用户头像
    public int watch_count; // 观看数
}
