/*
 * Shows up to nine picked images as square tiles in a grid and lets the user remove one through a
 * confirmation dialog or open a multi-image picker. The constructor sizes every tile from the
 * screen width. getView binds a tile and wires its delete button to deletePositionImage, which
 * chooses between the remove dialog and the picker. Removing deletes the same index from data,
 * mSelectPath and mTempPath so the three stay aligned, then refreshes the grid.
 */
package com.dralevo.squaredance.adapter;

import android.app.Dialog;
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
import com.dralevo.squaredance.dialog.DialogCallBack;
import com.dralevo.squaredance.dialog.IDialog;
import com.dralevo.squaredance.entity.FileImageInfo;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class SendStateAdapter extends BaseAdapter {
    /**
     * Request code passed to startActivityForResult when the picker opens, so the host activity's
     * onActivityResult can tell the picker's result apart.
     */
    private final int image_open = 0x01;
    private final LayoutInflater mInflater;
    private Dialog dialog;
    private BaseActivity context;
    List<FileImageInfo> data;
    private int mImageSize;
    ArrayList<String> mSelectPath;
    ArrayList<String> mTempPath;
    private ImageView imageView1;
    LinearLayout.LayoutParams rlParams = null;

    public SendStateAdapter(BaseActivity context, List<FileImageInfo> data, ArrayList<String> mSelectPath,ArrayList<String> mTempPath) {
    	this.context = context;
    	this.mInflater = LayoutInflater.from(context);
    	this.data = data;
        this.mSelectPath = mSelectPath;
        this.mTempPath = mTempPath;
        // 每行4张图片，按屏幕宽度减去间距计算每张图片的边长
        int spaceSize = ViewUtils.dpToPx(context,5);
        // Four tiles per row: one gap comes off the width, the rest is split by four, then one gap
        // comes off each tile; if 5dp came to 15px on a 1080px screen, (1080 - 15) / 4 - 15 = 266
        // - 15 = 251 after integer division.
        mImageSize = (ViewUtils.getDisplayMetrics(context).widthPixels - spaceSize) / 4 - spaceSize;
        // 每个图片框的宽高
        rlParams = new LinearLayout.LayoutParams(mImageSize, mImageSize);
        Logger.d("UIUtil.getDisplayMetrics(context).widthPixels:"+ViewUtils.getDisplayMetrics(context).widthPixels+",mImageSize:"+mImageSize);
    }

    /**
     * With nine tiles shown, every position leads to the remove dialog; otherwise the last
     * position opens the picker with the camera shown and at most nine selections, and any other
     * position leads to the remove dialog.
     */
    final void deletePositionImage(int position) {
        if (getCount() == 9) {
            if (position != getCount() - 1) {
                dialog(position);
            } else {
                dialog(position);
            }
        } else {
            if (position == getCount() - 1) {
                Intent intent = new Intent(context, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("max_select_count", 9);
                intent.putExtra("select_count_mode", 1);
                context.startActivityForResult(intent,image_open);
            } else {
                dialog(position);
            }
        }

    }


    private void dialog(final int position) {
        dialog = IDialog.getInstance().showChooseDialog(context, null, "确认移除已添加图片吗？", "取消", "确认", new DialogCallBack() {

            @Override
            public void onClick(int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        FileImageInfo info = data.get(position);
                        data.remove(position);
                        // Each path list is trimmed only when it reaches this index, so a shorter
                        // list is left as it is instead of throwing.
                        if (mSelectPath != null && mSelectPath.size() > position) {
                            mSelectPath.remove(position);
                        }
                        if (mTempPath != null && mTempPath.size() > position) {
                            mTempPath.remove(position);
                        }
                        notifyDataSetChanged();
                        break;
                }
            }
        });
        // Neither back nor an outside tap dismisses the dialog, so it closes only through one of
        // its buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

    }

    @Override
    public int getCount() {
        // With ten entries in data, only the first nine are shown.
        return data.size() <= 9 ? data.size() : 9;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_send_state_gv, null);
            // The frame gets the square size only when a view is first inflated; recycled views
            // keep the params they already have.
            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.image_frame);
            rl.setLayoutParams(rlParams);
        }
        ImageView send_state_gv_item_iv = ViewCache.findViewCached(convertView, R.id.send_state_gv_item_iv);
        imageView1 = send_state_gv_item_iv;
        ImageView deleteButton = ViewCache.findViewCached(convertView, R.id.image_del_ib);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePositionImage(position);
            }
        });
        FileImageInfo info = data.get(position);
        if ("add_image".equals(info.fileName)) {
            Picasso.with(context).load(R.mipmap.add_image)
                    .error(R.drawable.load_default_image).resize(mImageSize, mImageSize)
                    .centerCrop().into(send_state_gv_item_iv);
            deleteButton.setVisibility(View.GONE);
        } else {
            Picasso.with(context).
                    load("file://" + info.filePath)
                    .error(R.drawable.load_default_image).resize(mImageSize, mImageSize)
                    .centerCrop().into(send_state_gv_item_iv);
            deleteButton.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    /**
     * Returns the image view bound by the most recent getView call, which is whichever tile the
     * list drew last, not a fixed position.
     */
    public ImageView getImageView1() {
        return imageView1;
    }

}
