/*
 * Shows one list that mixes videos still uploading from the device with videos already on the
 * server, each group led by a header row. Row types come from the two list sizes in order:
 * uploading header, uploading rows, uploaded header, uploaded rows; an empty group adds no header.
 * Binding an uploading row also drives its transfer. A row in state 0 starts its
 * VideoUploadManager if idle, and a row in state 2 cancels it, so pause and resume work by saving
 * the state through VideoUploadDao and calling notifyDataSetChanged. Managers live in
 * MyApplication's map keyed by video_path and get a fresh ProgressCallback on every bind, whose
 * events write back to the database and refresh the list.
 */
package com.dralevo.squaredance.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.EditVideoActivity;
import com.dralevo.squaredance.activity.UploadVideoActivity;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.VideoUpload;
import com.dralevo.squaredance.db.VideoUploadDao;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.VideoListEntity;
import com.dralevo.squaredance.http.ProgressCallback;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.http.VideoUploadManager;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.util.DeviceUtil;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * 上传视频
 */
public class VideoUploadAdapter extends BaseAdapter {


    /**
     * Typed as UploadVideoActivity because the adapter calls its updateEmptyView and starts
     * activities for results through it.
     */
    private UploadVideoActivity activity;
    /**
     * Upload records for the first group; entries are removed here when deleted or after a
     * successful upload.
     */
    private List<VideoUpload> uploadingVideos;
    /**
     * Server videos for the second group; an item is removed only after a successful server-side
     * delete.
     */
    private List<VideoListEntity.VideoListItem> videos;
    /**
     * This single DAO performs every database write of state, progress and token for upload
     * records.
     */
    private VideoUploadDao videoUpdater = new VideoUploadDao();
    /**
     * Date only, in the default locale, used for create_time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * May stay null; then nobody is told when an upload finishes.
     */
    private UploadChangeListener uploadListener;

    public VideoUploadAdapter(UploadVideoActivity activity, List<VideoUpload> uploadingVideos, List<VideoListEntity.VideoListItem> videos) {
        this.activity = activity;
        this.videos = videos;
        this.uploadingVideos = uploadingVideos;
    }

