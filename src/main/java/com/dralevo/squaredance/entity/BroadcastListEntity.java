package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class BroadcastListEntity extends BaseEntity {

    public BroadcastListDate res_data;
    public static class BroadcastListItem implements Serializable{
        public String channel_id;// (string): 直播通道号 ,
        public String video_url;// (string): 视频Url链接 ,
        public String video_title;// (string): 视频标题 ,
        public String video_desc;// (string): 视频描述 ,
        public String create_time;// (string): 创建时间 ,
        public String lord_name;//(string): 舞队名称 ,
        public int watch_count;//(int): 观看人次
    }

    /**
     * count is sent separately, so it need not equal listItems.size().
     */
    public static class BroadcastListDate implements Serializable{
        public int count;// (int): 录像个数 ,
        /**
         * The list is read from the field named listItems.
         */
        public List<BroadcastListItem> listItems;//(List[video_list]): 直播视频列表
    }
}
