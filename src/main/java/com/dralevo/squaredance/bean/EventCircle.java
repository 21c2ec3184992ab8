/*
 * Serializable carrier for a comment action on a post. It holds the target user id and nickname,
 * the reply text, the post id, the comment id, a delete flag and a comment type. Each field is
 * public and also has a getter and setter named after it.
 */
package com.dralevo.squaredance.bean;

import java.io.Serializable;

public class EventCircle implements  Serializable {


    public String toUserid;
    public String toNickName;
    public String replyText;
    public String m_dynamic_id;
    /**
     * The getter is isDele() and the setter is setIsDele(), both kept from the field name.
     */
    public boolean isDele;
    public String comm_id;
    /**
     * The setter and getter keep the field's "m" prefix in their names.
     */
    public int mCommentType;

    public int getmCommentType() {
        return mCommentType;
    }

    public void setmCommentType(int mCommentType) {
        this.mCommentType = mCommentType;
    }

    public String getToUserid() {
        return toUserid;
    }

    public void setToUserid(String toUserid) {
        this.toUserid = toUserid;
    }

    public String getToNickName() {
        return toNickName;
    }

    public void setToNickName(String toNickName) {
        this.toNickName = toNickName;
    }

    public String getReplyText() {
        return replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }


    public String getM_dynamic_id() {
        return m_dynamic_id;
    }

    public void setM_dynamic_id(String m_dynamic_id) {
        this.m_dynamic_id = m_dynamic_id;
    }

    public boolean isDele() {
        return isDele;
    }

    public void setIsDele(boolean isDele) {
        this.isDele = isDele;
    }

    public String getComm_id() {
        return comm_id;
    }

    public void setComm_id(String comm_id) {
        this.comm_id = comm_id;
    }
}
