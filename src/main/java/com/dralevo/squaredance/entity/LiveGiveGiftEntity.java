/*
 * Holds the result of giving a gift: res_data carries the updated gold and diamond counts as ints
 * plus a tips String, and its toString prints all three on one line.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

// 赠送礼物返回的参数
public class LiveGiveGiftEntity extends BaseEntity {
	public LiveGiveGiftData res_data;

	public static class LiveGiveGiftData implements Serializable{
		public int gold_num;
		public int diamond_num;
        public String change_tips;

		@Override
		public String toString() {
			return "LiveGiveGiftData{" +
					"gold_num=" + gold_num +
					", diamond_num=" + diamond_num +
					", change_tips='" + change_tips + '\'' +
					'}';
		}
	}
}
