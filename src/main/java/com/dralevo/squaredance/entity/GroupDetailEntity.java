/*
 * Describes one group in detail: res_data carries the group's own fields together with a member
 * list and a video list, each typed by a nested class. Counts differ in type: member_count is a
 * string, while video_count and video_waiting_count are ints. The toString methods nest, so
 * printing the data prints each member and each video in turn.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class GroupDetailEntity extends BaseEntity {

    public GroupDetailData res_data;

    public static class GroupDetailData implements Serializable {

        public String create_time;//string	团队创建时间
        public String group_id;//string	团队id
        public String group_name;//string	团队名称
        public String group_desc;//string	团队介绍
        public String group_creater;//string	团队创建人
        public String group_pic;//string	团队照片
        public String m_group_id;//string	云信团队id
        /**
         * Kept as a string apart from member_list, and nothing here keeps it equal to that list's
         * size.
         */
        public String member_count;//string	成员数
        public List<GroupMenberItem> member_list;//成员列表
        public int video_count;//int	视频数
        public List<GroupVideoItem> video_list;
        public int video_waiting_count;//Int 待审核视频总数

        @Override
        public String toString() {
            // video_waiting_count does not appear in this output, and video_count is printed
            // inside quotes even though it is an int.
            return "GroupDetailData{" +
                    "create_time='" + create_time + '\'' +
                    ", group_id='" + group_id + '\'' +
                    ", group_name='" + group_name + '\'' +
                    ", group_desc='" + group_desc + '\'' +
                    ", group_creater='" + group_creater + '\'' +
                    ", group_pic='" + group_pic + '\'' +
                    ", m_group_id='" + m_group_id + '\'' +
                    ", member_count='" + member_count + '\'' +
                    ", member_list=" + member_list +
                    ", video_count='" + video_count + '\'' +
                    ", video_list=" + video_list +
                    '}';
        }

    }

    /**
     * Shares its simple name with the GroupVideoItem classes nested in GroupVideoEntity and
     * DjGroupVideoEntity, so code that uses more than one of them must qualify each by its outer
     * class.
     */
    public static class GroupVideoItem implements Serializable {

        public String access_url;//string	视频播放地址
        public String video_id;//string	视频id
        public String pic_path;//string	视频封面地址
        public String item_id;//string	视频项目id
        public String item_name;//string	视频项目名称
        public String video_url;//string	视频上传后的名称
        public String status;//string	视频审核状态
        public String video_name;//string	视频名称
        /**
         * Held as a long while every other field here is a string.
         */
        public long pub_time;//long	视频上传时间
        /**
         * Package-private, so code outside this package must use the three-argument constructor.
         */
        GroupVideoItem(){

        }
        /**
         * Fills only video_name, video_id and item_id, in that argument order; status and the URLs
         * stay null and pub_time stays 0.
         */
        public GroupVideoItem(String video_name,String video_id,String item_id){
            this.video_name = video_name;
            this.video_id = video_id;
            this.item_id = item_id;
        }
        @Override
        public String toString() {
            // pub_time is printed inside quotes even though it is a long.
            return "GroupVideoItem{" +
                    "access_url='" + access_url + '\'' +
                    ", video_id='" + video_id + '\'' +
                    ", pic_path='" + pic_path + '\'' +
                    ", item_id='" + item_id + '\'' +
                    ", item_name='" + item_name + '\'' +
                    ", video_url='" + video_url + '\'' +
                    ", status='" + status + '\'' +
                    ", video_name='" + video_name + '\'' +
                    ", pub_time='" + pub_time + '\'' +
                    '}';
        }
    }

    public static class GroupMenberItem implements Serializable {

        public String avatar_address;//string	成员头像
        public String user_id;//string 	成员id
        public String nick_name;//string	成员昵称
        public String identity_type;//string	成员身份
        public String group_nick_name;//string	分组名称(判断首字母)
        /**
         * Kept as its own string beside user_id, and toString prints both.
         */
        public String m_user_id;

        @Override
        public String toString() {
            return "GroupMenberItem{" +
                    "avatar_address='" + avatar_address + '\'' +
                    ", user_id='" + user_id + '\'' +
                    ", nick_name='" + nick_name + '\'' +
                    ", group_nick_name='" + group_nick_name + '\'' +
                    ", identity_type='" + identity_type + '\'' +
                    ", m_user_id='" + m_user_id + '\'' +
                    '}';
        }
    }
}
