/*
 * Holds one video's details in res_data: team, trainer and counter fields, create_time as a long,
 * is_like and is_collect as ints, access_url plus three variants with the suffixes 480, 720 and
 * 1080, and a list of package-level VideoPic entries.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class VideoDetailsEntity extends BaseEntity {

    public VideoDetailsData res_data;

    public static class VideoDetailsData implements Serializable {
        public String group_pic;
        public int comments_count;
        public String group_name;
        public String video_id;
        public String group_id;
        public String user_id;
        public String item_id;
        public String video_name;
        public String video_url;
        public int like_count;
        public String access_url;
        public int play_count;
        public long create_time;
        public int is_like;
        public int down_count;
        public int is_collect;
        public int status;

        public String trainer_id;
        public String trainer_name;
        public String trainer_avatar;
        /**
         * Refers to the package-level VideoPic class, since this file declares no VideoPic of its
         * own.
         */
        public List<VideoPic> video_pic_list;

        public String access_url_720;
        public String access_url_1080;
        public String access_url_480;

        /**
         * Prints the picture list, the ids, video_url, the four counters and status, and leaves
         * out the group and video names, access_url and its variants, create_time, is_like,
         * is_collect and the trainer fields.
         */
        @Override
        public String toString() {
            return "VideoDetailsData{" +
                    ", video_pic_list=" + video_pic_list +

                    ", user_id='" + user_id + '\'' +
                    ", video_id='" + video_id + '\'' +
                    ", item_id='" + item_id + '\'' +
                    ", group_id='" + group_id + '\'' +
                    ", video_url='" + video_url + '\'' +
                    ", like_count=" + like_count +
                    ", comments_count=" + comments_count +
                    ", down_count=" + down_count +
                    ", play_count=" + play_count +

                    ", status=" + status +

                    '}';
        }


    }
}
