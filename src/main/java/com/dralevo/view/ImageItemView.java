/*
 * A FrameLayout with one full-size ImageView that fits its image centered; as a Picasso Target it
 * routes the placeholder, the loaded bitmap or the error drawable into that ImageView.
 */
package com.dralevo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * One page of the image viewer: shows one image centered and serves as the Picasso load target
 */
public class ImageItemView extends FrameLayout implements Target {

    private ImageView imageView;

    public ImageItemView(Context context) {
        super(context);
    }

    /**
     * Must be called before Picasso delivers any callback, because the constructor does not create
     * the ImageView and the callbacks would use a null field.
     */
    public void init() {
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        imageView.setImageDrawable(errorDrawable);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        imageView.setImageDrawable(placeHolderDrawable);
    }
}
