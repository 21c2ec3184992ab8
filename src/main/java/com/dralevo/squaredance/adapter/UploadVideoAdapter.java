/*
 * Shows a user's videos in two sections: local videos waiting to upload, which are stored through
 * VideoDao and each driven by an upload manager, and videos already on the server. The list is an
 * optional header plus upload rows, then an optional header plus server rows. getCount,
 * getItemViewType and getView each work out positions from the two list sizes, so they must agree.
 * Drawing an upload row also starts or cancels its upload according to the stored state. So
 * writing a new state through VideoDao and then calling notifyDataSetChanged is what pauses or
 * resumes a transfer. Upload managers sit in an application-wide map keyed by video path, and
 * getCallback sends their events back here to be stored and redrawn.
 */
package com.dralevo.squaredance.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.EditVideoActivity;
import com.dralevo.squaredance.activity.UploadVideoActivity;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.bean.VideoUpload;
import com.dralevo.squaredance.dao.VideoDao;
import com.dralevo.squaredance.dialog.DialogCallBack;
import com.dralevo.squaredance.dialog.IDialog;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.VideoListEntity.VideoListItem;
import com.dralevo.squaredance.listener.OnDaoListener;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.net.OnUploadCallback;
import com.dralevo.squaredance.net.VideoUploadManager;
import com.dralevo.squaredance.utils.FileUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.utils.ToastUtil;
import com.dralevo.squaredance.utils.ViewHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

@SuppressLint("UseValueOf")
public class UploadVideoAdapter extends BaseAdapter {

	/**
	 * The four view types must stay in the range 0 to 3, because getViewTypeCount returns 4 and
	 * ListView recycles views by type index.
	 */
	private static final int ITEM_DAO_VIDEO = 0;// 数据库表中的数据

	private static final int ITEM_VIDEO_UPLOADED = 1;// 已经上传的视频标题

	private static final int ITEM_VIDEO_UPLOADING = 2;// 正在上传的视频标题

	private static final int ITEM_UPLOAD_VIDEO = 3;// 从服务器上下载的数据

	/**
	 * Local uploads shown in the first section; the adapter removes entries from this same list
	 * object when an upload finishes or is deleted.
	 */
	List<VideoUpload> uploadingList;

	/**
	 * Server videos shown in the second section; a successful server delete removes the item from
	 * this list directly.
	 */
	List<VideoListItem> mData;

	VideoDao videoDao = new VideoDao();

	/**
	 * Both lists are kept by reference, so the caller sees the removals made here.
	 */
	public UploadVideoAdapter(UploadVideoActivity context, List<VideoUpload> uncompressedDB, List<VideoListItem> mData) {
		this.context = context;

		this.mData = mData;

		this.uploadingList = uncompressedDB;

	}

	/**
	 * Cancels every manager in the application-wide map but leaves the entries in place, so
	 * getVideoUploadManager reuses them later instead of creating new ones.
	 */
	public void cancelAllUpload() {

		Set<Entry<String, VideoUploadManager>> entrySet = MyApplication.getInstance().uploadManagerHashMap.entrySet();
		for (Entry<String, VideoUploadManager> entry : entrySet) {
			VideoUploadManager value = entry.getValue();
			value.cancel();
		}

	}

