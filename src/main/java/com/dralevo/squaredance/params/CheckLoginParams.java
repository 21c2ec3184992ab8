/*
 * Signed request parameters that add a login_id to the BasePrams fields.
 */
package com.dralevo.squaredance.params;

/**
 * 检查登录参数
 */
public class CheckLoginParams extends BasePrams {

	private String login_id;

	public CheckLoginParams(String login_id) {
		this.login_id = login_id;
	}

}
