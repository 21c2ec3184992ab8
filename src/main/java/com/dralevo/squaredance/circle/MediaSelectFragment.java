/*
 * Reads its settings from the arguments in onCreateView and builds a three-column GridView in
 * code. It loads videos once read permission is granted, either at once or after the permission
 * result. Loading runs on a plain thread and hands the list to the adapter on the UI thread. Taps
 * are routed by position and mode. selectedPaths is kept in step with the adapter's ticks and
 * reported to the host listener. Recording goes through the system capture intent, and the
 * resulting Uri is turned into a path for onFileSelected.
 */
package com.dralevo.squaredance.circle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dralevo.squaredance.adapter.ImageGridAdapter2;
import com.dralevo.squaredance.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.bean.Image;

/**
 * Local video picker: lists the phone's videos in a grid (newest first). In single mode (select_count_mode 0) a tap hands the video to the host to publish;
 * in multi mode the host is told on each tick / untick, up to max_select_count. When show_camera is true, the first cell records a video.
 * The host Activity must implement OnMediaSelectListener.
 */
public class MediaSelectFragment extends Fragment {

    /**
     * The host gets openReleaseVideo only in single mode, onItemSelected and onItemDeselected only
     * in multi mode, and onFileSelected only after a recording returns.
     */
    public interface OnMediaSelectListener {
        void openReleaseVideo(String videoPath);

        void onItemSelected(String path);

        void onItemDeselected(String path);

        void onFileSelected(File file);
    }

    /**
     * The two request codes keep the capture result and the permission result apart in their
     * callbacks.
     */
    private static final int REQUEST_RECORD = 100;
    private static final int REQUEST_PERMISSION = 101;

    private OnMediaSelectListener listener;
    private ImageGridAdapter2 adapter;
    private int maxSelectCount;
    private int selectMode;
    private boolean showCamera;
    /**
     * Paths in the order they were ticked. The adapter's checkmarks are only reapplied from this
     * list after loading.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException at attach time if the host does not implement
        // OnMediaSelectListener.
        listener = (OnMediaSelectListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments the defaults apply: up to 9 videos, multi mode 1 and a camera cell.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        maxSelectCount = args.getInt("max_select_count", 9);
        selectMode = args.getInt("select_count_mode", 1);
        showCamera = args.getBoolean("show_camera", true);
        ArrayList<String> defaults = args.getStringArrayList("default_result");
        if (defaults != null) {
            // The copy constructor gives the fragment its own list, so ticking does not change the
            // caller's ArrayList.
            selectedPaths = new ArrayList<>(defaults);
        }

        // The 2dp gap in pixels, for example 2 × 3.0 density = 6px.
        int spacing = (int) (2 * getResources().getDisplayMetrics().density);
        GridView gridView = new GridView(getActivity());
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        adapter = new ImageGridAdapter2(getActivity(), showCamera);
        adapter.setShowCheckmark(selectMode == 1);
        // Cell width is the screen width minus the two gaps, split three ways, for example (1080 −
        // 12) / 3 = 356px.
        adapter.setItemSize((getResources().getDisplayMetrics().widthPixels - spacing * 2) / 3);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Image image = adapter.getItemAt(position);
                if (image == null) {
                    // record-video cell
                    recordVideo();
                } else if (selectMode == 0) {
                    listener.openReleaseVideo(image.path);
                } else if (selectedPaths.contains(image.path)) {
                    selectedPaths.remove(image.path);
                    adapter.toggleSelection(image);
                    listener.onItemDeselected(image.path);
                } else if (selectedPaths.size() >= maxSelectCount) {
                    ToastUtils.showShortToast(getActivity(), "最多选择" + maxSelectCount + "个视频");
                } else {
                    selectedPaths.add(image.path);
                    adapter.toggleSelection(image);
                    listener.onItemSelected(image.path);
                }
            }
        });

        // On API 33 and later video access needs READ_MEDIA_VIDEO, while older versions use the
        // storage read permission.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            // Loading waits for onRequestPermissionsResult, so the grid is empty until the user
            // answers.
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        } else {
            loadVideos();
        }
        return gridView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // Only one permission is requested, so the first result decides.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadVideos();
            } else {
                ToastUtils.showShortToast(getActivity(), "没有读取视频的权限");
            }
        }
    }

    private void loadVideos() {
        // The Activity is captured before the thread starts, so the background work does not call
        // getActivity later.
        final Activity activity = getActivity();
        new Thread() {
            @Override
            public void run() {
                final List<Image> videos = new ArrayList<>();
                String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED};
                Cursor cursor = null;
                try {
                    // DATE_ADDED DESC puts the newest videos first.
                    cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        // Rows whose DATA path is null or whose file no longer exists are skipped.
                        if (path != null && new File(path).exists()) {
                            // DATE_ADDED is in seconds and is scaled to milliseconds, for example
                            // 1000 becomes 1,000,000.
                            videos.add(new Image(path, cursor.getString(1), cursor.getLong(2) * 1000L));
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been removed while the query ran, and then the
                        // result is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        adapter.setImages(videos);
                        if (selectedPaths.size() > 0) {
                            // Saved selections are applied only after setImages, because the
                            // adapter needs the images to match the paths against.
                            adapter.selectByPaths(selectedPaths);
                        }
                        if (videos.isEmpty()) {
                            ToastUtils.showShortToast(getActivity(), "手机里没有视频");
                        }
                    }
                });
            }
        }.start();
    }

    private void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // resolveActivity returns null when no app handles video capture, and
        // startActivityForResult would then throw.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_RECORD);
        } else {
            ToastUtils.showShortToast(getActivity(), "没有可用的相机");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled recording, or one that returns no data Uri, is ignored.
        if (requestCode == REQUEST_RECORD && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String path = pathOf(data.getData());
            if (path != null) {
                listener.onFileSelected(new File(path));
            }
        }
    }

    private String pathOf(Uri uri) {
        // A file Uri already holds the path. Any other scheme is looked up through its DATA
        // column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null when no row is found or the query fails, and onActivityResult then reports nothing.
        return null;
    }
}
