/*
 * Loads a live-room picture into an ImageView. The short overload derives a local .png path from
 * the MD5 of the url inside the avatar directory and passes it to the long overload. That overload
 * stores the activity and view in fields and loads the url with a white placeholder through
 * ImageLoader.
 */
package com.dralevo.squaredance.live.controller;

import android.app.Activity;
import android.widget.ImageView;

import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.utils.DanceFileUtil;

import java.io.File;

/**
 * 加载图片
 */
public class LivePicController {
    private Activity activity;
    private ImageView imageView;

    /**
     * 加载图片, 本地路径由 url 生成
     */
    public void loadPicture(Activity activity, String url, ImageView imageView) {
        String filePath = DanceFileUtil.getAvatarDir() + File.separator + DeviceUtils.md5(url) + ".png";
        loadPicture(activity, url, imageView, filePath);
    }


    /**
     * 加载图片
     */
    public void loadPicture(Activity activity, String url, final ImageView imageView, String filePath) {
        Logger.d("LivePicController", "LivePicController url = " + url);
        this.activity = activity;
        this.imageView = imageView;
        ImageLoader.loadWhitePlaceholder(activity, url, imageView);
    }
}
