/*
 * Describes groups together with their videos: res_data gives a count and a list of groups, and
 * each group carries its own video_list. Counters on a video are ints, while its ids and URLs are
 * strings.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class DjGroupVideoEntity extends BaseEntity {

    public GroupVideoDate res_data;

    public static class GroupVideoDate implements Serializable {

        public int count;
        public List<GroupVideoItem> list;
    }

    public static class GroupVideoItem implements Serializable {

        public String group_creater;//string	团队创建者
        public String group_id;//string 	团队id
        public String group_name;//string	团队名称
        public String group_pic;//string	团队图片
        public String im_group_id;
        public List<VideoItem> video_list;

    }

    public static class VideoItem implements Serializable {

        /**
         * access_url sits beside access_url_1080, access_url_720 and access_url_480, each a
         * separate string that can be null on its own, so a caller that picks one must check that
         * it is present.
         */
        public String access_url;
        public String access_url_1080;
        public String access_url_480;
        public String access_url_720;
        public int comments_count;
        public int down_count;
        public String item_id;
        public String item_name;
        public int like_count;
        public String pic_path;
        public int play_count;
        public int status;
        public String user_id;
        public String video_id;
        public String video_name;
        public String video_url;

    }

    /**
     * A final Serializable class holding an int is_cover flag, a picture path and an id; no other
     * type here holds it as a field.
     */
    public static final class VideoPicItem implements Serializable {
        public int is_cover;
        public String pic_path;
        public String video_pic_id;
    }
}
