/*
 * Groups room, sender and rank details as plain Serializable String fields, with no behavior of
 * its own.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

// 点赞消息 发送消息参数
public class LiveMsgAttentionEntity implements Serializable {
	public String type;
	public String live_room_id;
	public String user_id;
	public String live_user_type;
	public String nick_name;

	public String user_type;
	public String rank;// 等级
	public String dv_rank;// 领队等级
}
