/*
 * Holds the same eight String fields as LiveMsgAttentionEntity and LiveMsgJoinEntity, only in a
 * different order.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

//分享房间消息参数
public class LiveMsgShareEntity implements Serializable {
	public String type;
	public String live_room_id;
	public String user_id;
	public String nick_name;
	public String dv_rank;// 领队等级
	public String live_user_type;

	public String user_type;
	public String rank;
}
