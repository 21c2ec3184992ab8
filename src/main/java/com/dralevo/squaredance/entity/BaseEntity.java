/*
 * The common response envelope extended by the response entities: a result code, a message and a
 * flag marking answers served from cache.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {

	private static final long serialVersionUID = -1665553101086672598L;
	public String code;
	public String msg;
    /**
     * Not printed by toString(); DanceCirclePresenter2 reads it to keep a refresh open after a
     * cached answer.
     */
    public boolean useLastCache;

	/**
	 * The literal is the receiver, so a null code returns false instead of throwing; only the
	 * exact string "0" counts as success.
	 */
	public boolean isSuccess(){
		return "0".equals(code);
	}

	@Override
	public String toString() {
		return "BaseEntity{" +
				"code='" + code + '\'' +
				", msg='" + msg + '\'' +
				'}';
	}
}
