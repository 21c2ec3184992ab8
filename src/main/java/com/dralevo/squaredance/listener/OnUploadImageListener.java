/*
 * Listener told either that an upload failed or that it completed with a URL string.
 */
package com.dralevo.squaredance.listener;

public interface OnUploadImageListener {
	void onUploadError();

	void onUploadComplete(String url);
}
