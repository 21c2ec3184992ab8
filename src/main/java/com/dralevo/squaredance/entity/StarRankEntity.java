/*
 * Holds a ranking page: res_data has count, current_num and a list of ranking items whose
 * number-like values such as hot_value and rank_count are all strings.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class StarRankEntity extends BaseEntity {

    public StarRankData res_data;

    public static class StarRankData implements Serializable {
        public int count;
        public int current_num;
        public List<StarRankItem> list;
    }

    public static class StarRankItem implements Serializable {
        public String avatar_address;
        public String group_pic;
        public String hot_value;
        public String num;
        public String user_id;
        public String rank_count;
        public String user_name;

        public String play_count;
        public String like_count;

        /**
         * Leaves every field null.
         */
        public StarRankItem(){}

        /**
         * Sets only these four fields, so avatar_address, group_pic, hot_value, num and user_id
         * stay null.
         */
        public StarRankItem(String rank_count,String user_name,String play_count,String like_count){
            this.rank_count=rank_count;
            this.user_name=user_name;
            this.play_count=play_count;
            this.like_count=like_count;
        }
    }
}
