/*
 * Groups two payloads under res_data, a notice block in notic_json and one study video item, and
 * nothing here sets either, so each can be null on its own.
 */
package com.dralevo.squaredance.entity;

import java.io.Serializable;

public class SeeNoticeOrVideoEntity extends BaseEntity {
	public SeeNoticeOrVideoData res_data;

	public static class SeeNoticeOrVideoData implements Serializable {
		public SeeNoticeOrVideoJson notic_json;
		public SeeNoticeOrVideoItem study_video;
	}

	/**
	 * Holds the notice text with its user, team and publish time, all kept as strings.
	 */
	public static class SeeNoticeOrVideoJson implements Serializable {
		public String user_id;
		public String group_id;
		public String pub_time;
		public String notice_title;
        public String notic_content;
	}

	public static class SeeNoticeOrVideoItem implements Serializable {
		public String access_url;
		public String pic_path;
		public String video_id;
		public String video_name;
		public String video_url;
	}
}
