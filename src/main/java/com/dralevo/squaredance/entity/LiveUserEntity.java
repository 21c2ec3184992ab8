/*
 * Holds a page of live-room users in res_data, with their count and room totals. ListUserItem
 * bases equals and hashCode on user_id alone. In sets, maps, contains or remove, two entries with
 * the same user_id therefore count as one user, however their other fields differ.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

// 用户列表
public class LiveUserEntity extends BaseEntity {
	public LiveUserData res_data;

	public static class ListUserItem implements Serializable {
		public String user_id;
		public String avatar_address;
		public String nick_name;
		public String rank;
		public String dv_rank; // 领队等级
		public String live_user_type;
		public String user_type;// 游友属性（领队 普通）
		public ListUserItem(String user_id, String avatar_address, String nick_name, String rank, String dv_rank, String user_type, String live_user_type) {
			this.user_id = user_id;
			this.avatar_address = avatar_address;
			this.nick_name = nick_name;
			this.rank = rank;
			this.dv_rank = dv_rank;
			this.user_type = user_type;
			this.live_user_type = live_user_type;
		}

		// 以 user_id 判断是否为同一用户
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ListUserItem listUserItem = (ListUserItem) o;

			// Two null user_ids are equal, and a null id never equals a non-null one.
			return !(user_id != null ? !user_id.equals(listUserItem.user_id) : listUserItem.user_id != null);
		}

		@Override
		public int hashCode() {
			return user_id != null ? user_id.hashCode() : 0;
		}
	}

	public static class LiveUserData implements Serializable {
		public List<ListUserItem> list;
		public int count;
        public String like_count; //点赞人数
        public String online_number;//在线人数
		public String live_room_mer_id;
	}
}
