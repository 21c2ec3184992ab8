/*
 * Lists group videos: res_data gives a count and a list of items. Here item_id is an int, where
 * other entities keep it as a string. video_pi_list holds VideoPic entries.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class GroupVideoEntity extends BaseEntity {

    public GroupVideoData res_data;

    public static class GroupVideoData implements Serializable {

        public int count;
        public List<GroupVideoItem> list;
    }

    public static class GroupVideoItem implements Serializable {

        public String group_id;//string	团队id
        public int item_id;//int	团队分类id
        public int play_count;//int	播放总次数
        public int status;//int	视频状态
        public String user_id;//string	用户id
        public String video_id;//string	视频id
        public List<VideoPic> video_pi_list;


    }

}
