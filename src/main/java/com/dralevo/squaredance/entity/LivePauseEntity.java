/*
 * Carries a type, room id and body, the same shape as LiveResumeEntity.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

//暂停广播
public class LivePauseEntity implements Serializable {

	public String type;
	public String live_room_id;
	public String body;
}
