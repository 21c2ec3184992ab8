/*
 * Holds a message list: res_data pairs a count with MsgListItem entries, and each entry may carry
 * a pic_list of PubPic images.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class MsgListEntity extends BaseEntity {

public MsgListData res_data;

public static class MsgListItem implements Serializable{
	public String dianzan;
	public String icon;
	public String logistic_status;
	public String pay_price;
	public List<PubPic> pic_list;
	public String use_status;
public String nick_name;
	public String content;
	public String time;
	public String dynamic_id;
	public MsgListItem(){}

	/**
	 * Fills only the four text fields; dianzan, icon, pay_price, pic_list and the other fields
	 * stay null.
	 */
	public MsgListItem(String nick_name, String content, String time, String dynamic_id){
		this.nick_name = nick_name;
		this.content = content;
		this.time = time;
		this.dynamic_id = dynamic_id;
	}
}

	public static class PubPic implements Serializable{
		public String is_cover;
		public String visit_url;
//		is_cover  是否是封面 1 是 0 不是封面
//		visit_url 大图地址
	}
public  static class MsgListData implements Serializable{
public int count;
public List<MsgListItem> list;
}
}
