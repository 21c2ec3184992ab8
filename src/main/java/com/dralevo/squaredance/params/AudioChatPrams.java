/*
 * Chat message that adds an audio url, audiotime and user.
 */
package com.dralevo.squaredance.params;

import com.dralevo.squaredance.bean.BaseMessage;

public class AudioChatPrams extends BaseMessage {

	public String url;
	public String audiotime;
	public UserParams user;

}
