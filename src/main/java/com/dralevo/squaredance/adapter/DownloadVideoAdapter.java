/*
 * Drives a list of video downloads, showing each row in one of three panels by its state and
 * starting, pausing, resuming, retrying and deleting the HTTP transfers behind them. State 0 means
 * downloading, 1 failed and 2 finished; any other value, such as the 3 written on pause, means
 * paused. Running transfers live in the application-wide downloadTasks map keyed by download URL,
 * so a rebound row reuses the running HttpHandler and only swaps its callback onto the new views.
 * Each state change is written through VideoDownloadDao before the list refreshes, and the context
 * must be a DownloadVideoActivity, which is told to update its empty view after deletions.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.DownloadVideoActivity;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.bean.VideoDownload;
import com.dralevo.squaredance.db.VideoDownloadDao;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.listener.RequestCallbackAdapter;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.DeviceUtil;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.io.File;
import java.util.List;

public class DownloadVideoAdapter extends BaseAdapter {

    /**
     * Cast from the constructor's context. Used to inflate rows, load images, start the player and
     * refresh the empty view.
     */
    private DownloadVideoActivity activity;

    private List<VideoDownload> downloads;


    /**
     * One HttpUtils serves every download this adapter starts; its settings are applied in the
     * constructor.
     */
    private HttpUtils httpUtils = new HttpUtils();
    private VideoDownloadDao downloadStore = new VideoDownloadDao();

    @Override
    public Object getItem(int position) {
        return getDownload(position);
    }


    public DownloadVideoAdapter(Context context,List<VideoDownload> downloads) {
        // Any other kind of context throws ClassCastException here.
        activity = (DownloadVideoActivity)context;
        this.downloads = downloads;
        // Sets both HTTP cache expiries to 0 and the request thread pool to 10 threads for all
        // downloads started through this instance.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.configRequestThreadPoolSize(10);
    }

    @Override
    public int getCount() {
        // downloads must not be null, because its size is read directly.
        return downloads.size();
    }

    public VideoDownload getDownload(int position) {
        return downloads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated. A recycled row keeps the listeners of its previous
        // item until the matching state branch below replaces them.
        if (null == convertView)
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_download_video, null);

        final VideoDownload videoDownload = downloads.get(position);
        LinearLayout ll_download_ing = ViewCache.findViewCached(convertView,R.id.ll_download_ing);
        LinearLayout ll_error= ViewCache.findViewCached(convertView,R.id.ll_download_error);
        LinearLayout ll_download_finish = ViewCache.findViewCached(convertView,R.id.ll_download_finish);

        TextView tv_video_title = ViewCache.findViewCached(convertView,R.id.tv_video_title);
        ImageView iv_pic = ViewCache.findViewCached(convertView,R.id.iv_pic);

        TextView tv_progress = ViewCache.findViewCached(convertView,R.id.tv_progress);
        TextView tv_download_size = ViewCache.findViewCached(convertView,R.id.tv_download_size);
        ProgressBar progressbar = ViewCache.findViewCached(convertView,R.id.progressbar);

        TextView tv_video_size = ViewCache.findViewCached(convertView,R.id.tv_video_size);
        TextView tv_delete = ViewCache.findViewCached(convertView,R.id.tv_delete);

        TextView tv_delete_error = ViewCache.findViewCached(convertView,R.id.tv_delete_error);
        TextView tv_redownload = ViewCache.findViewCached(convertView,R.id.tv_redownload);



        tv_video_title.setText(videoDownload.video_name);
        ImageLoader.loadDefault(activity,videoDownload.video_pic,iv_pic);
        tv_progress.setText(videoDownload.progress + "%");
        progressbar.setProgress(videoDownload.progress);
        // The tag ties the progress view to the record it now shows. The download callback
        // compares it by identity and stops touching these views once the row is recycled for
        // another item.
        tv_progress.setTag(R.id.tv_progress, videoDownload);
        if(videoDownload.state == 0){
            ll_download_ing.setVisibility(View.VISIBLE);
            ll_error.setVisibility(View.GONE);
            ll_download_finish.setVisibility(View.GONE);


            if (videoDownload.download_url != null) {
                //从下载队列里面获取HttpHandler
                HttpHandler<File> handler = MyApplication.getInstance().downloadTasks.get(videoDownload.download_url);
                // Looking up the URL first means a rebind, which happens after scrolling and after
                // every notifyDataSetChanged, does not start a second transfer for the same file.
                if (handler == null) {
                    HttpHandler<File> newHandler = startDownload(videoDownload,tv_download_size,tv_progress,progressbar);
                    //如果没有，就new一个并且放到下载队列里面去
                    MyApplication.getInstance().downloadTasks.put(videoDownload.download_url, newHandler);
                } else {
                    //如果有，则设置新的callback
                    handler.setRequestCallBack(createCallback(videoDownload,tv_download_size,tv_progress,progressbar));
                }

                // Shows current and total from the last saved values until the next onLoading call
                // replaces them.
                tv_download_size.setText(DeviceUtil.formatSize(videoDownload.current) + "/" + DeviceUtil.formatSize(videoDownload.total));

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a running row pauses it. State 3 is saved first, and the task is
                        // cancelled and removed only after the write reports back. The following
                        // rebind then lands in the paused branch. Only the state column is
                        // written.
                        videoDownload.state = 3;
                        downloadStore.update(videoDownload, new BooleanCallback() {
                            @Override
                            public void onResult(boolean result) {
                                HttpHandler<File> task = MyApplication.getInstance().downloadTasks.get(videoDownload.download_url);
                                if (task != null) {
                                    task.cancel();
                                }
                                //移除下载队列
                                MyApplication.getInstance().downloadTasks.remove(videoDownload.download_url);
                                notifyDataSetChanged();
                            }
                        },"state");
                    }
                });
            }else{
                // A download with no URL cannot be started, so it is marked failed and the row is
                // redrawn in the error panel.
                videoDownload.state = 1;
                downloadStore.update(videoDownload, new BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        notifyDataSetChanged();
                    }
                },"state");
            }
        }else if(videoDownload.state == 1){

            ll_error.setVisibility(View.VISIBLE);
            ll_download_ing.setVisibility(View.GONE);
            ll_download_finish.setVisibility(View.GONE);

            // Clears the listener left from the view's previous item, so tapping a failed row does
            // nothing and only its two buttons act.
            convertView.setOnClickListener(null);

            tv_delete_error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record is deleted first. The partial file and the list entry are removed
                    // only when that delete succeeds, while the list refresh and the empty-view
                    // check run either way.
                    downloadStore.delete(videoDownload.id, new BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if(result){

                                if (videoDownload.download_path != null){
                                    File file = new File(videoDownload.download_path);
                                    if(file.exists()){
                                        file.delete();
                                    }
                                }
                                downloads.remove(videoDownload);
                            }
                            notifyDataSetChanged();
                            activity.updateEmptyView();
                        }
                    });
                }
            });

            tv_redownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry saves state 0. Once the save returns, a new transfer is started and
                    // stored under the URL, replacing any entry already there.
                    videoDownload.state = 0;
                    downloadStore.update(videoDownload, new BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            notifyDataSetChanged();
                            MyApplication.getInstance().downloadTasks.put(videoDownload.download_url, startDownload(videoDownload,tv_download_size,tv_progress,progressbar));
                        }
                    },"state");
                }
            });


        }else if(videoDownload.state == 2){
            ll_download_finish.setVisibility(View.VISIBLE);
            ll_download_ing.setVisibility(View.GONE);
            ll_error.setVisibility(View.GONE);

            // Tapping a finished row opens VideoPlayerActivity with the local file path and the
            // video id as extras.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d("videoDownload.download_path","videoDownload.download_path = "+videoDownload.download_path);
                    activity.startActivity(new Intent(activity, VideoPlayerActivity.class)
                            .putExtra("video_path",videoDownload.download_path)
                            .putExtra("video_id",videoDownload.video_id));
                }
            });
            // Finished rows show the final total size instead of a progress count.
            tv_video_size.setText(DeviceUtil.formatSize(videoDownload.total));

            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as in the failed row: the record is deleted first, then the file
                    // and list entry are removed if that succeeded.
                    downloadStore.delete(videoDownload.id, new BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if(result){
                                File file = new File(videoDownload.download_path);
                                if(file.exists()){
                                    file.delete();
                                }
                                downloads.remove(videoDownload);
                            }
                            notifyDataSetChanged();
                            activity.updateEmptyView();
                        }
                    });
                }
            });
        }else{//暂停状态

            ll_download_ing.setVisibility(View.VISIBLE);
            ll_error.setVisibility(View.GONE);
            ll_download_finish.setVisibility(View.GONE);

            // Paused rows reuse the downloading panel but replace the byte counts with a
            // continue-download label.
            tv_download_size.setText("继续下载");

            // Any task still registered for this URL is cancelled and unregistered, so no transfer
            // stays in the map for a paused row.
            if(MyApplication.getInstance().downloadTasks.get(videoDownload.download_url)!=null){
                MyApplication.getInstance().downloadTasks.get(videoDownload.download_url).cancel();
                //移除下载队列
                MyApplication.getInstance().downloadTasks.remove(videoDownload.download_url);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resuming only saves state 0. The rebind that follows finds no task in the
                    // map and starts a new one through startDownload.
                    videoDownload.state = 0;
                    downloadStore.update(videoDownload, new BooleanCallback() {
                        @Override
                        public void onResult(boolean result) {
                            notifyDataSetChanged();
                        }
                    },"state");

                }
            });
        }

        // A long press in any state asks for confirmation. It then deletes the record and, on
        // success, cancels and unregisters any task, removes the file and the list entry, and
        // shows a toast for success or failure. Returning true consumes the press so the row's
        // click action does not also run.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                DialogFactory.getInstance().showConfirm(activity, "确认删除", "是否确定删除下载", new DialogClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            downloadStore.delete(videoDownload.id, new BooleanCallback() {
                                @Override
                                public void onResult(boolean result) {
                                    if (result) {
                                        HttpHandler<File> task = MyApplication.getInstance().downloadTasks.get(videoDownload.download_url);
                                        if(task !=null){
                                            task.cancel();
                                            //移除下载队列
                                            MyApplication.getInstance().downloadTasks.remove(videoDownload.download_url);
                                        }

                                        if (videoDownload.download_path != null){
                                            File file = new File(videoDownload.download_path);
                                            if(file.exists()){
                                                file.delete();
                                            }
                                        }

                                        downloads.remove(videoDownload);

                                        ToastUtils.showShortToast(activity,"删除成功");
                                        notifyDataSetChanged();

                                    }else{
                                        ToastUtils.showShortToast(activity,"删除失败");
                                    }

                                    // The empty view is rechecked whether or not the delete
                                    // succeeded.
                                    activity.updateEmptyView();
                                }
                            });

                        }
                    }
                });

                return true;
            }
        });

        return convertView;
    }





    /**
     * Builds the target path from the file directory, a folder named after the video and the MD5
     * of the URL with .mp4 appended. For example, a video named "Morning set" lands in dir/Morning
     * set/hash.mp4, so the same name and URL map to the same file again. The returned handler is
     * what callers store in downloadTasks.
     */
    public HttpHandler<File> startDownload(VideoDownload videoDownload, TextView tv_download_size, TextView tv_progress, ProgressBar progressbar){

        String target = DanceFileUtil.getFileDir() + File.separator + folderName(videoDownload.video_name) + File.separator + DeviceUtils.md5(videoDownload.download_url)+".mp4";
        Logger.d("download", "target = "+target);
        Logger.d("download", "videoDownload.download_url = "+videoDownload.download_url);
        return httpUtils.download(videoDownload.download_url,
                target,
                true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                false, // 不使用请求返回信息中的文件名重命名，文件名保持为下载地址的md5。
                createCallback(videoDownload, tv_download_size, tv_progress, progressbar));

    }

    /**
     * Keeps only the last path component of the video name, so "a/b" gives "b" and "../x" gives
     * "x", and the target gains no extra directory levels. A null name becomes the folder "null"
     * through String.valueOf. A name of "." or ".." becomes an empty name rather than a current or
     * parent directory reference.
     */
    private static String folderName(String videoName) {
        String name = new File(String.valueOf(videoName)).getName();
        if (".".equals(name) || "..".equals(name)) {
            return "";
        }
        return name;
    }

    /**
     * Each callback is bound to one record and one set of row views. A rebind swaps in a new one
     * through setRequestCallBack, so later progress reaches the row's current views.
     */
    private RequestCallBack createCallback(final VideoDownload videoDownload,final  TextView tv_download_size,final  TextView tv_progress, final ProgressBar progressbar) {
        return new RequestCallbackAdapter<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                Logger.d("download", "total ="+total);
                Logger.d("download", "current ="+current);
                //需要更新数据库的数据
                //计算出百分百
                int progress = (int) ((current * 1.0 / total) * 100);
                // progress is an int percentage truncated toward zero: 2,500,000 of 10,000,000
                // bytes gives 25, and 999 of 1,000 gives 99. A total of 0 gives Infinity, which
                // casts to Integer.MAX_VALUE, or NaN when current is also 0, which casts to 0. The
                // views change only while the tag still matches this record, but the record is
                // updated regardless.
                if (tv_progress.getTag(R.id.tv_progress) == videoDownload) {
                    tv_download_size.setText(DeviceUtil.formatSize(current) + "/" + DeviceUtil.formatSize(total));
                    tv_progress.setText(progress + "%");
                    progressbar.setProgress(progress);
                }

                // Saved on every loading call with no completion callback, so a rebind can show
                // the last known progress, total and current.
                videoDownload.progress = progress;
                videoDownload.total = total;
                videoDownload.current = current;
                //保存到数据库
                downloadStore.update(videoDownload, null, "progress","total","current");

            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                super.onSuccess(responseInfo);
                Logger.d("download", "onSuccess");
                // The record is marked finished and given the file path before the refresh, so the
                // rebind shows the finished panel. The task leaves downloadTasks only after the
                // state and path are saved.
                videoDownload.state = 2;
                File file = responseInfo.result;
                videoDownload.download_path = file.getPath();
                notifyDataSetChanged();
                downloadStore.update(videoDownload, new BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        MyApplication.getInstance().downloadTasks.remove(videoDownload.download_url);
                    }
                }, "state","download_path");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                Logger.d("download", "onFailure "+msg);
                // The task is unregistered at once so a retry can put a new handler under the same
                // URL. The failed state is then saved and the row redrawn.
                videoDownload.state = 1;
                MyApplication.getInstance().downloadTasks.remove(videoDownload.download_url);
                downloadStore.update(videoDownload, new BooleanCallback() {
                    @Override
                    public void onResult(boolean result) {
                        notifyDataSetChanged();
                    }
                },"state");
            }

            @Override
            public void onCancelled() {
                // Cancellation only logs. The pause, paused-row and delete paths that cancel a
                // task already update the state or the record and the map themselves.
                super.onCancelled();
                Logger.d("download", "onCancelled");
            }

            @Override
            public void onStart() {
                super.onStart();
                Logger.d("download", "onStart = "+getRequestUrl());
            }
        };
    }
}
