/*
 * Stored notice of a like or comment on a post, on top of the base id and timestamp. isValid
 * decides whether a received notice has enough data to keep, and toString lists every field except
 * the inherited ones for logging.
 */
package com.dralevo.squaredance.bean;

import android.text.TextUtils;

/**
 * 兼容推送实体
 */
public class CircleMessage extends BaseDaoBean {
    public String msgid;//'消息id',
    public String dynamic_id;//'动态id',
    public String user_id;//'发表者user_id',
    public String m_user_id;//'收信人',
    public String avatar;//'发表者头像',
    public String nickname;//'发表者昵称',
    public String to_user_id;//'回复对象的user_id',
    public String to_nickname;//'回复对象的昵称',
    public int like;//'0 是否点赞',
    public String comment_content;//'评论内容',
    public long time;//'时间',
    public String video_img;//'视频图片链接地址',
    public String pic;//'记录的动态图片链接地址',
    public String dynamic_content;//'记录的动态内容',
    /**
     * Read flag kept as an int, not a boolean.
     */
    public int read;//是否已读

    public boolean isValid(){
        boolean isValid = false;
        // The post id, author id and recipient id must all be non-empty, and the notice must be
        // either a like (like >= 1) or carry non-empty comment text. For example, like 0 with an
        // empty comment fails, and like 1 with no comment passes.
        if(!TextUtils.isEmpty(dynamic_id) && !TextUtils.isEmpty(user_id) && !TextUtils.isEmpty(m_user_id) && (like >= 1 || !TextUtils.isEmpty(comment_content))){
            isValid = true;
        }
        return isValid;
    }

    @Override
    public String toString() {
        return "CircleMessage{" +
                "msgid='" + msgid + '\'' +
                ", dynamic_id='" + dynamic_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", m_user_id='" + m_user_id + '\'' +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", to_user_id='" + to_user_id + '\'' +
                ", to_nickname='" + to_nickname + '\'' +
                ", like=" + like +
                ", comment_content='" + comment_content + '\'' +
                ", time=" + time +
                ", video_img='" + video_img + '\'' +
                ", pic='" + pic + '\'' +
                ", dynamic_content='" + dynamic_content + '\'' +
                ", read=" + read +
                '}';
    }
}
