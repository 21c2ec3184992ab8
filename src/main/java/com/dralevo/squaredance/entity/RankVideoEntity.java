/*
 * Holds ranked videos: RankVideoData pairs a count with RankVideoItem entries. hot_value,
 * play_count and like_count are Strings, so numeric ordering requires parsing, because as text "9"
 * sorts after "10".
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class RankVideoEntity extends BaseEntity {

    public RankVideoData res_data;

    public static class RankVideoItem implements Serializable {
        public String pic_path; // 封面图地址
        public String hot_value; // 排行值
        public String video_id;
        public String video_name;
        public String coach_name; // 教练名称
        public String play_count; // 观看次数
        public String like_count; // 点赞数
        public String group_pic; // 群组头像

        public RankVideoItem() {
        }

        /**
         * Fills only the four display fields; pic_path, hot_value, video_id and group_pic stay
         * null.
         */
        public RankVideoItem(String video_name, String coach_name, String play_count, String like_count) {
            this.video_name = video_name;
            this.coach_name = coach_name;
            this.play_count = play_count;
            this.like_count = like_count;
        }
    }

    public static class RankVideoData implements Serializable {

        public int count;

        public List<RankVideoItem> list;

    }
}