	/**
	 * A new callback is built on each call and captures this adapter and the given upload, so each
	 * event updates the row's fields, stores them through VideoDao and only then redraws.
	 */
	public OnUploadCallback getCallback(final VideoUpload upload) {
		OnUploadCallback callback = new OnUploadCallback() {
			@Override
			public void onSuccess(int code, String message, Object data) {

				MapEntity entity = (MapEntity) data;

				if (entity.isSuccess()) {
					ToastUtil.showToastShort(context, "视频发布成功");

					// On server success the database row is deleted first; the list entry, the map
					// entry and the compressed file are removed in the DAO callback, whatever its
					// result flag.
					videoDao.deleteVideoForPath(upload.id, new OnDaoListener() {
						@Override
						public void onCallback(boolean action) {
							uploadingList.remove(upload);
							MyApplication.getInstance().uploadManagerHashMap.remove(upload.video_path);
							// Only files whose path contains the compressed-video folder are
							// deleted, so a video the user picked from elsewhere stays on disk.
							if (upload.video_path.contains("/compress/video")) {
								File file = new File(upload.video_path);
								if (file.exists()) {
									file.delete();
								}
							}
							if (onRefreshDataCallback != null) {
								onRefreshDataCallback.onRefreshDataCallback();
							}
							notifyDataSetChanged();

						}
					});
				} else {
					ToastUtil.showToastShort(context, "视频发布失败");

					// State 1 marks the row as failed, which shows the fail layout with the retry
					// and cancel buttons.
					upload.video_state = 1;
					videoDao.updateVideoInfo(upload, new OnDaoListener() {
						@Override
						public void onCallback(boolean action) {
							notifyDataSetChanged();
						}
					}, "video_state");
				}
			}

			@Override
			public void onFailure(int error, final String message) {
				upload.video_state = 1;// 表示上传失败
				videoDao.updateVideoInfo(upload, new OnDaoListener() {
					@Override
					public void onCallback(boolean action) {
						Logger.d("OnUploadCallback", "error = " + message);
						// A failure message of "-2" keeps the stored video_token; any other
						// message clears it and stores the null, so the next attempt runs without
						// the old token.
						if (!message.equals(String.valueOf(-2))) {
							Logger.d("OnUploadCallback", "uploading_video.video_token = " + upload.video_token);
							upload.video_token = null;
							Logger.d("OnUploadCallback", "uploading_video.video_token = " + upload.video_token);

							videoDao.updateVideoInfo(upload, new OnDaoListener() {
								@Override
								public void onCallback(boolean action) {
									notifyDataSetChanged();
								}
							}, "video_token");
						}

					}
				}, "video_state");
			}

			@Override
			public void onUpLoading(double progress) {
				// Progress is cut to a whole percent, e.g. 37.9 becomes 37, and every progress
				// event causes one database write and one redraw.
				upload.progress = (int) progress;
				videoDao.updateVideoInfo(upload, new OnDaoListener() {
					@Override
					public void onCallback(boolean action) {
						notifyDataSetChanged();
					}
				}, "progress");
			}
		};
		return callback;
	}

