/*
 * Holds a ranking response whose res_data carries a total count, a current_num value and a list of
 * rank entries. Each entry keeps its ids, names and counters as strings. The nested classes
 * implement Serializable, so a loaded ranking can be handed on through Java serialization.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class DanceRankEntity extends BaseEntity {
    public DanceRankData res_data;

    public static class DanceRankData implements Serializable {

        public int count;
        public int current_num;
        public List<DanceRankItem> list;

    }

    public static class DanceRankItem implements Serializable {

        public String group_id;
        public String group_name;
        public String group_pic;

        public String hot_value;

        public String nickname;
        public String num;
        public String rank_count;
        public String like_count;
        public String play_count;

        public DanceRankItem() {

        }

        /**
         * Sets only rank_count, group_name, like_count and play_count, in that argument order;
         * group_id, hot_value, nickname, num and group_pic stay null.
         */
        public DanceRankItem(String rank_count, String group_name, String like_count, String play_count) {
            this.rank_count = rank_count;
            this.group_name = group_name;
            this.like_count = like_count;
            this.play_count = play_count;
        }
    }
}
