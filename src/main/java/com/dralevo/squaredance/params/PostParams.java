/*
 * Wraps a payload with the BasePrams fields. The constructor signs the payload's JSON form, and
 * toString serializes the whole object, sign included, as JSON.
 */
package com.dralevo.squaredance.params;

import com.google.gson.Gson;
import com.dralevo.squaredance.helper.GsonUtil;

/**
 * POST请求基类
 * 
 * @param <T>
 *            请求参数
 * 
 *            ｛“os”:”abcd”,“os_platform”:“android”...｝
 */
public class PostParams<T> extends BasePrams {
	private T para_data;

	public PostParams(T para_data) {
		this(para_data, false);
	}

	public PostParams(T para_data, boolean hastoken) {
		this.para_data = para_data;
		// Signs only the payload, not the base fields.
		this.setSign(GsonUtil.getGson().toJson(this.para_data), hastoken);
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
