/*
 * Models one chat entry with sender identity, text and room counters. isSystemMsg is its only
 * non-String field; onlineNumber and like_count travel as text.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

//消息实体
public class LiveSendMsgEntity implements Serializable {
	public boolean isSystemMsg;
	public String live_room_id;
	public String user_id;
	public String nick_name;
	public String live_user_type;
	public String avatar_address;
	public String content;
	public String onlineNumber;
	public String like_count;
	public String rank;
	public String dv_rank;
	public String type;
	public String user_type;
}
