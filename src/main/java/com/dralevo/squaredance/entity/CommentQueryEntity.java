/*
 * Holds comments on a recording: a total count, and entries with user ids, nickname, avatar, text
 * and a long timestamp.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;
import java.util.List;

public class CommentQueryEntity extends BaseEntity {

    public CommentQueryData res_data;

    public static class CommentQueryItem implements Serializable {
        public String record_id;//录像id ,
        public String user_id;//评论用户id ,
        public String m_user_id;//m 用户id
        public String nick_name;// 用户昵称 ,
        public String avatar_address;//用户头像 ,
        public String comment_content;//评论内容 ,
        public long comm_time;// 评论时间 ,
    }

    public static class CommentQueryData implements Serializable {

        public int count;//留言总数 ,
        public List<CommentQueryItem> list;
    }
}
