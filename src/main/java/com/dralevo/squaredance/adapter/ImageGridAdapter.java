/*
 * Shows up to nine picked images in a grid of square cells, where an entry whose fileName is
 * "add_image" draws the add-picture icon instead of a file. The cell size is computed once in the
 * constructor from the screen width. The delete icon's click goes to onItemClick, which either
 * opens the multi-image picker or asks for confirmation. After confirmation it removes that index
 * from images and, where present, from paths and originalPaths, keeping the three lists in step.
 * The picker's result goes back to the activity with request code 1.
 */
package com.dralevo.squaredance.adapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.FileImageInfo;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ViewCache;
import com.dralevo.squaredance.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ImageGridAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private BaseActivity activity;
    private final LayoutInflater inflater;
    /**
     * 列表图片
     */
    private List<FileImageInfo> images;
    private ArrayList<String> paths;
    private ArrayList<String> originalPaths;
    private ImageView currentImage;
    private final int gridSpan = 1;
    /**
     * 每个照片的大小
     */
    private int imageSize;
    LinearLayout.LayoutParams itemLayoutParams = null;
    private Dialog deleteDialog;

    public ImageGridAdapter(BaseActivity activity, List<FileImageInfo> images, ArrayList<String> paths, ArrayList<String> originalPaths) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.images = images;
        this.paths = paths;
        this.originalPaths = originalPaths;

        int spaceSize = ViewUtils.dpToPx(activity, 5.0f);
        // Four columns share the width, each less one spacing; with a 1080 px screen and a 15 px
        // spacing, (1080 - 15) / 4 - 15 = 266 - 15 = 251 px per side, after integer division.
        imageSize = (ViewUtils.getDisplayMetrics(activity).widthPixels - spaceSize) / 4 - spaceSize;
        itemLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        Logger.d("UIUtil.getDisplayMetrics(context).widthPixels:" + ViewUtils.getDisplayMetrics(activity).widthPixels + ",mImageSize:" + imageSize);
    }

    @Override
    public int getCount() {
        // Caps the visible count at nine; with 12 images only indices 0 to 8 are shown.
        return images.size() <= 9 ? images.size() : 9;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup viewGroup) {
        if (contentView == null) {
            // Layout params are set only on first inflation; recycled cells keep them, which holds
            // because imageSize never changes after construction.
            contentView = LayoutInflater.from(activity).inflate(R.layout.griditem_addpic, null);
            RelativeLayout rl_container = (RelativeLayout) contentView.findViewById(R.id.rl_container);
            rl_container.setLayoutParams(itemLayoutParams);
        }
        // This field is overwritten on every bind, so it holds whichever cell was bound most
        // recently.
        currentImage = (ImageView) ViewCache.findViewCached(contentView, R.id.imageView1);
        ImageView iv_delete = (ImageView) ViewCache.findViewCached(contentView, R.id.iv_delete);
        // A new listener is attached on every bind so the captured position matches the cell's
        // current position after recycling.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(position);
            }
        });

        FileImageInfo imageInfo = images.get(position);
        // The placeholder is recognised only by this exact fileName, and its delete icon is
        // hidden.
        if ("add_image".equals(imageInfo.fileName)) {
            Picasso.with(activity)
                    .load(R.mipmap.add_pic)
                    .error(R.drawable.default_error)
                    .resize(imageSize, imageSize)
                    .centerCrop()
                    .into(currentImage);
            iv_delete.setVisibility(View.GONE);

        } else {
            Picasso.with(activity)
                    .load("file://" + imageInfo.filePath)
                    .error(R.drawable.default_error)
                    .resize(imageSize, imageSize)
                    .centerCrop()
                    .into(currentImage);
            iv_delete.setVisibility(View.VISIBLE);
        }

        return contentView;
    }

    private void onItemClick(final int position) {
        // When nine cells are shown, every click leads to the removal confirmation.
        if (getCount() == 9) {
            if (position != (getCount() - 1)) {
                confirmDelete(position);
            } else {
                confirmDelete(position);

            }
        } else {
            // Below nine cells, only the last position opens the picker; any other position asks
            // to remove its image.
            if (position == getCount() - 1) {
                Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
                // 是否显示调用相机拍照
                intent.putExtra("show_camera", true);
                // 最大图片选择数量
                intent.putExtra("max_select_count", 9);
                // 设置选择模式
                intent.putExtra("select_count_mode", 1);
                // Request code 1 identifies this picker result in the activity's result callback.
                activity.startActivityForResult(intent, 1);
            } else {
                confirmDelete(position);
            }

        }
    }


    private void confirmDelete(final int position) {
        deleteDialog = DialogFactory.getInstance().showTwoButtonDialog(activity, null, "确认移除已添加图片吗？", "取消", "确认",
                new DialogClickListener() {
                    @Override
                    public void onClick(int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                FileImageInfo imageInfo = images.get(position);
                                // Removal is by index. Later entries shift down by one, and the
                                // side lists are trimmed only when they hold that index. For
                                // example, with 3 images and 2 paths, removing index 2 leaves
                                // paths untouched.
                                images.remove(position);
                                if (paths != null && paths.size() > position) {
                                    paths.remove(position);
                                }
                                if (originalPaths != null && originalPaths.size() > position) {
                                    originalPaths.remove(position);
                                }
                                // Redraws the grid so the shifted entries and the lower count show
                                // at once.
                                notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    }
                });
        // The back key and taps outside do not dismiss the dialog.
        deleteDialog.setCancelable(false);
        deleteDialog.setCanceledOnTouchOutside(false);
    }
}
