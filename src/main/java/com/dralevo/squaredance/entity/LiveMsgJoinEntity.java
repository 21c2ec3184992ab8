/*
 * Carries only String fields naming the room and the joining user's identity and ranks; it has no
 * methods.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

// 加入发送房间参数
public class LiveMsgJoinEntity implements Serializable {
	public String type;
	public String live_room_id;
	public String user_id;
	public String user_type;
	public String nick_name;
	public String rank;
	public String dv_rank;
	public String live_user_type;
}
