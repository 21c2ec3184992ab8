/*
 * Serializable study message with a body, a newstype and a nested StudyUser.
 */
package com.dralevo.squaredance.params;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 学习消息参数
 */
public class StudyParams implements Serializable {

	public StudyParams(String body, String newstype, StudyUser user) {
		this.body = body;
		this.newstype = newstype;
		this.user = user;
	}

	public String body;
	public String newstype;
	public StudyUser user;

	public static class StudyUser implements Serializable {
		public StudyUser(String identity, String nick, String uid) {
			this.identity = identity;
			this.nick = nick;
			this.uid = uid;
		}

		public String identity;
		public String nick;
		public String uid;
	}

	@Override
	public String toString() {
		// Produces JSON that includes the nested user object.
		return new Gson().toJson(this);
	}
}
