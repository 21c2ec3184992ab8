/*
 * Resolves app-specific storage locations for cache, files, images, chat images, avatars, audio
 * and compressed video, and maps remote URLs to stable local file names. Most directory getters
 * prefer external app storage when it is mounted. When the platform returns null, they build the
 * Android/data path by hand. Otherwise they use internal storage, and they create the directory if
 * it is missing. The file getters name the file after DeviceUtils.md5 of the URL plus its
 * extension or a default one, so the same URL maps to the same file while the storage state stays
 * the same. Only directories are created; the returned files are not.
 */
package com.dralevo.squaredance.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.FileUtils;

import java.io.File;

public class DanceFileUtil {


    /**
     * Returns a path string, not a File, and always uses .jpg whatever the URL's extension; the
     * getImageDir call also creates the images directory.
     */
    public static String getThumbnailPath(String url) {
        String thumbnailFileName = DeviceUtils.md5(url) + ".jpg";
        return getImageDir() + File.separator + thumbnailFileName;
    }

    /**
     * 获取缓存目录
     */
    public static File getCacheDir() {
        File dir = null;
        Context context = MyApplication.getInstance();
        // External storage is used only when it is mounted. getExternalCacheDir can still return
        // null, so the same cache path is then built under the external root.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalCacheDir();
            if (dir == null) {
                String cacheDir = "/Android/data/" + context.getPackageName() + "/cache";
                dir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
            }
        } else {
            // When external storage is not mounted, internal cache is used instead.
            dir = context.getCacheDir();
        }
        // The result of mkdirs is not checked, so the returned directory may not exist if creating
        // it failed.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getFileDir() 
    {
        File dir = null;
        Context context = MyApplication.getInstance();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalFilesDir(null);
            if (dir == null) {
                String cacheDir = "/Android/data/" + context.getPackageName() + "/files";
                dir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
            }
        } else {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getAreaFile() 
    {
        File areaDir = getFileDir();
        // Only names area.json inside the files directory; the file itself is neither created nor
        // checked.
        return new File(areaDir, "area.json");
    }

    /**
     * 获取图片目录
     */
    public static File getImageDir() 
    {
        File dir = null;
        Context context = MyApplication.getInstance();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalFilesDir("images");
            if (dir == null) {
                String cacheDir = "/Android/data/" + context.getPackageName() + "/files/images";
                dir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
            }
        } else {
            dir = new File(context.getFilesDir(), "images");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 获取启动页图片目录
     */
    public static File getSplashImageDir() 
    {
        // The subfolder name is 'spalsh' as spelled here; changing it changes where splash images
        // are looked for.
        File dir = new File(getImageDir(), "spalsh");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 获取聊天图片目录
     */
    public static File getChatImgDir() 
    {
        File dir = null;
        Context context = MyApplication.getInstance();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalFilesDir("chat_img");
            if (dir == null) {
                String cacheDir = "/Android/data/" + context.getPackageName() + "/files/chat_img";
                dir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
            }
        } else {
            dir = new File(context.getFilesDir(), "chat_img");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
    
    /**
     * 获取聊天图片文件
     */
    public static File getChatImg(String fullUrl) 
    {
        // A URL ending in .jpg gives '<md5>.jpg'. When FileUtils finds no extension, 'png' is
        // used, so files from one URL keep the same name every time.
        String md5Name = DeviceUtils.md5(fullUrl);
        String fileExtension = FileUtils.getFileExtension(fullUrl);
        if (TextUtils.isEmpty(fileExtension)) {
            fileExtension = "png";
        }
        String fileName = md5Name + "." + fileExtension;
        String filePath = getChatImgDir() + File.separator + fileName;
        return new File(filePath);
    }


    /**
     * 获取头像目录
     */
    public static File getAvatarDir() 
    {
        File dir = null;
        Context context = MyApplication.getInstance();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalFilesDir("avatar");
            if (dir == null) {
                String cacheDir = "/Android/data/" + context.getPackageName() + "/files/avatar";
                dir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
            }
        } else {
            dir = new File(context.getFilesDir(), "avatar");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 获取头像图片文件
     */
    public static File getAvatarImage(String fullUrl) 
    {
        // Avatars follow the same naming as chat images, including the 'png' default, but live in
        // the avatar directory.
        String md5Name = DeviceUtils.md5(fullUrl);
        String fileExtension = FileUtils.getFileExtension(fullUrl);
        if (TextUtils.isEmpty(fileExtension)) {
            fileExtension = "png";
        }
        String fileName = md5Name + "." + fileExtension;
        String filePath = getAvatarDir() + File.separator + fileName;
        return new File(filePath);
    }

    /**
     * 获取音频文件夹
     */
    public static File getAudioDir() 
    {
        File dir = null;
        Context context = MyApplication.getInstance();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalFilesDir("audio");
            if (dir == null) {
                String cacheDir = "/Android/data/" + context.getPackageName() + "/files/audio";
                dir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
            }
        } else {
            dir = new File(context.getFilesDir(), "audio");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 获取音频文件
     */
    public static File getAudio(String fullUrl) 
    {
        String md5Name = DeviceUtils.md5(fullUrl);
        String fileExtension = FileUtils.getFileExtension(fullUrl);
        if (TextUtils.isEmpty(fileExtension)) {
            // Audio without a URL extension defaults to 'amr' instead of 'png'.
            fileExtension = "amr";
        }
        String fileName = md5Name + "." + fileExtension;
        String filePath = getAudioDir() + File.separator + fileName;
        return new File(filePath);
    }


    /**
     * 获取video目录
     */
    public static File getCompressVideoDir() 
    {
        File dir = null;
        Context context = MyApplication.getInstance();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The leading slash in '/compress/video' still gives a nested compress/video folder
            // under the files directory, and the manual fallback builds the same path.
            dir = context.getExternalFilesDir("/compress/video");
            if (dir == null) {
                String cacheDir = "/Android/data/" + context.getPackageName() + "/files/compress/video";
                dir = new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
            }
        } else {
            dir = new File(context.getFilesDir(), "/compress/video");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getCompressVideoPath(String url) 
    {
        // The output is always .mp4, named by the hash of the URL, and joined with '/' rather than
        // File.separator.
        return getCompressVideoDir().getAbsolutePath() + "/" + DeviceUtils.md5(url) + ".mp4";
    }
    
}
