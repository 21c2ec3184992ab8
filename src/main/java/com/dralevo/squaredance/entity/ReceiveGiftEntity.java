/*
 * Holds received gifts: ResDataBean keeps total gold and diamond sums as Strings, plus ListBean
 * records, each naming a sender, a gift and a price.
 */
package com.dralevo.squaredance.entity;

import java.util.List;

// 收到的礼物实体类
public class ReceiveGiftEntity extends BaseEntity {

	public ResDataBean res_data;

	public static class ResDataBean {
		public String total_gold_num;


		public String total_diamond_num;

		public List<ListBean> list;

		public static class ListBean {
			public String avatar_address;
			public String gift_pic_path;
			public String gift_name;
			public String gift_date;
			public String user_id;
			public String user_name;
			public String price;
			public String record_id;
		}
	}
}
