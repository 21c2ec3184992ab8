/*
 * Shows a group's videos, each with cover image, name, publish time and a delete button, built on
 * GenericListAdapter, which supplies items, inflater and context. createItemView inflates a row
 * and bindView fills it and wires its delete button. Deleting asks for confirmation first, then
 * sends the video's id to the video engine. Only a successful reply removes the item from items
 * and refreshes; failures leave the list as it is and show a toast.
 */
package com.dralevo.squaredance.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.dialog.DialogCallBack;
import com.dralevo.squaredance.dialog.IDialog;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.GroupDetailEntity.GroupVideoItem;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TeamVideoCoachVersionAdapter extends GenericListAdapter<GroupVideoItem> {


    /**
     * Formats to the second in the China locale; a single instance is reused for every row.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private LinearLayout.LayoutParams linearParams;

    public TeamVideoCoachVersionAdapter(Context context, List<GroupVideoItem> data) {
        super(context, data);
        linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The constructor casts context to Activity, so the adapter must be built with an
        // Activity.
        int width = DeviceUtils.getActivityScreenWidth((Activity) context);
        linearParams.width = width / 2;
        // Half the screen width at 16:9, computed in integer steps: for a 1080px screen, the width
        // is 540 and the height is 1080 / 32 * 9 = 33 * 9 = 297.
        linearParams.height = width / 32 * 9;
    }

    @Override
    public int getCount() {
        // Capped at two rows. After a delete, the next item in items moves into view.
        return items.size() <= 2 ? items.size() : 2;
    }

    @Override
    public View createItemView(int position) {
        return inflater.inflate(R.layout.item_main_mine_video_coach_version, null);
    }

    @Override
    public void bindView(View hostView, final GroupVideoItem item, int position) {
        ImageView imageView = ViewCache.findViewCached(hostView, R.id.imageView);
        TextView nameView = ViewCache.findViewCached(hostView, R.id.tvName);
        TextView timeView = ViewCache.findViewCached(hostView, R.id.tvTime);
        TextView btnDelete = ViewCache.findViewCached(hostView, R.id.btnDelete);
        ImageLoader.getInstance().displayImage(item.pic_path, imageView, MyApplication.getInstance().getImageOptions());
        nameView.setText(item.video_name);
        // pub_time is read as milliseconds since the epoch, which is what the Date constructor
        // expects.
        timeView.setText(simpleDateFormat.format(new Date(item.pub_time)));
        btnDelete.setText("删除");
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDialog.getInstance().showChooseDialog(context, null, "确定删除视频", new DialogCallBack() {
                    @Override
                    public void onClick(int which) {
                        if (which == Dialog.BUTTON_POSITIVE) {
                            // The delete request takes a list of ids; here the list holds only
                            // this row's video_id.
                            final List<String> list = new ArrayList<String>();
                            list.add(item.video_id);
                            RequestFactory.getInstance().getVideoEngine().requestVideoDelete(new OnRequestCallBack() {
                                @Override
                                public void onFailure(int errCode, String errMsg) {
                                    ToastUtils.showShortToast(context, "网络错误");
                                }

                                @Override
                                public void onSuccess(int requestCode, String resultCode, Object obj) {
                                    // The engine's result is cast to MapEntity; isSuccess decides
                                    // between removing the row and showing the server's msg.
                                    MapEntity cachedEntity = (MapEntity) obj;
                                    if (cachedEntity.isSuccess()) {
                                        // Removal goes by the bound item rather than by position,
                                        // so the right entry is removed even if positions shifted
                                        // while the request was pending.
                                        items.remove(item);
                                        notifyDataSetChanged();
                                        ToastUtils.showShortToast(context, "删除成功");
                                    } else {
                                        ToastUtils.showShortToast(context, cachedEntity.msg);
                                    }
                                }
                            }, list);
                        }

                    }
                });
            }
        });
    }
}
