/*
 * Represents a received system message that can travel either as a Parcelable or as a
 * Serializable. writeToParcel writes type, live_room_id and body in that order. The protected
 * Parcel constructor, reached through CREATOR, reads them back in the same order. Both sides must
 * change together, or the fields will land in the wrong slots.
 */
package com.dralevo.squaredance.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

//系统接收消息的消息实体
public class LiveSystemMsgEntity implements Parcelable, Serializable {
	public String type;
	public String live_room_id;// 直播间id
	public String body;

	/**
	 * Since this is the only declared constructor, the class has no no-arg constructor.
	 */
	protected LiveSystemMsgEntity(Parcel in) {
		type = in.readString();
		live_room_id = in.readString();
		body = in.readString();
	}

	@Override
	public String toString() {
		return "LiveSystemMsgEntity{" +
				"type='" + type + '\'' +
				", live_room_id='" + live_room_id + '\'' +
				", body='" + body + '\'' +
				'}';
	}

	public static final Creator<LiveSystemMsgEntity> CREATOR = new Creator<LiveSystemMsgEntity>() {
		@Override
		public LiveSystemMsgEntity createFromParcel(Parcel in) {
			return new LiveSystemMsgEntity(in);
		}

		@Override
		public LiveSystemMsgEntity[] newArray(int size) {
			return new LiveSystemMsgEntity[size];
		}
	};

	@Override
	public int describeContents() {
		// Returning 0 reports that the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(live_room_id);
		dest.writeString(body);
	}
}
