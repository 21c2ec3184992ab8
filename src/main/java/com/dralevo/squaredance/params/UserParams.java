/*
 * Serializable user summary with uid, nick and avatar.
 */
package com.dralevo.squaredance.params;

import java.io.Serializable;

/**
 * 他人用户信息参数
 */
public class UserParams implements Serializable {

	public String uid;
	public String nick;
	public String avatar;

	/**
	 * Allows an empty instance whose public fields are filled later.
	 */
	public UserParams() {
	}

	public UserParams(String uid, String nick, String avatar) {
		this.uid = uid;
		this.nick = nick;
		this.avatar = avatar;
	}

	@Override
	public String toString() {
		// Debug text only; the values are not escaped.
		return "UserParams{" +
				"uid='" + uid + '\'' +
				", nick='" + nick + '\'' +
				", avatar='" + avatar + '\'' +
				'}';
	}
}
