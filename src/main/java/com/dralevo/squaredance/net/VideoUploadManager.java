/*
 * Drives one video upload as a chain of resumable stages: fetch an image token, upload the cover
 * image, fetch a video token, upload the video, then publish it with the image and video URLs.
 * Each stage saves what it learned (prefixes, tokens, keys, state) through VideoDao. This lets
 * startUploadVideo skip stages that an earlier run already finished. The isStart flag is raised as
 * a stage begins and cleared when a stage fails or publishing ends. Every outcome and every
 * progress value goes to the single OnUploadCallback.
 */
package com.dralevo.squaredance.net;

import android.text.TextUtils;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.bean.VideoPicParams;
import com.dralevo.squaredance.bean.VideoUpload;
import com.dralevo.squaredance.dao.VideoDao;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.listener.OnDaoListener;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoUploadManager {
	private static final String TAG = "VideoUploadManager";

	OnUploadCallback callback;

	/**
	 * The record being uploaded; its fields decide the next stage and are written as each stage
	 * finishes.
	 */
	VideoUpload uploading_video;
	/**
	 * Set once a video upload has been requested; while non-null, startUploadVideo resumes it and
	 * cancel can act.
	 */
	QiniuUploadManager qiniuUploadManager;
	VideoDao videoDao;
	/**
	 * True while some stage is in flight; callers read it through isStart().
	 */
	boolean isStart;

	public VideoUploadManager(VideoUpload videoUpload, OnUploadCallback callBack) {
		this.uploading_video = videoUpload;
		this.callback = callBack;
		videoDao = new VideoDao();
	}

	/**
	 * Requests a token with type "2", then stores and persists the returned token and access
	 * prefix before passing the token to uploadVideo. If either value is missing, the callback
	 * gets a failure with a fixed message.
	 */
	final void getVideoToken() {
		Logger.d(TAG, "获取视频上传token");
		isStart = true;
		RequestFactory.getInstance().getPublicEngine().requestGetUploadToken(new OnRequestCallBack() {

			@Override
			public void onFailure(int code, String msg) {
				callback.onFailure(code, msg);
				isStart = false;
				Logger.d(TAG, "获取视频上传token onFailure");
			}

			@Override
			public void onSuccess(int code, String msg, Object obj) {
				MapEntity entity = (MapEntity) obj;
				Logger.d(TAG, "获取视频上传token onSuccess");
				if (entity.isSuccess()) {
					Map<String, String> map = entity.res_data;
					String token = map.get("upload_token");
					String prefix = map.get("access_prefix_url");
					if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(prefix)) {
						uploading_video.video_prefix = prefix;
						uploading_video.video_token = token;
						videoDao.updateVideoInfo(uploading_video, null, "video_prefix", "video_token");
						uploadVideo(token);
					} else {
						callback.onFailure(code, "服务器异常");
						isStart = false;
					}
				} else {
					callback.onFailure(code, entity.msg);
					isStart = false;
				}

			}
		}, SPEngine.getSPEngine().getUserInfo().getUid(), "2", "0", null);

	}

	/**
	 * Publishes the video. Each URL is its prefix joined with its key; for example, the image URL
	 * is image_prefix + image_key. The item, group, name, description and video_res are passed
	 * with them.
	 */
	final void releaseVideo() {
		Logger.d(TAG, "发布视频");
		List<VideoPicParams> p_params = new ArrayList<>();
		p_params.add(new VideoPicParams(1, uploading_video.image_prefix + uploading_video.image_key));
		isStart = true;
		// Publishing happens only while the application's manager map still has an entry keyed by
		// this video's path; otherwise the flag is just cleared.
		if (MyApplication.getInstance().uploadManagerHashMap.keySet().contains(uploading_video.video_path)) {
			RequestFactory.getInstance().getVideoEngine().requestVideoPub(new OnRequestCallBack() {

				@Override
				public void onFailure(int code, String msg) {
					callback.onFailure(code, msg);
					isStart = false;
					Logger.d(TAG, "发布视频 onFailure");
				}

				@Override
				public void onSuccess(int code, String msg, Object obj) {
					callback.onSuccess(code, msg, obj);
					BaseEntity entity = (BaseEntity) obj;
					Logger.d(TAG, "发布视频 onSuccess");
					isStart = false;
					if (entity.isSuccess()) {
						// The toast is shown only when video_res is nonzero.
						if (uploading_video.video_res != 0) {
							ToastUtils.showShortToast(MyApplication.getInstance(), "视频上传成功，请等待入围结果");
						}
					} else {
						ToastUtils.showShortToast(MyApplication.getInstance(), entity.msg);
						callback.onFailure(code, entity.msg);
					}

				}
			}, p_params, uploading_video.video_prefix + uploading_video.video_key,
					uploading_video.item_id, uploading_video.group_id, uploading_video.video_name,
					uploading_video.video_desc, String.valueOf(uploading_video.video_res));
		} else {
			isStart = false;
		}
	}

	/**
	 * Uploads the cover image, and only while video_state is 0. A missing file clears isStart
	 * without any callback. On success the returned key is saved, and the video-token stage
	 * follows.
	 */
	final void uploadImage(String token) {

		if (uploading_video.video_state == 0) {
			Logger.d(TAG, "上传图片");
			File image = new File(uploading_video.image_path);
			if (!image.exists()) {
				isStart = false;
			} else {
				isStart = true;

				RequestFactory.getInstance().getPublicEngine().requestUploadImage(new OnUploadCallback() {
					@Override
					public void onFailure(int code, String msg) {
						callback.onFailure(code, msg);
						isStart = false;
						Logger.d(TAG, "上传图片 onFailure");
					}

					@Override
					public void onSuccess(int code, String msg, Object obj) {
						Logger.d(TAG, "上传图片 onSuccess");
						uploading_video.image_key = msg;
						videoDao.updateVideoInfo(uploading_video, null, "image_key");
						getVideoToken();
					}

					@Override
					public void onUpLoading(double percent) {
						Logger.d(TAG, "上传图片 onUpLoading = " + percent);
						// the image accounts for the first 5% of the overall progress
						int progress = (int) (percent * 100 * 0.05);
						Logger.d("onUpLoading", "percent = " + percent);
						Logger.d("onUpLoading", "progress = " + progress);
						callback.onUpLoading(progress);
					}
				}, image, token);

			}
		}
	}


	/**
	 * Uploads the video file under the same state-0 guard, passing any video_key already stored.
	 */
	final void uploadVideo(String token) {

		if (uploading_video.video_state == 0) {
			Logger.d(TAG, "上传视频");
			File file = new File(uploading_video.video_path);

			if (!file.exists()) {
				isStart = false;
			} else {
				isStart = true;
				qiniuUploadManager = RequestFactory.getInstance().getPublicEngine().requestUploadVideo(new OnUploadCallback() {
					@Override
					public void onFailure(int code, String msg) {
						Logger.d(TAG, "上传视频 onFailure " + msg);
						isStart = false;
						// A failure whose message is "-2" keeps the token and the upload manager
						// and reports nothing, so a later startUploadVideo resumes through the
						// kept manager. Any other failure clears both and reports.
						if (!msg.equals(String.valueOf(-2))) {
							callback.onFailure(code, msg);
							uploading_video.video_token = null;
							qiniuUploadManager = null;
						}
					}

					@Override
					public void onSuccess(int code, String msg, Object obj) {
						Logger.d(TAG, "上传视频 onSuccess " + msg);
						uploading_video.video_key = msg;

						// Publishing waits for the key write to finish, whatever its result.
						videoDao.updateVideoInfo(uploading_video, new OnDaoListener() {
							@Override
							public void onCallback(boolean result) {
								releaseVideo();
							}
						}, "video_key");

					}

					@Override
					public void onUpLoading(double percent) {
						Logger.d(TAG, "上传视频 onUpLoading " + percent);
						// the video accounts for the remaining 95% after the image's 5%
						int progress = (int) (percent * 100 * 0.95 + 5);
						Logger.d("onUpLoading", "percent = " + percent);
						Logger.d("onUpLoading", "progress = " + progress);
						callback.onUpLoading(progress);
					}
				}, file, token, uploading_video.video_key);
				// The key is read from the manager right after the request starts and saved at
				// once, before any progress arrives.
				uploading_video.video_key = qiniuUploadManager.getKey();
				Logger.d(TAG, "上传视频 video_key " + uploading_video.video_key);
				videoDao.updateVideoInfo(uploading_video, null, "video_key");
			}
		}
	}

	/**
	 * Acts only once a video upload exists. It marks the record as state 2 and persists it, and
	 * only a successful write cancels the transfer. A state other than 0 also keeps the image and
	 * video stages from starting.
	 */
	public void cancel() {
		if (qiniuUploadManager != null) {
			uploading_video.video_state = 2;

			videoDao.updateVideoInfo(uploading_video, new OnDaoListener() {
				@Override
				public void onCallback(boolean result) {
					if (result) {
						qiniuUploadManager.cancell();
						isStart = false;
					}
				}
			}, "video_state");

		}
	}

	public OnUploadCallback getCallback() {
		return callback;
	}

	public boolean isStart() {
		return isStart;
	}

	public void setCallback(OnUploadCallback callback) {
		this.callback = callback;

	}

	/**
	 * Starts or resumes the chain. Without an upload manager, it resets the state to 0 and picks
	 * the first unfinished stage from the stored fields. With one, it resumes that manager.
	 */
	public void startUploadVideo() {
		Logger.d(TAG, "startUploadVideo uploading_video = " + uploading_video);
		if (qiniuUploadManager == null) {
			uploading_video.video_state = 0;
			isStart = true;
			videoDao.updateVideoInfo(uploading_video, null, "video_state");

			// A missing image prefix or key restarts from the image token, which is fetched with
			// type "1".
			if (TextUtils.isEmpty(uploading_video.image_prefix) || TextUtils.isEmpty(uploading_video.image_key)) {
				RequestFactory.getInstance().getPublicEngine().requestGetUploadToken(new OnRequestCallBack() {

					@Override
					public void onFailure(int code, String msg) {
						Logger.d(TAG, "获取图片上传token  onFailure " + msg);
						callback.onFailure(code, msg);
						isStart = false;
					}

					@Override
					public void onSuccess(int code, String msg, Object obj) {
						Logger.d(TAG, "获取图片上传token  onSuccess " + msg);
						MapEntity entity = (MapEntity) obj;
						if (entity.isSuccess()) {
							Map<String, String> map = entity.res_data;
							String token = map.get("upload_token");
							String prefix = map.get("access_prefix_url");
							if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(prefix)) {
								uploading_video.image_prefix = prefix;
								videoDao.updateVideoInfo(uploading_video, null, "image_prefix");
								uploadImage(token);
							} else {
								isStart = false;
								callback.onFailure(code, "服务器异常");
							}
						} else {
							isStart = false;
							callback.onFailure(code, entity.msg);
						}

					}
				}, SPEngine.getSPEngine().getUserInfo().getUid(), "1", "0", null);
			} else if (TextUtils.isEmpty(uploading_video.video_prefix) || TextUtils.isEmpty(uploading_video.video_token)) {
				// The image is done but the video prefix or token is missing, so fetch the video
				// token.
				getVideoToken();
			} else if (TextUtils.isEmpty(uploading_video.video_key)) {
				// The token is known but there is no key yet, so upload with the stored token.
				uploadVideo(uploading_video.video_token);
			} else {
				// All fields are present, so only publishing remains.
				releaseVideo();
			}
		} else {
			// Resumes the existing transfer, for example after a "-2" failure or after cancel,
			// since neither clears the manager.
			isStart = true;
			qiniuUploadManager.startUploadVideo();
		}

	}

}
