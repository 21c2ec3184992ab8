/*
 * Holds playback status in res_data. Unlike LiveJoinEntity, counts here are ints and times are
 * longs, so they can be compared or summed without parsing.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

// 回放状态信息
public class LivePlayBackInfoEntity extends BaseEntity {
	public LivePlayBackInfoData res_data;

	public static class LivePlayBackInfoData implements Serializable {
		public String live_room_id;// 房间ID
		public String creater; // 团长id
		public int dance_ticket;//舞券
		public long live_time;  //直播时长
		public long live_end_time;
		public long live_start_time;
		public int watch_count; //观看人数
		public int approve_count;//点赞人数
	}
}
