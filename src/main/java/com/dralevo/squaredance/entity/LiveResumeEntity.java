/*
 * Carries the same three String fields as LivePauseEntity: type, room id and body.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

//恢复接流
public class LiveResumeEntity implements Serializable {
	public String type;
	public String live_room_id;
	public String body;
}
