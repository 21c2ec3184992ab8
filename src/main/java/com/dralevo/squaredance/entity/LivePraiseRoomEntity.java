/*
 * Holds room and rank Strings; unlike its sibling message classes it is not Serializable.
 */
package com.dralevo.squaredance.entity;

public class LivePraiseRoomEntity {

	public String live_room_id;
	public String rank;
	public String dv_rank;
	public String user_type;
	public String live_user_type;
	public String exitLiveRoom;
}
