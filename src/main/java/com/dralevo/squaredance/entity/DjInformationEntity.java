package com.dralevo.squaredance.entity;

import java.io.Serializable;

public class DjInformationEntity extends BaseEntity {

    /*
    anchor_flag	string	直播可执行操作标识 0：无直播权限 1：正常直播
    attent_count	int	关注数量
    dance_dynamic_count	int	舞蹈动态数量
    fans_count	int	粉丝数量

    is_attention	int	是否已关注 0：未关注 1：已关注
    lord_id	string	领舞教练id
    lord_name	string	领舞教练昵称
    lord_pic_path	string	领舞教练头像
    m_user_id	string	第三方用户
    rank	int	直播排行
    dv_rank        int        点播排行
    room_id	string	直播房间id
    user_type	string	用户类型
    live_user_type	string	直播用户类型
    video_back_count	int	回放视频数量
    video_status	int	视频状态 0：无视频直播权限 1：有视频直播权限
    same_group	int	是否是同一团队
    live_user_No	string	领舞教练编号
    rank_info	string	排名说明
    group_count	int	团队数量
    group_video_count	int	团队视频数量
    */
    public DjUserDate res_data;

    /**
     * Field meanings follow the table above. All flags are ints except anchor_flag, which stays a
     * string holding "0" or "1".
     */
    public static class DjUserDate implements Serializable {

        public String anchor_flag;
        public int attent_count;
        public int dance_dynamic_count;
        public int fans_count;

        /**
         * 0 means not followed and 1 means followed.
         */
        public int is_attention;
        public String lord_id;
        public String lord_name;
        public String lord_pic_path;
        public String m_user_id;
        /**
         * rank is the live ranking and dv_rank is the on-demand ranking. Both are ints here but
         * strings in the live-room entities.
         */
        public int rank;
        public int dv_rank;
        public String room_id;
        public String user_type;
        public String live_user_type;
        public int video_back_count;
        /**
         * 0 means no live video permission and 1 means permitted.
         */
        public int video_status;
        public int same_group;
        public String live_user_No;
        public String rank_info;
        public int group_count;
        public int group_video_count;

        /**
         * Prints every field, but not in declaration order.
         */
        @Override
        public String toString() {
            return "DjUserDate{" +
                    "lord_id='" + lord_id + '\'' +
                    ", lord_name='" + lord_name + '\'' +
                    ", lord_pic_path='" + lord_pic_path + '\'' +
                    ", live_user_No='" + live_user_No + '\'' +
                    ", rank_info='" + rank_info + '\'' +
                    ", attent_count=" + attent_count +
                    ", fans_count=" + fans_count +
                    ", group_count=" + group_count +
                    ", is_attention=" + is_attention +
                    ", video_status=" + video_status +
                    ", video_back_count=" + video_back_count +
                    ", dance_dynamic_count=" + dance_dynamic_count +
                    ", group_video_count=" + group_video_count +
                    ", same_group=" + same_group +
                    ", room_id='" + room_id + '\'' +
                    ", rank=" + rank +
                    ", dv_rank=" + dv_rank +
                    ", user_type='" + user_type + '\'' +
                    ", live_user_type='" + live_user_type + '\'' +
                    ", m_user_id='" + m_user_id + '\'' +
                    ", anchor_flag='" + anchor_flag + '\'' +
                    '}';
        }
    }
}
