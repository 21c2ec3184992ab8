/*
 * Holds a video list: res_data gives a count and items, each with video, team and status data, a
 * list of package-level VideoPic entries and an item_info list of id and name pairs.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class VideoListEntity extends BaseEntity {

    public VideoListData res_data;

    public static class VideoListData implements Serializable {
        public int count;
        public List<VideoListItem> list;

    }

    public static class VideoListItem implements Serializable {
        public int status;
        public String video_id;
        public String item_id;
        public String user_id;
        public String access_url;
        public String video_name;
        public int like_count;
        public String item_name;
        public String video_url;
        /**
         * Refers to the package-level VideoPic, which has pic_path and an int is_cover, not to the
         * nested VideoPic classes in other entities.
         */
        public List<VideoPic> video_pic_list;





        public String row_num;
        /**
         * Kept as a long, while row_num is a string.
         */
        public long create_time;
        public String group_id;
        public String group_name;

        public List<ItemInfoItem> item_info;

    }

    public static class ItemInfoItem implements Serializable {
        public String item_id;
        public String item_name;

    }

}
