/*
 * Models home-screen content: res_data holds a banner count, the banner list and plate_data, a
 * list of sections. A section can carry video_data, playback_list or both, along with ids,
 * pictures and ordering values, all as strings. The extra constructors set only display text, such
 * as a name or a video title, and leave every other field null.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class HomeVideoEntity extends BaseEntity {

    public HomeVideoData res_data;

    public static class HomeVideoData implements Serializable {

        /**
         * Set on its own, apart from banner_list, so it need not match that list's size.
         */
        public int count;//Int	轮播的数量
        public List<BannerItem> banner_list;
        public List<HomeVideoDataInfors> plate_data;

        /**
         * Neither HomeVideoDataInfors nor BannerItem overrides toString, so their entries print in
         * Object's default form of class name and hash code.
         */
        @Override
        public String toString() {
            return "HomeVideoData{" +
                    "count=" + count +
                    ", banner_list=" + banner_list +
                    ", plate_data=" + plate_data +
                    '}';
        }
    }

    public static class HomeVideoDataInfors implements Serializable {

        public String jump_url;//String	跳转链接
        public String lord_id;//String	领舞教练id
        public String pl_id;//String	专辑id
        public String name;//String	专辑名称
        public String plate_code;//String	专辑号
        public String plate_desc;//String	专辑描述
        public String plate_id;//String	专辑id
        public String plate_pic_url;//String	专辑图片
        public List<HomeVideoItem> video_data;//List	专辑视频数据
        public List<HomeBackVideoItem> playback_list;//List	回放间视频数据
        /**
         * A string, so sorting by it compares text: "10" sorts before "9" unless the value is
         * parsed as a number first.
         */
        public String show_order;//String	显示顺序
        public String show_pic_url;//String	显示图片位置
        public String show_version;//String	显示版本
        public String type;//String	版块类型
        public String video_id;//String	视频id
        public String playback_room_id;//String	回放房间id
        /**
         * Lets a section be created empty and filled field by field, next to the constructor that
         * sets only the name.
         */
        public HomeVideoDataInfors() {
        }

        public HomeVideoDataInfors(String name) {
            this.name = name;
        }
    }

    public static class HomeVideoItem implements Serializable {

        public String video_id;//string	视频id
        public String access_url;//string	视频地址(在线播放)
        public String video_name;//string	视频名称
        public String like_count;//点赞数量
        public String pic_path;//string	视频封面图片
        /**
         * Like like_count, this is a string, so it needs parsing before any arithmetic.
         */
        public String play_count;//播放次数


        public HomeVideoItem() {
        }

        public HomeVideoItem(String video_name) {
            this.video_name = video_name;
        }
    }

    public static class HomeBackVideoItem implements Serializable {

        public String video_title;
        public String video_desc;
        public String cover_pic;//封面图片
        public String room_id;
        public String lord_id;
        public String lord_name;
        public String watch_count;
        public String create_time;
        public String video_url;
        public String video_type;
        public HomeBackVideoItem() {
        }

        /**
         * Sets only lord_name, video_title, watch_count and create_time, in that argument order;
         * room_id, video_url and the other fields stay null.
         */
        public HomeBackVideoItem(String lord_name, String video_title, String watch_count, String create_time) {
            this.lord_name = lord_name;
            this.video_title = video_title;
            this.watch_count = watch_count;
            this.create_time = create_time;
        }
    }

    /**
     * Has no constructors beyond the default and no toString, so it is filled field by field.
     */
    public static class BannerItem implements Serializable {

        public String show_order;
        public String pic_url;
        public String banner_title;
        public String banner_url;
        public String  video_id;
        public String lord_id;
    }

}
