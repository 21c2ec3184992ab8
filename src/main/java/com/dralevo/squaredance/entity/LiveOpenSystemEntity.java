/*
 * Carries a Serializable message made of type, room id, lord_id and a String body.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

public class LiveOpenSystemEntity implements Serializable {
	public String type;
	public String live_room_id;
	public String lord_id;
	public String body;
}
