/*
 * Holds a video home payload: res_data carries a banner list and three video lists, while the
 * separate resData field carries a ZhiBo banner list.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class VideoHomeEntity extends BaseEntity {


    /**
     * res_data and resData are separate fields of different types, so code must read the one that
     * matches the payload it expects.
     */
    public VideoHomeData res_data;

    public ZhiBoBannerData resData;

    /**
     * Holds banner items that add banner_title and show_order to the fields BannerItem has.
     */
    public static class ZhiBoBannerData implements Serializable {
        public List<ZhiBoBannerItem> list;
    }


    public static class ZhiBoBannerItem implements Serializable {
        public String banner_title;
        public String banner_url;
        public String pic_url;
        /**
         * Kept as a string, so sorting on it as text would put "10" before "2" unless it is parsed
         * first.
         */
        public String show_order;
        public String video_id;
    }


    public static class VideoHomeData implements Serializable {
        public List<BannerItem> banner_list; //banner
        public List<VideoHomeItems> new_list; //最新视频
        public List<VideoHomeItems> hot_rank_list;//热门跳舞
        public List<VideoHomeItems> hot_reco_list;//今日推荐

    }

    public static class BannerItem implements Serializable {
        public String banner_url;//banner链接
        public String pic_url;//图片
        public String video_id;//视频ID

    }


    /**
     * All four fields are strings, and toString prints each of them.
     */
    public static class VideoHomeItems implements Serializable {

        public String access_url;
        public String video_id;
        public String video_name;
        public String pic_path;

        @Override
        public String toString() {
            return "VideoHomeItems{" +
                    "access_url='" + access_url + '\'' +
                    ", video_id='" + video_id + '\'' +
                    ", video_name='" + video_name + '\'' +
                    ", pic_path='" + pic_path + '\'' +
                    '}';
        }
    }

}
