/*
 * Lists at most two of a group's published videos, each with a thumbnail, title, publish time and
 * a delete button. Delete first asks for confirmation, then sends the video's id to the secondary
 * API provider's deleteVideos. Only a successful response removes the item and refreshes the list.
 * A network failure shows a fixed toast, and a server-side rejection shows the server's own
 * message. The constructor casts context to Activity to read the screen width.
 */
package com.dralevo.squaredance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.GroupDetailEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的视频列表
 */
public class GroupVideoEditAdapter extends GenericListAdapter<GroupDetailEntity.GroupVideoItem> {

    /**
     * Fixed to Locale.CHINA, so the output does not change with the device locale; pub_time is
     * read as epoch milliseconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Filled in the constructor to half the screen width and a 9:16-style height.
     */
    private LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    public GroupVideoEditAdapter(Context context, List<GroupDetailEntity.GroupVideoItem> items) {
        super(context, items);
        // Requires an Activity context; any other Context type throws ClassCastException.
        int width = DeviceUtils.getActivityScreenWidth((Activity) context);
        itemLayoutParams.width = width / 2;
        // Truncation happens before the multiply: a width of 720 gives 360 wide, and 720 / 32 =
        // 22, then 22 * 9 = 198 high.
        itemLayoutParams.height = width / 32 * 9;
    }

    @Override
    public int getCount() {
        // Shows two rows at most, however many videos the list holds.
        return items.size() <= 2 ? items.size() : 2;
    }

    @Override
    public View createItemView(int position) {
        // Inflated with no parent, so the root's layout_* attributes are ignored.
        return inflater.inflate(R.layout.item_upload_video, null);
    }

    @Override
    public void bindView(View convertView, final GroupDetailEntity.GroupVideoItem video, int position) {

        ImageView ivPic = ViewCache.findViewCached(convertView, R.id.iv_pic);

        TextView tvTitle = ViewCache.findViewCached(convertView, R.id.tv_video_title);
        TextView tvtime = ViewCache.findViewCached(convertView, R.id.tv_time);
        TextView tvEdit = ViewCache.findViewCached(convertView, R.id.tv_edit);

        // The thumbnail URL is the server's pic_path with width 360 applied by appendImageWidth.
        ImageLoader.loadDefault(context, ImageUrlUtils.appendImageWidth(video.pic_path,360), ivPic);
        tvTitle.setText(video.video_name);
        tvtime.setText(dateFormat.format(new Date(video.pub_time)));
        // The layout's edit slot is relabelled and used here only for deleting.
        tvEdit.setText("删除");
        // The listener is set again on each bind so it captures the video this recycled row now
        // shows.
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFactory.getInstance()
                        .showConfirm(context, null, "确定删除视频", new DialogClickListener() {
                            @Override
                            public void onClick(int button) {
                                if (button == DialogInterface.BUTTON_POSITIVE) {
                                    // deleteVideos takes a list of ids; here it holds only this
                                    // one.
                                    List<String> videoIds = new ArrayList<>();
                                    videoIds.add(video.video_id);
                                    ApiManager.getInstance().getSecondaryProvider().deleteVideos(new ResultCallback() {
                                        @Override
                                        public void onFailure(int code, String message) {
                                            // Every failure code shows the same toast, and the
                                            // list is left unchanged.
                                            ToastUtils.showShortToast(context, "网络错误");
                                        }

                                        @Override
                                        public void onSuccess(int code, String message, Object result) {
                                            // The result is assumed to be a MapEntity, and
                                            // isSuccess decides between removing the item and
                                            // showing msg.
                                            MapEntity responseData = (MapEntity) result;
                                            if (responseData.isSuccess()) {
                                                // After removal getCount caps again, so with three
                                                // videos deleting a shown one brings the former
                                                // third into view.
                                                items.remove(video);
                                                notifyDataSetChanged();
                                                ToastUtils.showShortToast(context, "删除成功");
                                            } else {
                                                ToastUtils.showShortToast(context, responseData.msg);
                                            }
                                        }
                                    }, videoIds);
                                }
                            }
                        });
            }
        });
    }
}
