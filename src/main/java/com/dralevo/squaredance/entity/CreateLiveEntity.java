/*
 * Holds a newly created live room: push, pull and playback addresses, chat group ids, team name,
 * icon and rankings, a ticket total and the user types involved.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

public class CreateLiveEntity extends BaseEntity {

    public CreateLiveData res_data;

    public static class CreateLiveData implements Serializable {

        public String live_room_id; //直播id ,
        public String stat; //状态 ,
        public String video_url; //录像资源地址
        public String video_title; //视频标题
        public String video_desc; //视频简介
        public String gc_id;//群聊id
        public String push_url;//推流地址
        public String pull_url;//拉流地址
        public String playback_url;//回放地址
        public String online_group_id;//直播房间群聊id ,
        public int dance_ticket; // 舞团币总数 ,
        public String lord_id; //舞队id ,
        public String lord_name; //舞团名称 ,
        public String lord_pic_path; //舞团图标 ,
        public String rank;// 舞队排名 ,
        public String dv_rank;// 女主播排名 ,
        public String user_type;//	用户登录类型 ,
        public String live_user_type;//主播身份

        @Override
        public String toString() {
            // Prints every field of the room, so one log line shows the whole room setup.
            return "CreateLiveData{" +
                    "live_room_id='" + live_room_id + '\'' +
                    ", stat='" + stat + '\'' +
                    ", video_url='" + video_url + '\'' +
                    ", video_title='" + video_title + '\'' +
                    ", video_desc='" + video_desc + '\'' +
                    ", gc_id='" + gc_id + '\'' +
                    ", push_url='" + push_url + '\'' +
                    ", pull_url='" + pull_url + '\'' +
                    ", playback_url='" + playback_url + '\'' +
                    ", online_group_id='" + online_group_id + '\'' +
                    ", dance_ticket=" + dance_ticket +
                    ", lord_id='" + lord_id + '\'' +
                    ", lord_name='" + lord_name + '\'' +
                    ", lord_pic_path='" + lord_pic_path + '\'' +
                    ", rank='" + rank + '\'' +
                    ", dv_rank='" + dv_rank + '\'' +
                    ", user_type='" + user_type + '\'' +
                    ", live_user_type='" + live_user_type + '\'' +
                    '}';
        }
    }

}
