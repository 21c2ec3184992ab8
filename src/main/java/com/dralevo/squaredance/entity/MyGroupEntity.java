/*
 * Holds the user's groups: MyGroupData pairs a count with MyGroupItem records. In those records
 * only video_count is numeric, while group_stat keeps its status code as a String.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class MyGroupEntity extends BaseEntity {

	public MyGroupData res_data;

	public static class MyGroupItem implements Serializable {
		public String m_group_id; // 团队ID
		public String create_time; // 创建时间
		public String group_creater; // 群组创建人
		public String group_id;
		public String group_name;
		public String group_desc; // 群组描述
		public String group_stat; //群组状态 1：已创建 2：未创建
		public String group_pic;  //群组图片
		public int video_count; // 视频数量
	}

	public static class MyGroupData implements Serializable {
		public List<MyGroupItem> list;
		public int count;
	}
}
