/*
 * Holds the response to joining a live room in res_data, a Serializable object that can be passed
 * along whole. Every field except is_attention is a String, including counts such as
 * online_number, like_count and dance_ticket. Callers must therefore parse them before comparing
 * or adding.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

// 观看直播状态返回参数
public class LiveJoinEntity extends BaseEntity {
	public LiveJoinData res_data;

	public static class LiveJoinData implements Serializable {
		public String live_room_id;// 房间ID
		public String lord_id;  //团长id
		public String live_user_type; //团长状态
        public String lord_pic_path; // 团长头像
        public String lord_name; // 团长昵称
		public String lord_no;
		public String online_number; // 直播间观看人数
		public String stat;  //直播状态
		public String push_url;// 推流地址

		public String pull_url; // 拉流地址
		public String video_url;
		public String video_title;
		public String video_desc;
		public String user_type; // 观看者类型

		public String gc_id;
		public String online_group_id;

		public String playback_url; // 回放地址
		public String like_count; // 点赞人数
		public String dance_ticket;//舞券
		public String rank;//等级
		public String dv_rank;//领队等级
		public int is_attention;   // 是否关注直播人
	}
}
