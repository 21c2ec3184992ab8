/*
 * Chat message that adds only a UserParams user to BaseMessage.
 */
package com.dralevo.squaredance.params;

import com.dralevo.squaredance.bean.BaseMessage;

public class TextChatPrams extends BaseMessage {

	public UserParams user;
}
