package com.dralevo.squaredance.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * Image cropping and taking photos through the system crop / camera Intents; the result comes back in the caller's onActivityResult by requestCode.
 * When no app can handle it, startActivityForResult throws ActivityNotFoundException; the caller catches it and uses the original image.
 */
public class ImageCropper {

    private ImageCropper() {
    }

    /**
     * Crops source into output with aspect ratio aspectX:aspectY.
     */
    public static void startCrop(Activity activity, Uri source, Uri output, boolean returnData, int aspectX, int aspectY, int requestCode) {
        activity.startActivityForResult(buildCropIntent(source, output, returnData, aspectX, aspectY), requestCode);
    }

    public static void startCrop(Fragment fragment, Uri source, Uri output, boolean returnData, int aspectX, int aspectY, int requestCode) {
        fragment.startActivityForResult(buildCropIntent(source, output, returnData, aspectX, aspectY), requestCode);
    }

    /**
     * Opens the camera to take a photo, written to output.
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
