package com.dralevo.squaredance.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.l;
import android.support.v4.app.m;
import android.support.v4.c.a.o;
import android.support.v4.c.a.q;
import android.widget.ImageView;

import com.b.a.g_2;
import com.b.a.h.a.c_2;
import com.b.a.h.b.b_2;
import com.b.a.h.b.j;
import com.b.a.j_2;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;

/**
 * Every loader starts from with(t), so t may be any object, or null.
 */
public class ImageLoader {

    public interface LoadCallback {
        void onFinished();
    }

    /**
     * Order matters: l and m are tested before Activity, and Activity before Context, because an
     * Activity is also a Context. Anything else, null included, falls back to the application
     * instance.
     */
    public static <T> j_2 with(T t) {
        if (t instanceof l) {
            return g_2.a((l) t);
        } else if (t instanceof m) {
            return g_2.a((m) t);
        } else if (t instanceof Activity) {
            return g_2.a((Activity) t);
        } else if (t instanceof Fragment) {
            return g_2.a((android.app.Fragment) t);
        } else if (t instanceof Context) {
            return g_2.b((Context) t);
        } else {
            return g_2.b(MyApplication.getInstance());
        }
    }

    /**
     * The url is passed through unchanged, unlike the loaders that call ImageUrlUtils.formatUrl
     * first.
     */
    public static <T> void load(T t, String url, ImageView view) {
        with(t)
                .a(url)
                .a(view);
    }

    public static <T> void loadOriginal(T t, String url, ImageView view) {
        with(t)
                .a(url)
                .a(com.b.a.d.b.b_2.SOURCE)
                .a(view);
    }

    public static <T> void loadWithCallback(T t, String url, final ImageView view, final LoadCallback callback) {
        with(t)
                .a(url)
                .h()
                .a(new b_2(view) {
                    @Override
                    public void a(Bitmap resource, c_2<? super Bitmap> glideAnimation) {
                        // onFinished runs before super.a receives the bitmap. A null callback is
                        // skipped.
                        if (callback != null) {
                            callback.onFinished();
                        }
                        super.a(resource, glideAnimation);
                    }
                });
    }

    /**
     * The same default head icon goes to both a(...) and b(...).
     */
    public static <T> void loadHead(T t, String url, ImageView view) {
        String head = ImageUrlUtils.formatUrl(url);
        with(t)
                .a(head)
                .h()
                .a(R.mipmap.icon_default_head)
                .b(R.mipmap.icon_default_head)
                .a(view);
    }

    /**
     * Unlike loadHead there is no h() step, and a new a.a.a.a.b_2 on the application context is
     * built on every call.
     */
    public static <T> void loadCircle(T t, String url, ImageView view) {
        String head = ImageUrlUtils.formatUrl(url);
        with(t)
                .a(head)
                .a(new com.b.a.d.g[]{new a.a.a.a.b_2(MyApplication.getInstance())})
                .a(R.mipmap.icon_circle_head)
                .b(R.mipmap.icon_circle_head)
                .a(view);
    }

