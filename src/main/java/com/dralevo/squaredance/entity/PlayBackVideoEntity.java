/*
 * Holds playback videos: PlayBackVideoData keeps a count, a keyWord String and a list of
 * PlayBackVideoItem. watch_count is a String, so ordering by it needs parsing first, because as
 * text "9" sorts after "10".
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class PlayBackVideoEntity extends BaseEntity {
    public PlayBackVideoData res_data;

    public static class PlayBackVideoItem implements Serializable {
        public String lord_name; // 主播名称
        public String video_title; // 直播标题
        public String watch_count; // 点击次数
        public String backId; //回放Id
        public String lord_id;
        public String room_id;
        public String cover_pic; // 封面图
        public String video_desc;
        public String video_url; // 视频地址
        public String video_type;
        public String create_time;
        public PlayBackVideoItem() {
        }

        /**
         * Sets only name, title, watch count and time; backId, room_id, video_url and the rest
         * stay null.
         */
        public PlayBackVideoItem(String lord_name, String video_title, String watch_count, String create_time) {
            this.lord_name = lord_name;
            this.video_title = video_title;
            this.watch_count = watch_count;
            this.create_time = create_time;
        }
    }

    public static class PlayBackVideoData implements Serializable {
        public List<PlayBackVideoItem> list;
        public String keyWord;
        public int count;
    }
}
