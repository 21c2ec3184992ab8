/*
 * Describes one user who liked something: avatar, user_id, nickname and m_user_id. It is
 * Serializable.
 */
package com.dralevo.squaredance.entity;

import com.dralevo.squaredance.api.ErrorReporter;

import java.io.Serializable;

public class LikeItem implements Serializable{
    public String avatar;//头像
    public String user_id;//id
    public String nickname;//昵称
    public String m_user_id;//云信id

    public LikeItem() {
    }

    public LikeItem(String user_id, String nickname, String avatar) {
        this.user_id = user_id;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    /**
     * Two items are equal when their user_id strings match, and all other fields are ignored. A
     * null user_id on this object throws inside the try; the exception goes to
     * ErrorReporter.report and the method returns false, as it does for any argument that is not a
     * LikeItem.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LikeItem) {
            LikeItem item = (LikeItem) obj;
            try {
                return user_id.equals(item.user_id);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // m_user_id is left out of this string.
        return "LikeItem{" +
                "user_id='" + user_id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
