package com.dralevo.squaredance.entity;

import java.io.Serializable;

//回放数据
public class LiveLeftEntity extends BaseEntity {
    public LiveLeftData res_data;

    /**
     * Summary after a live ends. Its counts are ints, while the join response sends them as
     * strings.
     */
    public static class LiveLeftData implements Serializable {
        public String creater; // 团长
        /**
         * Seconds, e.g. 3725 is 1 h 2 min 5 s.
         */
        public long live_time; //直播时长 单位 秒
        public String live_cover;      //直播封面
        public int onlineNumber;      //在线人数
        public int like_count; //点赞人数
        public int watch_count; //观看人数
        public int dance_ticket;  // 舞券
        public String live_room_id;//房间id
        public String live_user_type; //直播状态
        public String nick_name;      //昵称
        public String avatara_address; //头像
        public String rank; // 等级
        public String dv_rank; // 领队等级
        public int is_attention; //是否关注
        public long live_end_time; //直播结束时间
        public long live_start_time; //直播开始时间
        public String live_playback_url;
    }
}
