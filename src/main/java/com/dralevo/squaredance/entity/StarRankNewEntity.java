/*
 * Holds a ranking list: res_data gives count, current_num and a list of items, each with user
 * fields and a list of label objects.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

/**
 * desc:明星榜
 */

public class StarRankNewEntity extends BaseEntity implements Serializable {

    public StarRankNewData res_data;


     /**
      * Has the same fields as LableList in UserInfoListEntity apart from choreographer_id.
      */
     public static  class LabelList {
        public String choreographer_certification;
        public String choreographer_level_type;
        public String choreographer_level;
        public String label_name;
     }

    public static class StarRankNewData {
        public int count;
        public int current_num;
        public List<StarRankNewItem> list;

    }

    public static class StarRankNewItem implements Serializable {
        public String avatar_address;
        public String num;
        public String user_id;
        public String rank_count;
        public String user_name;
        public List<LabelList> labels;

        /**
         * Leaves every field null.
         */
        public StarRankNewItem() {}

        /**
         * Sets only rank_count and user_name, so avatar_address, num, user_id and labels stay
         * null.
         */
        public StarRankNewItem(String rank_count,String user_name){
            this.rank_count=rank_count;
            this.user_name=user_name;

        }
    }
}
