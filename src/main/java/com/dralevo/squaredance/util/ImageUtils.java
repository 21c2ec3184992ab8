package com.dralevo.squaredance.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dralevo.squaredance.api.ImageSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Image helpers: read size, scale and compress to a file, rounded corners, frosted-glass blur.
 */
public class ImageUtils {

    /**
     * Reads only the width and height of an image file without decoding pixels; both are 0 if it cannot be read.
     */
    public static ImageSize readImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new ImageSize(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /**
     * Decodes src, scales it to fit within maxWidth x maxHeight, then writes it to dest as JPEG, keeping the size within maxBytes where possible.
     */
    public static void resizeImageFile(File src, File dest, int maxWidth, int maxHeight, int maxBytes) {
        Bitmap bitmap = decodeSampled(src, maxWidth, maxHeight);
        if (bitmap == null) {
            Logger.e("ImageUtils", "resizeImageFile decode failed: " + src);
            return;
        }
        saveScaledBitmap(bitmap, dest, maxWidth, maxHeight, maxBytes);
        bitmap.recycle();
    }

    /**
     * Scales proportionally to fit within maxWidth x maxHeight; JPEG quality steps down from 90 until the size is within maxBytes (lowest 10).
     */
    public static void saveScaledBitmap(Bitmap bitmap, File dest, int maxWidth, int maxHeight, int maxBytes) {
        Bitmap scaled = scaleToFit(bitmap, maxWidth, maxHeight);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 90;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        while (bos.size() > maxBytes && quality > 10) {
            quality -= 10;
            bos.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        if (scaled != bitmap) {
            scaled.recycle();
        }
        FileOutputStream fos = null;
        try {
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            fos = new FileOutputStream(dest);
            bos.writeTo(fos);
            fos.flush();
        } catch (Exception e) {
            Logger.e("ImageUtils", "saveScaledBitmap failed: " + e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Decodes to about width x height and applies a frosted-glass blur; returns null if the file cannot be read.
     */
    public static Bitmap decodeThumbnail(File file, int width, int height) {
        try {
            Bitmap bitmap = decodeSampled(file, width, height);
            if (bitmap == null) {
                return null;
            }
            Bitmap scaled = scaleToFit(bitmap, width, height);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            Bitmap blurred = blur(scaled, 25);
            scaled.recycle();
            return blurred;
        } catch (OutOfMemoryError e) {
            Logger.e("ImageUtils", "decodeThumbnail " + e);
            return null;
        }
    }

    /**
     * Returns a new image with rounded corners of radius radius (pixels).
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Three horizontal and vertical box blur passes (approximating Gaussian); radius is in pixels; returns a new image.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlurTranspose(pixels, temp, w, h, radius);
            boxBlurTranspose(temp, pixels, h, w, radius);
        }
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, w, 0, 0, w, h);
        return output;
    }

    /**
     * Sliding-window average over each row (edges use the nearest pixel); the result is written transposed into out, which is h wide and w high.
     */
    private static void boxBlurTranspose(int[] in, int[] out, int w, int h, int r) {
        int div = r * 2 + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                green += (c >> 8) & 0xff;
                blue += c & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
                int in1 = in[row + Math.min(x + r + 1, w - 1)];
                int out1 = in[row + Math.max(x - r, 0)];
                a += (in1 >>> 24) - (out1 >>> 24);
                red += ((in1 >> 16) & 0xff) - ((out1 >> 16) & 0xff);
                green += ((in1 >> 8) & 0xff) - ((out1 >> 8) & 0xff);
                blue += (in1 & 0xff) - (out1 & 0xff);
            }
        }
    }

    /**
     * Decodes with inSampleSize so width and height stay at least half the target, to save memory.
     */
    private static Bitmap decodeSampled(File file, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Scales down proportionally to fit within maxWidth x maxHeight; returns the input unchanged if it already fits (or the target is invalid).
     */
    private static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (maxWidth <= 0 || maxHeight <= 0 || (w <= maxWidth && h <= maxHeight)) {
            return bitmap;
        }
        float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
        int nw = Math.max(1, Math.round(w * scale));
        int nh = Math.max(1, Math.round(h * scale));
        return Bitmap.createScaledBitmap(bitmap, nw, nh, true);
    }
}
