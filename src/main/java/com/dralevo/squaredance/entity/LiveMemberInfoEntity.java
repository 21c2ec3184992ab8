/*
 * Holds the member-info response in res_data. Counters are mixed: group_count, attent_count and
 * fans_count are ints, while line_count and dance_ticket are Strings. rank and dv_rank are ints
 * here but Strings in LiveJoinEntity, so the same value needs different handling per class.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

// 获取团长信息返回参数
public class LiveMemberInfoEntity extends BaseEntity {
	public LiveMemberInfoData res_data;

	public static class LiveMemberInfoData implements Serializable {
		public String dance_ticket;
		public int dv_rank;
		public String line_count;
		public int group_count;
		public int attent_count;
		public int fans_count;
		public String start_time;
		public String lord_name;
		public int is_banned;
		public String lord_id;
		public String live_user_type;
		public String lord_pic_path;
		public String user_type;
		public int rank;
		public int is_attention;
		public String live_user_No;

	}
}
