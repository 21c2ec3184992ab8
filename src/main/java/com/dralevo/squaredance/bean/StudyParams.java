/*
 * Study message that adds a StudyUser carrying identity, nickname and uid, and prints itself as
 * JSON.
 */
package com.dralevo.squaredance.bean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 学习消息
 */
public class StudyParams extends BaseMessage{

    /**
     * This field hides the inherited BaseMessage.user, so code that reads user through a
     * BaseMessage reference sees the inherited field, which this constructor never sets.
     */
    public StudyUser user;

    public StudyParams(String body, String newstype, StudyUser user) {
        this.body = body;
        this.newstype = newstype;
        this.user = user;
    }

    public static class StudyUser implements Serializable {
        public String identity;
        public String nick;
        public String uid;

        public StudyUser(String identity, String nick, String uid) {
            this.identity = identity;
            this.nick = nick;
            this.uid = uid;
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
