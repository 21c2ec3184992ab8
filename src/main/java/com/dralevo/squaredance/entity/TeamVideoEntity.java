/*
 * Holds a team video list: res_data gives a count and items, each with video and team fields and
 * its own list of nested VideoPic entries.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class TeamVideoEntity extends BaseEntity {


    public TeamVideoData res_data;

    /**
     * This nested VideoPic keeps is_cover as a string, while the one in SearchVideoEntity and the
     * package-level VideoPic use an int.
     */
    public static class VideoPic implements Serializable {
        public String is_cover;
        public String visit_url;
    }

    public static class TeamVideoItem implements Serializable {

        public String group_id; //所属团队
        public String item_id;
        public String video_url;
        public String video_name;
        public String video_id;//视频ID
        public String user_id;



        public List<VideoPic> video_pic_list;

        /**
         * Package-private, so it can be called only from this package.
         */
        TeamVideoItem(){}

        /**
         * Sets only these three fields, so group_id, item_id, video_url, group_name,
         * personal_count, iv_icon and the picture list stay null.
         */
        public TeamVideoItem(String video_name,String video_id,String user_id){
            this.video_name=video_name;
            this.video_id=video_id;
            this.user_id=user_id;
        }


        public String group_name;
        public String personal_count; // 团队人数
        public String iv_icon;

    }

    public static class TeamVideoData implements Serializable {
        public int count;
        public List<TeamVideoItem> list;

    }
}
