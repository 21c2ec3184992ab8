/*
 * Holds the gold balance: MyGoldData keeps usable and consumed gold as ints, plus a list of gifts
 * identified by id and image. The three toString methods nest, so printing the entity prints the
 * data and every gift item in one string.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

// 我的金币实体类
public class MyGoldEntity extends BaseEntity {
	public MyGoldData res_data;

	@Override
	public String toString() {
		return "MyGoldEntity{" +
				"res_data=" + res_data +
				'}';
	}

	public static class MyGoldData implements Serializable{
		public int usable_gold;
		public int consume_gold;
		public List<MyGiftItem> gift_list;

		@Override
		public String toString() {
			return "MyGoldData{" +
					"usable_gold=" + usable_gold +
					", consume_gold=" + consume_gold +
					", list=" + gift_list +
					'}';
		}
	}

	public static class MyGiftItem implements Serializable{
		public String gift_id;
		public String img_url;

		@Override
		public String toString() {
			return "MyGiftItem{" +
					"gift_id='" + gift_id + '\'' +
					", img_url='" + img_url + '\'' +
					'}';
		}
	}
}
