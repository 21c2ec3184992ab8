/*
 * Drives one VideoUpload through a chain of asynchronous stages: an image upload token, the cover
 * image upload, a video upload token, the video upload and finally the publish request. Each
 * stage's success callback starts the next one. Each result (prefix, token, key) is written to the
 * video record through VideoUploadDao, so startUpload can pick up at the first stage whose fields
 * are still empty. Progress, failures and the publish result go to the ProgressCallback. The
 * uploading flag is true while a stage is in flight and is cleared on failures, on a missing file,
 * or when the publish request answers.
 */
package com.dralevo.squaredance.http;

import android.text.TextUtils;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.bean.VideoPicParams;
import com.dralevo.squaredance.bean.VideoUpload;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.db.VideoUploadDao;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoUploadManager {
	/**
	 * Shared, mutable record of the upload; every stage reads and fills its fields, so all stages
	 * work on this one object.
	 */
	private VideoUpload video;
	/**
	 * Set only once the video stage starts; while non-null, startUpload restarts this task (if it
	 * is cancelled) instead of running the chain, and cancelUpload has something to cancel.
	 */
	private QiniuUploader uploadTask;

	/**
	 * True while a stage runs; stays true if publishVideo skips its request.
	 */
	private boolean uploading;

	private VideoUploadDao videoRepository;
	private ProgressCallback callback;

	public VideoUploadManager(VideoUpload video, ProgressCallback callback) {
		this.video = video;
		this.callback = callback;
		videoRepository = new VideoUploadDao();
	}


	/**
	 * Without a task, resets video_state to 0 and persists it, then in the save callback picks the
	 * first unfinished stage: no image prefix or key leads to the image token, no video prefix or
	 * token to the video token, no video key to the video upload with the stored token, and
	 * otherwise to publishing. With a task, only a cancelled one is restarted and a running one is
	 * left alone.
	 */
	public void startUpload() {
		Logger.d("VideoUploadManager", "startUploadVideo uploading_video = " + video);
		Logger.d("startUploadVideo", "111");
		if (uploadTask == null) {
			Logger.d("startUploadVideo", "222");
			Logger.d("startUploadVideo", "333");

			// uploadImage and uploadVideo do nothing unless video_state is 0, and cancelUpload
			// sets it to 2.
			video.video_state = 0;
			uploading = true;
			videoRepository.updateVideoUpload(video, new BooleanCallback() {
				@Override
				public void onResult(boolean success) {
					Logger.d("startUploadVideo", "444");
					if (TextUtils.isEmpty(video.image_prefix) || TextUtils.isEmpty(video.image_key)) {
						Logger.d("startUploadVideo", "555");
						ApiManager.getInstance().getSquareApi().requestUploadToken(
								new ResultCallback() {

									@Override
									public void onFailure(int code, String msg) {
										Logger.d("VideoUploadManager", "获取图片上传token  onFailure " + msg);
										callback.onFailure(code, msg);
										uploading = false;
									}

									@Override
									public void onSuccess(int code, String msg, Object data) {
										Logger.d("VideoUploadManager", "获取图片上传token  onSuccess " + msg);
										MapEntity mapEntity = (MapEntity) data;
										if (mapEntity.isSuccess()) {
											Map<String, String> map = mapEntity.res_data;
											String uptoken = map.get("upload_token");
											String prefixUrl = map.get("access_prefix_url");
											if (!TextUtils.isEmpty(uptoken) && !TextUtils.isEmpty(prefixUrl)) {
												// Only the prefix is saved here; the image token is
												// used at once and is not stored, unlike the video
												// token.
												video.image_prefix = prefixUrl;
												videoRepository.updateVideoUpload(video, null, "image_prefix");
												uploadImage(uptoken);
											} else {
												callback.onFailure(code, "服务器异常");
												uploading = false;
											}
										} else {
											uploading = false;
											callback.onFailure(code, mapEntity.msg);
										}
									}
								},
								UserPrefs.getInstance().getUserInfo().getUserId(),
								"1",
								"0",
								null);
					} else if (TextUtils.isEmpty(video.video_prefix) || TextUtils.isEmpty(video.video_token)) {
						Logger.d("startUploadVideo", "666");
						requestVideoToken();
					} else if (TextUtils.isEmpty(video.video_key)) {
						Logger.d("startUploadVideo", "777");
						uploadVideo(video.video_token);
					} else {
						Logger.d("startUploadVideo", "888");
						publishVideo();
					}
				}
			}, "video_state");
		} else {
			if (uploadTask.isCancelled()) {
				uploading = true;
				uploadTask.upload();
			}
		}
	}

	private void uploadImage(String token) {

		// After a cancel (state 2) the stage is skipped and uploading is left unchanged.
		if (video.video_state == 0) {
			Logger.d("VideoUploadManager", "上传图片");
			File uploadFile = new File(video.image_path);
			if (!uploadFile.exists()) {
				uploading = false;
			} else {
				uploading = true;
				ApiManager.getInstance().getSquareApi().uploadImage(new ProgressCallback() {

					@Override
					public void onProgress(double percent) {
						Logger.d("VideoUploadManager", "上传图片 onUpLoading = " + percent);
						// Image progress fills only the first 5 points of the overall 0 to 100
						// scale: a fraction of 0.5 gives (int)(0.5*100*0.05) = 2.
						int p = (int) (percent * 100 * 0.05);
						Logger.d("onUpLoading", "percent = " + percent);
						Logger.d("onUpLoading", "progress = " + p);
						callback.onProgress(p);
					}

					@Override
					public void onFailure(int code, String msg) {
						callback.onFailure(code, msg);
						uploading = false;
						Logger.d("VideoUploadManager", "上传图片 onFailure");
					}

					@Override
					public void onSuccess(int code, String key, Object response) {

						Logger.d("VideoUploadManager", "上传图片 onSuccess");
						// The key is saved before moving on, so once prefix and key are both set a
						// restart skips the image stage.
						video.image_key = key;
						videoRepository.updateVideoUpload(video, null, "image_key");
						requestVideoToken();
					}
				}, uploadFile, token);
			}
		}
	}

	private void requestVideoToken() {
		Logger.d("VideoUploadManager", "获取视频上传token");
		uploading = true;
		ApiManager.getInstance().getSquareApi().requestUploadToken(
				new ResultCallback() {
					@Override
					public void onFailure(int code, String msg) {
						callback.onFailure(code, msg);
						uploading = false;
						Logger.d("VideoUploadManager", "获取视频上传token onFailure");

					}

					@Override
					public void onSuccess(int code, String msg, Object data) {

						MapEntity mapEntity = (MapEntity) data;
						Logger.d("VideoUploadManager", "获取视频上传token onSuccess");
						if (mapEntity.isSuccess()) {
							Map<String, String> map = mapEntity.res_data;
							String uptoken = map.get("upload_token");
							String prefixUrl = map.get("access_prefix_url");
							if (!TextUtils.isEmpty(uptoken) && !TextUtils.isEmpty(prefixUrl)) {
								video.video_prefix = prefixUrl;
								// Unlike the image token, this token is persisted, so a restart
								// can go straight to uploadVideo with it.
								video.video_token = uptoken;
								videoRepository.updateVideoUpload(video, null, "video_prefix", "video_token");
								uploadVideo(uptoken);
							} else {
								callback.onFailure(code, "服务器异常");
								uploading = false;
							}
						} else {
							callback.onFailure(code, mapEntity.msg);
							uploading = false;
						}
					}
				},
				UserPrefs.getInstance().getUserInfo().getUserId(),
				"2",
				"0",
				null);
	}

	private void uploadVideo(String token) {
		if (video.video_state == 0) {
			// A cancelled task is not replaced here; only startUpload restarts it.
			if (uploadTask == null || !uploadTask.isCancelled()) {
				Logger.d("VideoUploadManager", "上传视频");
				File uploadFile = new File(video.video_path);
				if (!uploadFile.exists()) {
					uploading = false;
				} else {
					uploading = true;
					uploadTask = ApiManager.getInstance().getSquareApi().uploadVideo(new ProgressCallback() {

						@Override
						public void onProgress(double percent) {
							Logger.d("VideoUploadManager", "上传视频 onUpLoading " + percent);
							// Video progress covers the rest, from 5 to 100: a fraction of 0.5
							// gives (int)(0.5*100*0.95+5) = 52, and 1.0 gives 100.
							int p = (int) (percent * 100 * 0.95 + 5);
							Logger.d("onUpLoading", "percent = " + percent);
							Logger.d("onUpLoading", "progress = " + p);
							callback.onProgress(p);
						}

						@Override
						public void onFailure(int code, String msg) {
							Logger.d("VideoUploadManager", "上传视频 onFailure " + msg);
							uploading = false;
							// A message equal to "-2" is not reported and keeps both token and
							// task; any other failure is reported and clears the token and task,
							// so the next start fetches a new token and begins a new upload.
							if (!msg.equals(String.valueOf(-2))) {
								callback.onFailure(code, msg);
								video.video_token = null;
								uploadTask = null;
							}
						}

						@Override
						public void onSuccess(int code, String key, Object response) {
							Logger.d("VideoUploadManager", "上传视频 onSuccess " + key);

							video.video_key = key;
							// Publishing waits until the key has been saved, whatever the save
							// result.
							videoRepository.updateVideoUpload(video, new BooleanCallback() {
								@Override
								public void onResult(boolean success) {
									publishVideo();
								}
							}, "video_key");
						}
					}, uploadFile, token ,video.video_key);
					// The key the task reports is stored and persisted as soon as the upload
					// starts, before it finishes.
					video.video_key = uploadTask.getKey();
					Logger.d("VideoUploadManager", "上传视频 video_key " + video.video_key);
					videoRepository.updateVideoUpload(video, null, "video_key");

				}
			}
		}
	}

	private void publishVideo() {

		Logger.d("VideoUploadManager", "发布视频");

		List<VideoPicParams> pic_params = new ArrayList<>();
		// The cover URL is the image prefix plus key; the video URL below is built the same way
		// from video_prefix and video_key.
		VideoPicParams picParams = new VideoPicParams(1, video.image_prefix + video.image_key);
		pic_params.add(picParams);

		uploading = true;
		// Publishing happens only if video_path is a key in uploadManagerHashMap. Otherwise no request is
		// sent and uploading stays true.
		if (MyApplication.getInstance().uploadManagerHashMap.keySet().contains(video.video_path)) {
			ApiManager.getInstance().getSecondaryProvider().publishVideo(new ResultCallback() {
				@Override
				public void onFailure(int code, String msg) {
					callback.onFailure(code, msg);
					uploading = false;
					Logger.d("VideoUploadManager", "发布视频 onFailure");
				}

				@Override
				public void onSuccess(int code, String msg, Object entity) {
					// onSuccess is forwarded for every answer, so when the entity reports no
					// success the callback also gets onFailure after it.
					callback.onSuccess(code, msg, entity);
					BaseEntity baseEntity = (BaseEntity) entity;
					Logger.d("VideoUploadManager", "发布视频 onSuccess");
					uploading = false;
					if (baseEntity.isSuccess()) {
						// The confirmation toast appears only when video_res is not 0.
						if (video.video_res != 0) {
							ToastUtils.showShortToast(MyApplication.getInstance(), "视频上传成功，请等待入围结果");
						}
					} else {
						ToastUtils.showShortToast(MyApplication.getInstance(), baseEntity.msg);
						callback.onFailure(code, baseEntity.msg);
					}
				}
			}, pic_params, video.video_prefix + video.video_key,
					video.item_id, video.group_id, video.video_name,
					video.video_desc, String.valueOf(video.video_res));
		}

	}

	/**
	 * 取消上传
	 */
	public void cancelUpload() {
		// Only the video stage can be cancelled, so before uploadTask exists this does nothing.
		// The task is cancelled only after state 2 has been saved successfully.
		if (uploadTask != null) {
			video.video_state = 2;
			videoRepository.updateVideoUpload(video, new BooleanCallback() {
				@Override
				public void onResult(boolean success) {
					if (success) {
						uploadTask.cancel();
						uploading = false;
					}
				}
			}, "video_state");
		}

	}

	public boolean isUploading() {
		return uploading;
	}

	public void setCallback(ProgressCallback callback) {
		this.callback = callback;
	}
}
