package com.dralevo.squaredance.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * 图片裁剪与拍照：通过系统的裁剪 / 相机 Intent 完成，结果在调用方的 onActivityResult 中按 requestCode 返回。
 * 没有可处理的应用时 startActivityForResult 抛出 ActivityNotFoundException，调用方捕获后直接使用原图。
 */
public class ImageCropper {

    private ImageCropper() {
    }

    /**
     * 裁剪 source，结果写入 output，宽高比为 aspectX:aspectY。
     */
    public static void startCrop(Activity activity, Uri source, Uri output, boolean returnData, int aspectX, int aspectY, int requestCode) {
        activity.startActivityForResult(buildCropIntent(source, output, returnData, aspectX, aspectY), requestCode);
    }

    public static void startCrop(Fragment fragment, Uri source, Uri output, boolean returnData, int aspectX, int aspectY, int requestCode) {
        fragment.startActivityForResult(buildCropIntent(source, output, returnData, aspectX, aspectY), requestCode);
    }

    /**
     * 打开相机拍照，照片写入 output。
     */
    public static void startCamera(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }

    private static Intent buildCropIntent(Uri source, Uri output, boolean returnData, int aspectX, int aspectY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("return-data", returnData);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        return intent;
    }
}