    public static <T> void loadRounded(T t, String url, ImageView view) {
        String head = ImageUrlUtils.formatUrl(url);
        with(t)
                .a(head)
                .h()
                .a(R.mipmap.icon_rounded_head)
                .b(R.mipmap.icon_rounded_head)
                .a()
                .a(new b_2(view) {
                    @Override
                    public void a(Bitmap resource, c_2<? super Bitmap> glideAnimation) {
                        // super.a runs first. Then a drawable made from the same bitmap, with
                        // d_2dp as whole pixels, replaces what the view was given.
                        super.a(resource, glideAnimation);
                        int pixels = MyApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.d_2dp);
                        o drawable = q.a(MyApplication.getInstance().getResources(), resource);
                        drawable.a(pixels);
                        a().setImageDrawable(drawable);
                    }
                });
    }

    public static <T> void loadBanner(T t, String url, ImageView view) {
        with(t)
                .a(url)
                .h()
                .a()
                .a(R.mipmap.banner_moren)
                .b(R.mipmap.banner_moren)
                .a(view);
    }

    public static <T> void loadDefault(T t, String url, ImageView view) {
        with(t)
                .a(url)
                .h()
                .a()
                .a(R.mipmap.image_morenjiazaitupian)
                .b(R.mipmap.image_morenjiazaitupian)
                .a(view);
    }

    /**
     * loadUriInto makes the same request but delivers into the caller's target instead of a view.
     */
    public static <T> void loadUri(T t, Uri uri, ImageView view) {
        with(t)
                .a(uri)
                .h()
                .b(R.mipmap.image_morenjiazaitupian)
                .a(720, 1280)
                .a(view);
    }

    public static <T> void loadUriInto(T t, Uri uri, com.b.a.h.b.a_2<Bitmap> targer) {
        with(t)
                .a(uri)
                .h()
                .b(R.mipmap.image_morenjiazaitupian)
                .a(720, 1280)
                .a(targer);
    }

    public static <T> void loadSized(T t, String url, ImageView view, final int w, final int h) {
        with(t)
                .a(url)
                .h()
                .b(R.mipmap.image_morenjiazaitupian)
                .a(w, h)
                .a()
                .a(new b_2(view) {
                    @Override
                    public void a(Bitmap resource, c_2<? super Bitmap> glideAnimation) {
                        super.a(resource, glideAnimation);
                        // Same steps as loadRounded, but with d_3dp and the caller's size.
                        int pixels = MyApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.d_3dp);
                        o drawable = q.a(MyApplication.getInstance().getResources(), resource);
                        drawable.a(pixels);
                        a().setImageDrawable(drawable);
                    }
                });
    }

    /**
     * resId must be a dimension resource, since it is read with getDimensionPixelOffset. The
     * placeholder image is fixed.
     */
    public static <T> void loadRoundedSized(T t, String url, ImageView view, final int resId, final int w, final int h) {
        with(t)
                .a(url)
                .h()
                .b(R.mipmap.icon_rounded_head2)
                .a()
                .a(w, h)
                .a(new b_2(view) {
                    @Override
                    public void a(Bitmap resource, c_2<? super Bitmap> glideAnimation) {
                        super.a(resource, glideAnimation);
                        int pixels = MyApplication.getInstance().getResources().getDimensionPixelOffset(resId);
                        o drawable = q.a(MyApplication.getInstance().getResources(), resource);
                        drawable.a(pixels);
                        a().setImageDrawable(drawable);
                    }
                });
    }

    public static <T> void loadCropped(T t, String url, ImageView view) {
        String head = ImageUrlUtils.formatUrl(url);
        with(t)
                .a(head)
                .h()
                .a()
                .a(R.mipmap.image_morenjiazaitupian)
                .b(R.mipmap.image_morenjiazaitupian)
                .a(view);
    }

    public static <T> void loadSizedByKey(T t, String url, ImageView view, int w, int h) {
        String head = ImageUrlUtils.formatUrl(url);
        with(t)
                .a(head)
                .h()
                .a(w, h)
                .a()
                .a(R.mipmap.image_morenjiazaitupian)
                .b(R.mipmap.image_morenjiazaitupian)
                .a(view);
    }

    public static <T> void loadWhitePlaceholder(T t, String url, ImageView view) {
        String head = ImageUrlUtils.formatUrl(url);
        with(t)
                .a(head)
                .a(new com.b.a.d.g[]{new a.a.a.a.a_2(MyApplication.getInstance())})
                .a(R.color.white)
                .b(R.color.white)
                .a(view);
    }

    /**
     * placeholderId must be a resource id. It serves both a(...) and b(...).
     */
    public static <T> void loadWithPlaceholder(T t, String url, ImageView view, int placeholderId) {
        String head = ImageUrlUtils.formatUrl(url);
        with(t)
                .a(head)
                .a(new com.b.a.d.g[]{new a.a.a.a.a_2(MyApplication.getInstance())})
                .a(placeholderId)
                .b(placeholderId)
                .a(view);
    }

    public static <T> void loadResourceWithCallback(T t, int resourceId, final ImageView view, final LoadCallback callback) {
        // A new target wraps the view on each call.
        com.b.a.h.b.d target = new com.b.a.h.b.d(view, 1);
        with(t)
                .a(Integer.valueOf(resourceId))
                .a(new com.b.a.h.d<Integer, com.b.a.d.d.b.b_2>() {
                    @Override
                    public boolean a(Exception e, Integer model, j<com.b.a.d.d.b.b_2> target, boolean isFirstResource) {
                        return false;
                    }

                    // Calls back once the animation has played through, using the summed frame delays.
                    @Override
                    public boolean a(com.b.a.d.d.b.b_2 resource,
                                     Integer model,
                                     j<com.b.a.d.d.b.b_2> target,
                                     boolean isFromMemoryCache,
                                     boolean isFirstResource) {
                        // If a cast or lookup throws, totalMills keeps the sum reached so far,
                        // possibly 0. The callback is still scheduled with that delay.
                        int totalMills = 0;
                        try {
                            com.b.a.b.a_2 gifDecoder = ((com.b.a.d.d.d.b_2) resource).c();
                            for (int i = 0; i < ((com.b.a.d.d.d.b_2) resource).f(); i++) {
                                totalMills += gifDecoder.a(i);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // new Handler() binds to the calling thread's Looper. callback is
                        // null-checked only when the delay ends.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFinished();
                                }
                            }
                        }, totalMills);
                        return false;
                    }
                })
                .a(target);
    }
}
