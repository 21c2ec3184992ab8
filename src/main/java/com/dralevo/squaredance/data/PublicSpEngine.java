/*
 * Keeps the signed-in user's token, id, nickname and avatar address in the dance_config
 * preferences, mirrored in memory fields that the singleton's constructor loads once. Setters
 * update the field and write through the single shared editor with apply, while getters return
 * only the cached field. The getOther methods instead read the same four keys from another
 * package's coach_config preferences through a package context, returning an empty string when
 * that fails.
 */
package com.dralevo.squaredance.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralevo.squaredance.MyApplication;

/**
 * 存放共享域的内容
 */
public class PublicSpEngine {
	private static final boolean isCoach = false;
	private static final String OTHER_PKG = "com.dralevo.dancecoach";
	private static final String PREFERENCE_NAME = "dance_config";
	private static final String OTHER_PREFERENCE_NAME = "coach_config";
	private static PublicSpEngine instance;

	// readable by the companion app, shared across processes
	private final int mode = Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS
			| Context.MODE_WORLD_READABLE;
	private Context context;
	private SharedPreferences sharedPreferences;
	/**
	 * One editor reused for every write; each put is followed by apply, which commits
	 * asynchronously.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * In-memory copies of the stored values; getters never reread preferences, and loadInfo runs
	 * only in the constructor, so a later write by another process is not seen by this instance.
	 */
	private String token;
	private String user_id;
	private String nick_name;
	private String avatar_address;

	private PublicSpEngine() {
		context = MyApplication.getInstance();
		sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, mode);
		editor = sharedPreferences.edit();
		loadInfo();
	}

	public static PublicSpEngine getInstance() {
		if (instance == null) {
			instance = new PublicSpEngine();
		}
		return instance;
	}

	/**
	 * Missing keys default to an empty string, never null.
	 */
	private void loadInfo() {
		token = sharedPreferences.getString("token", "");
		user_id = sharedPreferences.getString("user_id", "");
		nick_name = sharedPreferences.getString("nick_name", "");
		avatar_address = sharedPreferences.getString("avatar_address", "");
	}

	/**
	 * Afterwards the getters return null, whereas a fresh load with nothing stored yields empty
	 * strings; clear also removes every other key in dance_config.
	 */
	public void clearUserInfo() {
		this.token = null;
		this.user_id = null;
		this.nick_name = null;
		this.avatar_address = null;
		editor.clear().apply();
	}

	public String getAvatar_address() {
		return avatar_address;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getOtherAvatarAddress() {
		try {
			// createPackageContext throws when the other package is not installed; the catch turns
			// that, and any read failure, into an empty string. Each call builds a new context.
			Context context = this.context.createPackageContext(OTHER_PKG,
					Context.CONTEXT_IGNORE_SECURITY);
			if (context != null) {
				SharedPreferences sharededPreferences = context
						.getSharedPreferences(OTHER_PREFERENCE_NAME, mode);
				return sharededPreferences.getString("avatar_address", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getOtherNickName() {
		try {
			Context context = this.context.createPackageContext(OTHER_PKG,
					Context.CONTEXT_IGNORE_SECURITY);
			if (context != null) {
				SharedPreferences sharededPreferences = context
						.getSharedPreferences(OTHER_PREFERENCE_NAME, mode);
				return sharededPreferences.getString("nick_name", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getOtherToken() {
		try {
			Context context = this.context.createPackageContext(OTHER_PKG,
					Context.CONTEXT_IGNORE_SECURITY);
			if (context != null) {
				SharedPreferences sharededPreferences = context
						.getSharedPreferences(OTHER_PREFERENCE_NAME, mode);
				return sharededPreferences.getString("token", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getOtherUserId() {
		try {
			Context context = this.context.createPackageContext(OTHER_PKG,
					Context.CONTEXT_IGNORE_SECURITY);
			if (context != null) {
				SharedPreferences sharededPreferences = context
						.getSharedPreferences(OTHER_PREFERENCE_NAME, mode);
				return sharededPreferences.getString("user_id", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getToken() {
		return token;
	}

	public String getUser_id() {
		return user_id;
	}

	/**
	 * Passing null removes the key, so a later load reads it back as an empty string.
	 */
	public void setAvatar_address(String avatar_address) {
		this.avatar_address = avatar_address;
		editor.putString("avatar_address", avatar_address).apply();
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
		editor.putString("nick_name", nick_name).apply();
	}

	public void setToken(String token) {
		this.token = token;
		editor.putString("token", token).apply();
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
		editor.putString("user_id", user_id).apply();
	}
}
