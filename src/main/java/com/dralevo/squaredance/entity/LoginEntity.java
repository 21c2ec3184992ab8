/*
 * Holds the login response in res_data: profile fields, a token and two user ids, user_id and
 * m_user_id, all as Strings.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

public class LoginEntity extends BaseEntity {

	public Login_data res_data;

	public static class Login_data implements Serializable {
		public String avatar_address;
		public String nick_name;
		public String m_pwd;
		public String user_type;
		public String user_id;
		public String token;
		public String m_user_id;
		public String phone_number;
		public String birthday;//生日
		public String gender;//性别
	}
}
