/*
 * Builds one full-screen zoomable PhotoView per page and passes the url stored in the fragment's
 * arguments to ImageLoader.loadOriginal.
 */
package com.dralevo.view.scaleview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.view.photoview.PhotoView;

/**
 * One page of the full-size image browser: shows url (web address or file://) in a zoomable PhotoView; an empty url shows a blank page.
 */
public class ImageFragment extends Fragment {

    private static final String KEY_URL = "url";

    public ImageFragment() {
    }

    /**
     * The url goes into the arguments bundle, which the framework keeps with the fragment, so
     * onCreateView reads it from there rather than from a field.
     */
    public ImageFragment(String url) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PhotoView photoView = new PhotoView(getActivity());
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.enable();
        // A fragment made with the empty constructor has no arguments, which gives a null url and
        // a blank page.
        String url = getArguments() == null ? null : getArguments().getString(KEY_URL);
        if (url != null) {
            ImageLoader.loadOriginal(this, url, photoView);
        }
        return photoView;
    }
}
