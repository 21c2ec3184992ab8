/*
 * Lists device video paths from the MediaStore and loads video thumbnails into ImageViews.
 * loadVideoPath starts a MyBobAsynctack, which makes a mini thumbnail off the UI thread and saves
 * it to the file that DanceFileUtil maps the video path to. The task hands that file to Picasso
 * only if the ImageView's tag still equals the path. Callers must set the view's tag to the path
 * as a String before calling loadVideoPath.
 */
package com.dralevo.squaredance.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoFileUtils {
    /**
     * 获取所有视频文件路径(按标题排序)
     *
     * @param context
     * @return
     */
    public static List<String> getVideoPath(Context context) {
        List<String> listVideoPath = new ArrayList<String>();
        ContentResolver contentResolver = context.getContentResolver();
        String[] videoColumn = new String[]{MediaStore.Video.Media.DATA};

        // Only the DATA column (the file path) is requested, sorted by title; an empty result
        // gives an empty list because the loop runs getCount() times.
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumn, null, null, "title");

        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            listVideoPath.add(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
            cursor.moveToNext();
        }
        cursor.close();
        return listVideoPath;
    }

    public static void loadVideoPath(Context context, final String path, ImageView imgView, int mItemSize) {
        MyBobAsynctack myBobAsynctack = new MyBobAsynctack(context, imgView, path, mItemSize);
        // THREAD_POOL_EXECUTOR lets several thumbnails build in parallel instead of one after
        // another on the default serial executor.
        myBobAsynctack.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }


    /**
     * 读取缩略图
     */
    public static class MyBobAsynctack extends AsyncTask<String, Void, File> {

        private ImageView imgView;

        private String path;

        private Context context;

        private int mItemSize;

        public MyBobAsynctack(Context context, ImageView imgView, String path, int mItemSize) {
            this.context = context;
            this.imgView = imgView;
            this.path = path;
            this.mItemSize = mItemSize;
        }

        @Override
        protected File doInBackground(String... params) {
            // The result is null when no frame can be read.
            Bitmap bm = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            // The file is returned even when bm is null, so Picasso may receive a file that this
            // call never wrote.
            File f = new File(DanceFileUtil.getThumbnailPath(path));
            if (null != bm) {
                // The bitmap keeps its own width and height; 256 * 1024 = 262144 is passed as the
                // size limit.
                ImageUtils.saveScaledBitmap(bm, f, bm.getWidth(), bm.getHeight(), 256 * 1024);
            }
            return f;

        }

        @Override
        protected void onPostExecute(File result) {
            String oldPath = (String) imgView.getTag();
            // The tag check drops results for a view rebound to another path while the task ran,
            // as in a recycled list row; an mItemSize of 0 or less skips loading.
            if (this.mItemSize > 0 && imgView != null && oldPath.equals(path)) {
                // resize makes a square thumbnail of mItemSize pixels per side.
                Picasso.with(context).load(result).placeholder(R.drawable.metro_category_item_shape).resize(mItemSize, mItemSize).into(imgView);
            }
        }
    }
}