	@Override
	public int getCount() {
		// Each non-empty list adds one header row, e.g. 2 uploads and 3 server videos give 3 + 4 =
		// 7 rows, while two empty lists give 0.
		int count = 0;
		if (uploadingList.size() != 0) {
			count += uploadingList.size() + 1;
		}
		if (mData.size() != 0) {
			count += mData.size() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		int dataHeaderPosition = -1;
		int uploadingHeaderPosition = -1;

		// Both flags are true when their list has items, despite their names.
		boolean isUploadingListEmpty = uploadingList.size() > 0;// 判断待上次的数据是否为空
		boolean isDownloadDataEmpty = mData.size() > 0;// 判断已上传的数据是否为空

		int mCount = 0;
		if (isUploadingListEmpty) {
			mCount++;
			uploadingHeaderPosition = 0;
		}

		// With 2 uploads the server header sits at position 3, after header 0 and upload rows 1
		// and 2; with no uploads it sits at 0.
		if (isDownloadDataEmpty) {
			mCount++;
			if (isUploadingListEmpty) {
				dataHeaderPosition = uploadingList.size() + 1;
			} else {
				dataHeaderPosition = 0;
			}

		}

		if (position == uploadingHeaderPosition) {// 当前位置是 待上传的数据
			return ITEM_VIDEO_UPLOADING;
		} else if (position == dataHeaderPosition) {// 当前位置是 已上传的数据
			return ITEM_VIDEO_UPLOADED;
		} else {
			// mCount counts the headers shown. With 2 uploads and both headers, positions 4 and up
			// are server rows and positions 1 and 2 are upload rows. With no uploads, every
			// position from 1 up is a server row.
			if (position >= uploadingList.size() + mCount) {
				return ITEM_UPLOAD_VIDEO;
			}
			return ITEM_DAO_VIDEO;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * Finds or creates the manager for this video path. The loop above only logs the map's keys.
	 */
	public VideoUploadManager getVideoUploadManager(VideoUpload upload) {

		int size = MyApplication.getInstance().uploadManagerHashMap.size();
		Set<String> keySet = MyApplication.getInstance().uploadManagerHashMap.keySet();
		Logger.d("getVideoUploadManager", "uploadManagerHashMap_size = " + size);
		for (String key : keySet) {
			Logger.d("getVideoUploadManager", "uploadManagerHashMap_video_path = " + key);
		}
		VideoUploadManager videoUploadManager = MyApplication.getInstance().uploadManagerHashMap.get(upload.video_path);
		if (videoUploadManager == null) {
			videoUploadManager = new VideoUploadManager(upload, getCallback(upload));
			MyApplication.getInstance().uploadManagerHashMap.put(upload.video_path, videoUploadManager);
		} else {
			// A reused manager gets a fresh callback bound to this adapter and upload, so events
			// reach the list that is drawn now.
			videoUploadManager.setCallback(getCallback(upload));// 刷新上传回调
		}
		return videoUploadManager;
	}

	UploadVideoActivity context;

	public static final int UPLOAD_VIDEO_EDIT = 4;

	/**
	 * Shows the server create_time as a date; the value is passed to Date, so it is read as
	 * milliseconds since the epoch.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	@SuppressLint({ "InflateParams", "SetTextI18n" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case ITEM_DAO_VIDEO:// 数据库中的数据
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.dao_video_item, null);
			}
			ImageView videoCover = ViewHolder.get(convertView, R.id.imageView);
			TextView videoTitle = ViewHolder.get(convertView, R.id.video_title);
			View failLayout = ViewHolder.get(convertView, R.id.video_upload_fail_layout);
			View processLayout = ViewHolder.get(convertView, R.id.video_process_layout);
			ProgressBar progressBar = ViewHolder.get(convertView, R.id.progressBar);
			TextView progressText = ViewHolder.get(convertView, R.id.progress_text);
			TextView tryAgain = ViewHolder.get(convertView, R.id.try_again);
			final TextView cancelUpload = ViewHolder.get(convertView, R.id.cancel_upload);

			TextView total_filesize = ViewHolder.get(convertView, R.id.total_filesize);
			TextView time_left = ViewHolder.get(convertView, R.id.time_left);

			// Upload rows start at position 1, after the uploading header, so position 1 maps to
			// index 0.
			final VideoUpload upload = uploadingList.get(position - 1);

			// State 0 means uploading, 2 means paused and 1 means failed; 0 and 2 both show the
			// progress layout.
			if (upload.video_state == 0 || upload.video_state == 2) {
				failLayout.setVisibility(View.GONE);
				processLayout.setVisibility(View.VISIBLE);
				File file = new File(upload.video_path);
				if (file.exists()) {
					long length = file.length();
					// Bytes sent are estimated from the percentage, e.g. a 1,000,000-byte file at
					// 25 gives 250,000 shown against the total.
					long division = (long) (length * (upload.progress * 1.0 / 100.0));
					String finishSize = FileUtils.showFileSize(division);
					String totalSize = FileUtils.showFileSize(length);
					total_filesize.setText(finishSize + "/" + totalSize);
				}
			} else if (upload.video_state == 1) { // 上传失败
				processLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
			}

			// Getting the manager here, on every draw, is what creates it for a new row.
			final VideoUploadManager videoUploadManager = getVideoUploadManager(upload);

			// A row in state 0 starts its upload only when the manager reports it has not started,
			// so repeated redraws do not start it twice.
			if (upload.video_state == 0) {
				progressText.setText(upload.progress + "%");
				time_left.setText("上传中");
				Logger.d("videoUploadManager", "videoUploadManager = " + videoUploadManager);
				Logger.d("videoUploadManager", "videoUploadManager.isStart() = " + videoUploadManager.isStart());
				if (!videoUploadManager.isStart()) {
					videoUploadManager.startUploadVideo();
				}
			} else if (upload.video_state == 2) {
				progressText.setText(upload.progress + "%");
				time_left.setText("暂停中");
				// Pausing is a cancel on each draw of a paused row; resuming depends on a later
				// draw in state 0.
				videoUploadManager.cancel();
			}

			progressBar.setProgress(upload.progress);
			videoTitle.setText(upload.video_name);
			String filePath = "file://" + upload.image_path;
			DisplayImageOptions imageOptions = MyApplication.getInstance().getImageOptions();
			ImageLoader.getInstance().displayImage(filePath, videoCover, imageOptions);

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap switches between uploading and paused and stores the state. The redraw
					// after a successful write then starts or cancels the transfer. A failed row
					// (state 1) is stored unchanged.
					if (upload.video_state == 0) {
						upload.video_state = 2;
					} else if (upload.video_state == 2) {
						upload.video_state = 0;
					}
					videoDao.updateVideoInfo(upload, new OnDaoListener() {
						@Override
						public void onCallback(boolean action) {
							if (action) {
								notifyDataSetChanged();
							}
						}
					}, "video_state");
				}
			});

			// Retry sets state 0, and the redraw after a successful write starts the manager
			// again.
			tryAgain.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					upload.video_state = 0;
					videoDao.updateVideoInfo(upload, new OnDaoListener() {
						@Override
						public void onCallback(boolean action) {
							if (action) {
								notifyDataSetChanged();
							}
						}
					}, "video_state");

				}
			});
			cancelUpload.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					videoDao.deleteVideoForPath(upload.id, new OnDaoListener() {

						@Override
						public void onCallback(boolean action) {
							// The row is removed from the list and the map only when the database
							// delete reports success, but the list is redrawn either way.
							if (action) {
								uploadingList.remove(upload);
								videoUploadManager.cancel();
								MyApplication.getInstance().uploadManagerHashMap.remove(upload.video_path);
							}
							notifyDataSetChanged();
						}
					});

				}
			});

			// Long press asks for confirmation, then deletes the row in the same way as the cancel
			// button, without checking the delete result. It then lets the activity check whether
			// both sections are empty.
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					IDialog.getInstance().showChooseDialog(context, "确认删除", "是否确定删除", new DialogCallBack() {
						@Override
						public void onClick(int which) {
							if (which == Dialog.BUTTON_POSITIVE) {
								videoDao.deleteVideoForPath(upload.id, new OnDaoListener() {

									@Override
									public void onCallback(boolean action) {
										uploadingList.remove(upload);
										videoUploadManager.cancel();
										MyApplication.getInstance().uploadManagerHashMap.remove(upload.video_path);
										notifyDataSetChanged();
										context.checkDataEmpty();
									}
								});

							}
						}
					});
					return true;
				}
			});
			break;

		case ITEM_VIDEO_UPLOADED:// 已经上传的视频标题
			// Header rows are inflated new on each call and the recycled view is ignored; the
			// layout root is cast to TextView, so the layout must have a TextView as its root.
			View temp = LayoutInflater.from(context).inflate(R.layout.header_item1, null);
			TextView textView = (TextView) temp;
			textView.setText("已上传的视频");
			convertView = temp;
			break;

		case ITEM_VIDEO_UPLOADING:// 正在上传的视频标题
			View temp2 = LayoutInflater.from(context).inflate(R.layout.header_item2, null);
			TextView textView2 = (TextView) temp2;
			textView2.setText("正在上传的视频（点击视频可以暂停上传/继续上传）");
			convertView = temp2;
			break;

		case ITEM_UPLOAD_VIDEO:// 从服务器上下载的数据
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.upload_video_item, null);
			}

			// level is the number of rows taken by the uploading section; together with the server
			// header it is subtracted from the position, e.g. position 4 with 2 uploads gives
			// index 4 - 1 - 3 = 0.
			int level = 0;

			if (uploadingList.size() > 0) {
				level += uploadingList.size() + 1;
			}

			final VideoListItem item = mData.get(position - 1 - level);

			ImageView imageView = ViewHolder.get(convertView, R.id.imageView);

			TextView title = ViewHolder.get(convertView, R.id.video_title);

			TextView uploadTime = ViewHolder.get(convertView, R.id.upload_time);

			View editView = ViewHolder.get(convertView, R.id.edit_view);

			editView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					List<String> stringList = new ArrayList<>();
					stringList.add("编辑视频信息");
					stringList.add("删除视频");

					IDialog.getInstance().showItemDialog(context, null, stringList, new DialogCallBack() {
						@Override
						public void onClick(int which) {
							// Choice 0 opens the editor for a result with UPLOAD_VIDEO_EDIT as the
							// request code; choice 1 asks the server to delete this one video id.
							if (which == 0) {
								Intent intent = new Intent(context, EditVideoActivity.class);
								intent.putExtra("videoListItem", item);
								context.startActivityForResult(intent, UPLOAD_VIDEO_EDIT);

							} else if (which == 1) {
								List<String> ids = new ArrayList<>();
								ids.add(item.video_id);
								RequestFactory.getInstance().getVideoEngine().requestVideoDelete(new OnRequestCallBack() {
									@Override
									public void onSuccess(int code, String message, Object data) {
										MapEntity entity = (MapEntity) data;
										if (entity.isSuccess()) {
											mData.remove(item);
											notifyDataSetChanged();
											ToastUtil.showToastShort(context, "删除成功");
										} else {
											ToastUtil.showToastShort(context, entity.msg);
										}
										// The empty check runs after any server reply, but a
										// network failure only shows a toast.
										context.checkDataEmpty();
									}

									@Override
									public void onFailure(int error, String message) {
										ToastUtil.showToastShort(context, "网络错误");
									}
								}, ids);

							}

						}
					});

				}
			});

			// A cover is loaded only when the item has at least one picture; otherwise a recycled
			// row keeps whatever image it had.
			if (item.video_pic_list != null && item.video_pic_list.size() > 0) {
				String imageURL = item.video_pic_list.get(0).pic_path;
				DisplayImageOptions imageOptions = MyApplication.getInstance().getImageOptions();
				ImageLoader.getInstance().displayImage(imageURL, imageView, imageOptions);
			}
			uploadTime.setText(format.format(new Date(item.create_time)));
			title.setText(item.video_name);

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, VideoPlayerActivity.class);
					intent.putExtra("video_id", item.video_id);
					context.startActivity(intent);
				}
			});

			// Status 1 (pending review) and 3 (review failed) replace the date with a label and
			// remove the click listener, so those videos cannot be opened for playback.
			switch (item.status) {
			case 1:
				uploadTime.setText("待审核");
				convertView.setOnClickListener(null);
				uploadTime.setTextColor(context.getResources().getColor(R.color.color_black2));
				break;
			case 3:
				uploadTime.setText("审核失败");
				convertView.setOnClickListener(null);
				uploadTime.setTextColor(context.getResources().getColor(R.color.color_black2));
				break;
			// The default case keeps the date text and sets its color from a resource id given as
			// a number.
			default:
				// 正常状态下的时间颜色
				uploadTime.setTextColor(context.getResources().getColor(2131558418));
				break;
			}
			break;

		default:
			break;
		}
		return convertView;
	}

	/**
	 * Optional listener, called only after a finished upload's database row has been deleted.
	 */
	OnRefreshDataCallback onRefreshDataCallback;

	public void setOnRefreshDataCallback(OnRefreshDataCallback onRefreshDataCallback) {
		this.onRefreshDataCallback = onRefreshDataCallback;
	}

	public interface OnRefreshDataCallback {
		void onRefreshDataCallback();
	}
}
