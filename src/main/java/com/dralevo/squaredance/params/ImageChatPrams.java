/*
 * Chat message that adds an image url and a UserParams user.
 */
package com.dralevo.squaredance.params;

import com.dralevo.squaredance.bean.BaseMessage;

public class ImageChatPrams extends BaseMessage {

	public String url;
	public UserParams user;
}
