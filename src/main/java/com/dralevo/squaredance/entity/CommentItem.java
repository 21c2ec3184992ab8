/*
 * Holds one comment on a circle entry, including the reply target, and the face-converted text
 * that DanceCirclePresenter2.applyItems() writes into faceContent.
 */
package com.dralevo.squaredance.entity;

public class CommentItem {

    public String comm_id;
    public String user_id;
    public String m_user_id;
    public String nickname;
    public String to_user_id;
    public String to_nickname;
    public String content;
    public String faceContent;
    public String avatar;
    /**
     * This default stays when the no-argument constructor is used and no time is set; the full
     * constructor replaces it, even with null.
     */
    public String creatime = "12:45";

    public CommentItem() {

    }

    public CommentItem(String comm_id, String user_id, String m_user_id, String nickname, String to_user_id, String to_nickname, String content, String faceContent, String avatar, String creatime) {
        this.comm_id = comm_id;
        this.user_id = user_id;
        this.m_user_id = m_user_id;
        this.nickname = nickname;
        this.to_user_id = to_user_id;
        this.to_nickname = to_nickname;
        this.content = content;
        this.faceContent = faceContent;
        this.avatar = avatar;
        this.creatime = creatime;
    }
}
