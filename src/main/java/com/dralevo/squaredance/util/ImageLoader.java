/*
 * Static helpers that build one Glide request each for a URL, Uri or resource id, after with picks
 * a RequestManager from whatever lifecycle owner the caller passes. Most helpers differ only in
 * their placeholder and error drawables, center-crop, a fixed override size, and whether the URL
 * first goes through ImageUrlUtils.formatUrl. Rounded corners are applied after loading by
 * replacing the view's drawable with a RoundedBitmapDrawable, while circle and blur effects are
 * BitmapTransformations nested at the bottom. LoadCallback tells callers when a bitmap is ready or
 * an animation has played through.
 */
package com.dralevo.squaredance.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;

public class ImageLoader {

    /**
     * Called by loadWithCallback when the bitmap is ready and by loadResourceWithCallback after
     * the animation's total delay; neither method calls it when the load fails.
     */
    public interface LoadCallback {
        void onFinished();
    }

    /**
     * Order matters: FragmentActivity and the support Fragment are tested before Activity, and
     * Activity before Context, because an Activity is also a Context. Anything else, null included, falls back to the application
     * instance.
     */
    public static <T> RequestManager with(T t) {
        if (t instanceof FragmentActivity) {
            return Glide.with((FragmentActivity) t);
        } else if (t instanceof android.support.v4.app.Fragment) {
            return Glide.with((android.support.v4.app.Fragment) t);
        } else if (t instanceof Activity) {
            return Glide.with((Activity) t);
        } else if (t instanceof Fragment) {
            return Glide.with((android.app.Fragment) t);
        } else if (t instanceof Context) {
            return Glide.with((Context) t);
        } else {
            return Glide.with(MyApplication.getInstance());
        }
    }

    /**
     * Plain request: no placeholder, no error drawable, and the URL is used without formatUrl.
     */
    public static <T> void load(T t, String url, ImageView view) {
        with(t)
                .load(url)
                .into(view);
    }

    /**
     * DiskCacheStrategy.SOURCE makes Glide keep the downloaded original data on disk instead of
     * the resized result.
     */
    public static <T> void loadOriginal(T t, String url, ImageView view) {
        with(t)
                .load(url)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                .into(view);
    }