    @Override
    public int getCount() {
        // Each non-empty group adds its items plus one header: 2 uploading and 3 uploaded give 3 +
        // 4 = 7 rows, while two empty lists give 0.
        int counts = 0;
        if (uploadingVideos.size() != 0) {
            counts += uploadingVideos.size() + 1;
        }
        if (videos.size() != 0) {
            counts += videos.size() + 1;
        }
        return counts;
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
    public int getViewTypeCount() {
        // Types 0 to 3: 0 an uploading row, 1 the uploaded header, 2 the uploading header, 3 an
        // uploaded row.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // A header index stays -1 while its group is empty, so no position can match it.
        int uploadingTitleIndex = -1;
        int uploadedTitleIndex = -1;
        boolean haveUploading = false;
        boolean haveUploaded = false;
        // Each size becomes 1 when its group exists, counting that group's header row.
        int uploadingSize = 0;
        int uploadedSize = 0;
        //判断是否有上传中的视频
        if (uploadingVideos.size() > 0) {

            haveUploading = true;
            uploadingSize = 1;
            uploadingTitleIndex = 0;
        }
        //判断是否有已上传的视频
        if (videos.size() > 0) {
            haveUploaded = true;
            uploadedSize = 1;
            // The uploaded header follows the uploading header and its rows: with 2 uploading
            // videos it sits at 2 + 1 = 3.
            if (haveUploading) {
                //表示这种情况为有已上传的，也有上传中的
                uploadedTitleIndex = uploadingVideos.size() + 1;
            } else {
                //这种情况为只有已上传的
                uploadedTitleIndex = 0;
            }
        }

        if (position == uploadingTitleIndex) {
            //"上传中的标题视图"在数组中的index为uploadingTitleIndex
            return 2;
        }
        if (position == uploadedTitleIndex) {

            //"已上传的标题视图"在数组中的index为uploadedTitleIndex
            return 1;
        }
        // With 2 uploading videos, positions 1 and 2 are uploading rows (position 0 already
        // matched the header). With none, the bound is 0 and nothing matches.
        if (position < uploadingSize + uploadingVideos.size()) {
            return 0;
        }
        // Every remaining position is an uploaded row; both returns give 3.
        if (position < uploadedSize + uploadingSize + uploadingVideos.size() + videos.size()) {
            return 3;
        }
        return 3;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        switch (getItemViewType(position)) {
            case 1:
                // Header rows inflate a new view on each call and cast its root to TextView, so
                // both header layouts need a TextView as their root.
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_video_downloaded, null);
                ((TextView) convertView).setText("已上传的视频");
                break;

            case 2:
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_video_downloading, null);
                ((TextView) convertView).setText("正在上传的视频（点击视频可以暂停上传/继续上传）");
                break;
            case 0:

                // A recycled view reaching this branch was built for type 0, because the adapter
                // declares separate view types.
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_dao_video, null);
                }
                ImageView ivPic = ViewCache.findViewCached(convertView, R.id.iv_pic);
                TextView tvVideoTitle = ViewCache.findViewCached(convertView, R.id.tv_video_title); //视频标题
                View llUploadError = ViewCache.findViewCached(convertView, R.id.ll_upload_error); //上传失败错误布局
                View llUploadIng = ViewCache.findViewCached(convertView, R.id.ll_upload_ing); //正在上传布局
                ProgressBar pbVideoProgress = ViewCache.findViewCached(convertView, R.id.progress_upload); //进度条
                TextView tvProgress = ViewCache.findViewCached(convertView, R.id.tv_progress); //进度百分比
                TextView tvReupload = ViewCache.findViewCached(convertView, R.id.tv_reupload); //重新上传
                TextView tvDelete = ViewCache.findViewCached(convertView, R.id.tv_delete);  //删除
                TextView tvSize = ViewCache.findViewCached(convertView, R.id.tv_size); //已上传文件的大小
                TextView tvState = ViewCache.findViewCached(convertView, R.id.tv_state); //上传状态

                // Position 0 is the uploading header, so list position p maps to index p - 1.
                final VideoUpload upload = uploadingVideos.get(position - 1);
                // States 0 ("上传中") and 2 ("暂停中") show the progress layout, and state 1 shows the
                // error layout with reupload and delete.
                if (upload.video_state == 0 || upload.video_state == 2) {
                    llUploadError.setVisibility(View.GONE);
                    llUploadIng.setVisibility(View.VISIBLE);
                    // The size line is written only while the file exists; otherwise a recycled
                    // view keeps its old text.
                    File videoFile = new File(upload.video_path);
                    if (videoFile.exists()) {
                        long size = videoFile.length();
                        // Bytes sent are estimated from the percentage: a 10,000,000-byte file at
                        // 35 gives 10,000,000 * 0.35 = 3,500,000.
                        long uploadSize = (long) (size * (upload.progress * 1.0 / 100));
                        tvSize.setText(DeviceUtil.formatSize(uploadSize) + "/" + DeviceUtil.formatSize(size));
                    }
                } else if (upload.video_state == 1) {
                    llUploadIng.setVisibility(View.GONE);
                    llUploadError.setVisibility(View.VISIBLE);
                }

                // Runs on every bind, including state 1 rows, so the manager's callback always
                // points at this adapter and this record.
                final VideoUploadManager manager = getUploadTask(upload);

                if (upload.video_state == 0) {
                    tvProgress.setText(upload.progress + "%");
                    tvState.setText("上传中");
                    Logger.d("videoUploadManager", "videoUploadManager = " + manager);
                    Logger.d("videoUploadManager", "videoUploadManager.isStart() = " + manager.isUploading());
                    // Binding is what starts the transfer: a state 0 row with an idle manager
                    // begins uploading here.
                    if (!manager.isUploading()) {
                        manager.startUpload();
                    }
                } else if (upload.video_state == 2) {
                    tvProgress.setText(upload.progress + "%");
                    tvState.setText("暂停中");
                    // A paused row cancels its manager each time it is bound.
                    manager.cancelUpload();
                }

                pbVideoProgress.setProgress(upload.progress);
                tvVideoTitle.setText(upload.video_name);
                ImageLoader.loadDefault(activity, "file://" + upload.image_path, ivPic);

                // A tap swaps 0 and 2 and leaves state 1 alone. Only the video_state column is
                // saved, and after a successful save the refresh rebinds the row, which starts or
                // cancels the manager.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (upload.video_state == 0) {
                            upload.video_state = 2;
                        } else if (upload.video_state == 2) {
                            upload.video_state = 0;
                        }
                        videoUpdater.updateVideoUpload(upload, new BooleanCallback() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    notifyDataSetChanged();
                                }
                            }
                        }, "video_state");
                    }
                });
                tvReupload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reupload sets state 0; after the save succeeds, the rebind starts the
                        // manager again.
                        upload.video_state = 0;
                        videoUpdater.updateVideoUpload(upload, new BooleanCallback() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    notifyDataSetChanged();
                                }
                            }
                        }, "video_state");
                    }
                });
                tvDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row, its upload and its map entry are dropped only if the record was
                        // deleted, but the list refreshes either way.
                        videoUpdater.deleteVideoUpload(upload.id, new BooleanCallback() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    uploadingVideos.remove(upload);
                                    manager.cancelUpload();
                                    MyApplication.getInstance().uploadManagerHashMap.remove(upload.video_path);
                                }
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
                // Long press confirms, then deletes. This path removes the row, cancels the
                // manager, drops the map entry and updates the empty view whatever the DAO
                // returns. Returning true consumes the long press.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        DialogFactory.getInstance()
                                .showConfirm(activity,
                                        "确认删除",
                                        "是否确定删除",
                                        new DialogClickListener() {
                                            @Override
                                            public void onClick(int button) {
                                                if (button == DialogInterface.BUTTON_POSITIVE) {
                                                    videoUpdater.deleteVideoUpload(upload.id, new BooleanCallback() {
                                                        @Override
                                                        public void onResult(boolean result) {
                                                            uploadingVideos.remove(upload);
                                                            manager.cancelUpload();
                                                            MyApplication.getInstance().uploadManagerHashMap.remove(upload.video_path);
                                                            notifyDataSetChanged();
                                                            activity.updateEmptyView();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                        return true;
                    }
                });
                break;

            case 3:

                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_upload_video, null);
                }

                // Maps a list position to a videos index by subtracting the uploaded header, then
                // the uploading header and rows if present. With 2 uploading videos, position 4
                // gives 4 - 1 - 3 = 0; with none, position 1 gives 0.
                position = position - 1;
                if (uploadingVideos.size() > 0) {
                    position = position - uploadingVideos.size() - 1;
                }
                final VideoListEntity.VideoListItem item = videos.get(position);

                ImageView ivItemPic = ViewCache.findViewCached(convertView, R.id.iv_pic);
                TextView tvItemVideoTitle = ViewCache.findViewCached(convertView, R.id.tv_video_title);
                TextView tvItemTime = ViewCache.findViewCached(convertView, R.id.tv_time);

                // The listener is set again on each bind so it captures this row's item.
                View tvItemEdit = ViewCache.findViewCached(convertView, R.id.tv_edit);

                tvItemEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final List<String> options = new ArrayList<>();
                        options.add("编辑视频信息");
                        options.add("删除视频");
                        // This position is the dialog choice, not the row: 0 edits and 1 deletes.
                        DialogFactory.getInstance().showListDialog(activity, null, options, new DialogClickListener() {
                            @Override
                            public void onClick(int position) {
                                if (position == 0) {
                                    // Opens the editor for a result with request code 4, passing
                                    // the full item as "videoListItem".
                                    activity.startActivityForResult(new Intent(activity, EditVideoActivity.class).putExtra("videoListItem", item), 4);
                                } else if (position == 1) {
                                    List<String> videoIds = new ArrayList<>();
                                    videoIds.add(item.video_id);
                                    // A server delete removes the item only when the response
                                    // reports success. updateEmptyView runs after any server
                                    // response but not after a network failure.
                                    ApiManager.getInstance().getSecondaryProvider().deleteVideos(new ResultCallback() {
                                        @Override
                                        public void onFailure(int code, String message) {
                                            ToastUtils.showShortToast(activity, "网络错误");
                                        }

                                        @Override
                                        public void onSuccess(int code, String message, Object result) {
                                            MapEntity responseData = (MapEntity) result;
                                            if (responseData.isSuccess()) {
                                                videos.remove(item);
                                                notifyDataSetChanged();
                                                ToastUtils.showShortToast(activity, "删除成功");
                                            } else {
                                                ToastUtils.showShortToast(activity, responseData.msg);
                                            }
                                            activity.updateEmptyView();
                                        }
                                    }, videoIds);
                                }
                            }
                        });
                    }
                });

                // Only the first picture is used; when the list is null or empty, no image is
                // loaded for this bind.
                if (item.video_pic_list != null && item.video_pic_list.size() > 0) {
                    ImageLoader.loadDefault(activity, ImageUrlUtils.appendImageWidth(item.video_pic_list.get(0).pic_path, 360), ivItemPic);
                }
                // create_time is read as epoch milliseconds.
                tvItemTime.setText(dateFormat.format(new Date(item.create_time)));
                tvItemVideoTitle.setText(item.video_name);

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(activity, VideoPlayerActivity.class).putExtra("video_id", item.video_id));
                    }
                });

                // Status can replace the date text. Status 1 shows "待审核" and status 3 shows
                // "审核失败", both in the primary color, and 3 also removes tap-to-play. Any other
                // status keeps the date in gray. The color is set in every case because views are
                // recycled.
                switch (item.status) {
                    case 1:
                        tvItemTime.setText("待审核");
                        tvItemTime.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                        break;
                    case 3:
                        tvItemTime.setText("审核失败");
                        convertView.setOnClickListener(null);
                        tvItemTime.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                        break;
                    default:
                        tvItemTime.setTextColor(activity.getResources().getColor(R.color.bg_gray_3));
                        break;
                }
                break;
        }
        return convertView;
    }

    /**
     * 获取或创建视频的上传管理器，并为其设置上传回调
     *
     * @param upload 上传视频对象
     */
    public VideoUploadManager getUploadTask(VideoUpload upload) {

        // The map size and keys are only logged here.
        int uploadManagerHashMap_size = MyApplication.getInstance().uploadManagerHashMap.size();
        Set<String> set = MyApplication.getInstance().uploadManagerHashMap.keySet();
        Logger.d("getVideoUploadManager", "uploadManagerHashMap_size = " + uploadManagerHashMap_size);
        for (String key : set) {
            Logger.d("getVideoUploadManager", "uploadManagerHashMap_video_path = " + key);
        }

        // Keyed by video_path, so two records with the same path share one manager.
        VideoUploadManager videoUploadManager = MyApplication.getInstance().uploadManagerHashMap.get(upload.video_path);
        if (videoUploadManager == null) {
            // A new manager is created with a callback bound to this record and stored so later
            // binds reuse it.
            videoUploadManager = new VideoUploadManager(upload, createUploadCallback(upload));
            MyApplication.getInstance().uploadManagerHashMap.put(upload.video_path, videoUploadManager);
        } else {
            // An existing manager gets a new callback on each bind, so its events reach this
            // adapter and this upload object.
            videoUploadManager.setCallback(createUploadCallback(upload));
        }
        return videoUploadManager;
    }

    /**
     * 根据需要上传的视频数据对象,进行把创建及上传视频的监听对象返回.达到公用
     *
     * @param upload 上传视频对象
     * @return 进度回调接口pcb
     */
    public ProgressCallback createUploadCallback(final VideoUpload upload) {
        ProgressCallback pcb = new ProgressCallback() {
            @Override
            public void onProgress(double percent) {
                // The fraction is dropped: 42.9 is stored as 42.
                upload.progress = (int) percent;
                // Each progress event saves only the progress column and refreshes, whatever the
                // write result.
                videoUpdater.updateVideoUpload(upload, new BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        notifyDataSetChanged();
                    }
                }, "progress");
            }

            @Override
            public void onFailure(int code, final String error) {
                // State 1 marks the upload as failed and shows the error layout on the next bind.
                upload.video_state = 1;
                videoUpdater.updateVideoUpload(upload, new BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        Logger.d("OnUploadCallback", "error = " + error);
                        // For any error other than "-2", the stored video_token is cleared and
                        // saved, then the list refreshes. For "-2" the token is kept and no
                        // refresh happens here. A null error would throw on equals.
                        if (!error.equals(String.valueOf(-2))) {
                            Logger.d("OnUploadCallback", "uploading_video.video_token = " + upload.video_token);
                            upload.video_token = null;
                            Logger.d("OnUploadCallback", "uploading_video.video_token = " + upload.video_token);
                            videoUpdater.updateVideoUpload(upload, new BooleanCallback() {
                                @Override
                                public void onResult(boolean result) {
                                    notifyDataSetChanged();
                                }
                            }, "video_token");
                        }
                    }
                }, "video_state");
            }

            @Override
            public void onSuccess(int code, String message, Object result) {
                MapEntity responseData = (MapEntity) result;
                // On success the record is deleted, and its row and manager entry are dropped in
                // the DAO callback whatever that result is.
                if (responseData.isSuccess()) {
                    ToastUtils.showShortToast(activity, "视频发布成功");
                    videoUpdater.deleteVideoUpload(upload.id, new BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            uploadingVideos.remove(upload);
                            MyApplication.getInstance().uploadManagerHashMap.remove(upload.video_path);
                            // A file is deleted from disk after success only when its path
                            // contains "/compress/video"; other source files are kept.
                            if (upload.video_path.contains("/compress/video")) {
                                File oriFile = new File(upload.video_path);
                                if (oriFile.exists()) {
                                    oriFile.delete();
                                }
                            }
                            // Tells the listener once the finished upload has left the list.
                            if (uploadListener != null) {
                                uploadListener.onChanged();
                            }
                            notifyDataSetChanged();
                        }
                    });

                } else {
                    // A server-side rejection marks the upload failed and saves the state, so the
                    // row shows reupload and delete.
                    ToastUtils.showShortToast(activity, "视频发布失败");
                    upload.video_state = 1;
                    videoUpdater.updateVideoUpload(upload, new BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            notifyDataSetChanged();
                        }
                    }, "video_state");
                }
            }
        };

        return pcb;
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setUploadListener(UploadChangeListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * Called after a successful upload has been removed from the uploading list and the manager
     * map.
     */
    public interface UploadChangeListener{
        void onChanged();
    }
}
