/*
 * Holds application progress: quertCommit_data keeps an int status code with id, rank and type
 * Strings, plus a nested res_data String of its own.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

//查询申请领队进度
public class QureyCommitEntity extends BaseEntity {
	public quertCommit_data res_data;

	@Override
	public String toString() {
		return "QureyCommitEntity{" +
				"res_data=" + res_data +
				'}';
	}

	public static class quertCommit_data implements Serializable{
		public String res_data;
		public String auth_id;
		public String apply_rank;
		public int status; // 0 未提交, 1 成功 ,2 拒绝, 3 未通过, 4 开除
		public String apply_type; //1 个人申请 2团队申请
		public String apply_version;
		/**
		 * Wraps the int status in quotes, for example status='1', and omits apply_version.
		 */
		@Override
		public String toString() {
			return "quertCommit_data{" +
					"res_data='" + res_data + '\'' +
					", auth_id='" + auth_id + '\'' +
					", apply_rank='" + apply_rank + '\'' +
					", status='" + status + '\'' +
					", apply_type='" + apply_type + '\'' +
					'}';
		}
	}

}