    /**
     * asBitmap is needed because BitmapImageViewTarget takes a Bitmap; an animated GIF therefore
     * shows only a still frame.
     */
    public static <T> void loadWithCallback(T t, String url, final ImageView view, final LoadCallback callback) {
        with(t)
                .load(url)
                .asBitmap()
                .into(new BitmapImageViewTarget(view) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // onFinished runs before super.onResourceReady receives the bitmap. A null
                        // callback is skipped.
                        if (callback != null) {
                            callback.onFinished();
                        }
                        super.onResourceReady(resource, glideAnimation);
                    }
                });
    }

    /**
     * The same default head icon goes to both placeholder(...) and error(...).
     */
    public static <T> void loadHead(T t, String url, ImageView view) {
        String head = ImageUrlUtils.formatUrl(url);
        with(t)
                .load(head)
                .asBitmap()
                .placeholder(R.mipmap.icon_default_head)
                .error(R.mipmap.icon_default_head)
                .into(view);
    }

    /**
     * Unlike loadHead there is no asBitmap() step, and a new CropCircleTransformation on the
     * application context is built on every call.
     */
    public static <T> void loadCircle(T t, String url, ImageView view) {
        String head = ImageUrlUtils.formatUrl(url);
        with(t)
                .load(head)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(MyApplication.getInstance())})
                .placeholder(R.mipmap.icon_circle_head)
                .error(R.mipmap.icon_circle_head)
                .into(view);
    }

    /**
     * centerCrop comes before into, so the rounded drawable is built from the already cropped
     * bitmap.
     */
    public static <T> void loadRounded(T t, String url, ImageView view) {
        String head = ImageUrlUtils.formatUrl(url);
        with(t)
                .load(head)
                .asBitmap()
                .placeholder(R.mipmap.icon_rounded_head)
                .error(R.mipmap.icon_rounded_head)
                .centerCrop()
                .into(new BitmapImageViewTarget(view) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // super.onResourceReady runs first. Then a drawable made from the same bitmap, with
                        // d_2dp as whole pixels, replaces what the view was given.
                        super.onResourceReady(resource, glideAnimation);
                        // getDimensionPixelOffset drops the fraction, so a dimension of 5.25 px
                        // becomes a radius of 5.
                        int pixels = MyApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.d_2dp);
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(MyApplication.getInstance().getResources(), resource);
                        drawable.setCornerRadius(pixels);
                        getView().setImageDrawable(drawable);
                    }
                });
    }

    /**
     * Same request as loadDefault apart from the banner placeholder and error drawable; the URL is
     * not passed through formatUrl.
     */
    public static <T> void loadBanner(T t, String url, ImageView view) {
        with(t)
                .load(url)
                .asBitmap()
                .centerCrop()
                .placeholder(R.mipmap.banner_moren)
                .error(R.mipmap.banner_moren)
                .into(view);
    }

    public static <T> void loadDefault(T t, String url, ImageView view) {
        with(t)
                .load(url)
                .asBitmap()
                .centerCrop()
                .placeholder(R.mipmap.image_morenjiazaitupian)
                .error(R.mipmap.image_morenjiazaitupian)
                .into(view);
    }

    /**
     * override asks for 720 × 1280 pixels instead of the view's measured size; only an error
     * drawable is set, with no placeholder.
     */
    public static <T> void loadUri(T t, Uri uri, ImageView view) {
        with(t)
                .load(uri)
                .asBitmap()
                .error(R.mipmap.image_morenjiazaitupian)
                .override(720, 1280)
                .into(view);
    }

    /**
     * Same options as loadUri, but the result goes to the caller's SimpleTarget, which receives
     * the error drawable through its failure callback.
     */
    public static <T> void loadUriInto(T t, Uri uri, com.bumptech.glide.request.target.SimpleTarget<Bitmap> targer) {
        with(t)
                .load(uri)
                .asBitmap()
                .error(R.mipmap.image_morenjiazaitupian)
                .override(720, 1280)
                .into(targer);
    }

    /**
     * The requested w × h is centre-cropped, and the ready bitmap gets corners of d_3dp in whole
     * pixels.
     */
    public static <T> void loadSized(T t, String url, ImageView view, final int w, final int h) {
        with(t)
                .load(url)
                .asBitmap()
                .error(R.mipmap.image_morenjiazaitupian)
                .override(w, h)
                .centerCrop()
                .into(new BitmapImageViewTarget(view) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        int pixels = MyApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.d_3dp);
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(MyApplication.getInstance().getResources(), resource);
                        drawable.setCornerRadius(pixels);
                        getView().setImageDrawable(drawable);
                    }
                });
    }

    /**
     * resId is a dimension resource read as the corner radius, not a drawable; it is looked up
     * again each time a bitmap is ready.
     */
    public static <T> void loadRoundedSized(T t, String url, ImageView view, final int resId, final int w, final int h) {
        with(t)
                .load(url)
                .asBitmap()
                .error(R.mipmap.icon_rounded_head2)
                .centerCrop()
                .override(w, h)
                .into(new BitmapImageViewTarget(view) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        int pixels = MyApplication.getInstance().getResources().getDimensionPixelOffset(resId);
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(MyApplication.getInstance().getResources(), resource);
                        drawable.setCornerRadius(pixels);
                        getView().setImageDrawable(drawable);
                    }
                });
    }

    /**
     * Matches loadDefault except that the URL goes through formatUrl first.
     */
    public static <T> void loadCropped(T t, String url, ImageView view) {
        String head = ImageUrlUtils.formatUrl(url);
        with(t)
                .load(head)
                .asBitmap()
                .centerCrop()
                .placeholder(R.mipmap.image_morenjiazaitupian)
                .error(R.mipmap.image_morenjiazaitupian)
                .into(view);
    }

    /**
     * Like loadCropped but decoded at the caller's w × h before centre-cropping.
     */
    public static <T> void loadSizedByKey(T t, String url, ImageView view, int w, int h) {
        String head = ImageUrlUtils.formatUrl(url);
        with(t)
                .load(head)
                .asBitmap()
                .override(w, h)
                .centerCrop()
                .placeholder(R.mipmap.image_morenjiazaitupian)
                .error(R.mipmap.image_morenjiazaitupian)
                .into(view);
    }

    /**
     * The color resource white serves as placeholder and error, and the loaded image is blurred by
     * BlurTransformation.
     */
    public static <T> void loadWhitePlaceholder(T t, String url, ImageView view) {
        String head = ImageUrlUtils.formatUrl(url);
        with(t)
                .load(head)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new BlurTransformation(MyApplication.getInstance())})
                .placeholder(R.color.white)
                .error(R.color.white)
                .into(view);
    }

    /**
     * placeholderId must be a resource id. It serves both placeholder(...) and error(...).
     */
    public static <T> void loadWithPlaceholder(T t, String url, ImageView view, int placeholderId) {
        // Blurred like loadWhitePlaceholder, with a caller-chosen drawable in place of the color.
        String head = ImageUrlUtils.formatUrl(url);
        with(t)
                .load(head)
                .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new BlurTransformation(MyApplication.getInstance())})
                .placeholder(placeholderId)
                .error(placeholderId)
                .into(view);
    }

    public static <T> void loadResourceWithCallback(T t, int resourceId, final ImageView view, final LoadCallback callback) {
        // The second argument is the maximum loop count, so an animation plays once; that is why
        // summing its frame delays marks when it ends.
        com.bumptech.glide.request.target.GlideDrawableImageViewTarget target = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(view, 1);
        with(t)
                .load(Integer.valueOf(resourceId))
                .listener(new com.bumptech.glide.request.RequestListener<Integer, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Integer model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves error handling to the target; the callback is not
                        // called.
                        return false;
                    }

                    // Calls back once the animation has played through, using the summed frame delays.
                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                     Integer model,
                                     Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                                     boolean isFromMemoryCache,
                                     boolean isFirstResource) {
                        // Stays 0 when the resource is not a GifDrawable, since the cast failure
                        // is caught, so the callback is posted with no delay. Ten frames of 100 ms
                        // each give 1000 ms.
                        int totalMills = 0;
                        try {
                            com.bumptech.glide.gifdecoder.GifDecoder gifDecoder = ((com.bumptech.glide.load.resource.gif.GifDrawable) resource).getDecoder();
                            for (int i = 0; i < ((com.bumptech.glide.load.resource.gif.GifDrawable) resource).getFrameCount(); i++) {
                                totalMills += gifDecoder.getDelay(i);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // The Handler is bound to the thread running this listener, which Glide
                        // calls on the main thread, so onFinished also runs there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFinished();
                                }
                            }
                        }, totalMills);
                        // false lets the target set the drawable and start the animation itself.
                        return false;
                    }
                })
                .into(target);
    }

    /**
     * Crops the centre square of the bitmap and draws it as a circle; outside the circle stays
     * transparent.
     */
    private static class CropCircleTransformation extends BitmapTransformation {

        CropCircleTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // The circle's size comes from the source, not from outWidth or outHeight. A 400 × 300
            // source gives size 300, left 50 and top 0, so the shader is moved by -50 on x and the
            // circle has radius 150 centred at (150, 150).
            int size = Math.min(source.getWidth(), source.getHeight());
            int left = (source.getWidth() - size) / 2;
            int top = (source.getHeight() - size) / 2;
            // A pooled bitmap of the right size and config is reused when one exists; a new one is
            // created otherwise.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setTranslate(-left, -top);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(shader);
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // The id is part of Glide's cache key; this transformation has no parameters, so every
            // instance can share one constant id.
            return "ImageLoader.CropCircleTransformation";
        }
    }

    /**
     * Frosted-glass blur (radius 25 px) of the whole bitmap, see ImageUtils.blur.
     */
    private static class BlurTransformation extends BitmapTransformation {

        BlurTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // outWidth and outHeight are ignored, and the blurred bitmap is returned at whatever
            // size the blur produces.
            return ImageUtils.blur(source, 25);
        }

        @Override
        public String getId() {
            // Constant for the same reason as CropCircleTransformation's id, since the blur radius
            // is fixed.
            return "ImageLoader.BlurTransformation";
        }
    }
}
