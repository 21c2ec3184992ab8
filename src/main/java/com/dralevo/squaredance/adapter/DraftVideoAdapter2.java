/*
 * Shows at most the first two video drafts kept through DraftVideoDao, each with a local
 * thumbnail, a title, a capture time, and delete and release actions. Context, items and inflater
 * are inherited from GenericListAdapter. Release passes the whole draft to ReleaseVideoActivity
 * under the "draftVideo" extra. Delete asks for confirmation, deletes the record by id, drops it
 * from the list on success and then has the host activity reload its drafts. The context must be a
 * MyDanceTeamCoachVersionActivity, because both the constructor and the delete path cast it.
 */
package com.dralevo.squaredance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.MyDanceTeamCoachVersionActivity;
import com.dralevo.squaredance.activity.ReleaseVideoActivity;
import com.dralevo.squaredance.db.DraftVideoDao;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.DraftVideo;
import com.dralevo.squaredance.listener.BooleanCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 教练版-视频草稿
 */
public class DraftVideoAdapter2 extends GenericListAdapter<DraftVideo> {

    /**
     * Formats a draft's longtime as date plus hours, minutes and seconds in the device's default
     * locale. One instance is reused for every row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public DraftVideoAdapter2(Context context, List<DraftVideo> items) {
        super(context, items);
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Casts context to Activity to read the screen width, so any other Context type throws
        // ClassCastException here.
        int width = DeviceUtils.getActivityScreenWidth((Activity) context);
        itemLayoutParams.width = width / 2;
        // Integer division runs before the multiply, so a width of 1080 gives 1080 / 32 = 33, then
        // 33 * 9 = 297.
        itemLayoutParams.height = width / 32 * 9;
    }

    @Override
    public int getCount() {
        // Caps the list at two rows: lists of 0, 1 or 2 drafts show in full, while a list of 5
        // still shows only the first two.
        return items.size() <= 2 ? items.size() : 2;
    }

    @Override
    public View createItemView(int position) {
        // Inflating with a null parent means the layout's root layout_* attributes are not
        // applied.
        return inflater.inflate(R.layout.item_teaminfo_draft_video, null);
    }

    @Override
    public void bindView(View convertView, final DraftVideo draft, int position) {
        ImageView ivVideoPic = ViewCache.findViewCached(convertView, R.id.iv_video); //视频图片
        TextView tvVideoTitle = ViewCache.findViewCached(convertView, R.id.tv_title); //视频标题
        TextView tvVideoTime = ViewCache.findViewCached(convertView, R.id.tv_time); //视频拍摄日期

        // Both listeners capture this row's draft and are set again on every bind, so a recycled
        // view always acts on the draft it currently shows.
        ViewCache.findViewCached(convertView, R.id.tv_draft_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDraft(draft);
            }
        });

        ViewCache.findViewCached(convertView, R.id.tv_draft_release).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draft goes through putExtra, so DraftVideo must be a type Intent extras
                // accept, such as Serializable or Parcelable.
                context.startActivity(new Intent(context, ReleaseVideoActivity.class).putExtra("draftVideo", draft));
            }
        });

        tvVideoTitle.setText(draft.video_name);
        // Date reads longtime as milliseconds since the epoch.
        tvVideoTime.setText(dateFormat.format(new Date(draft.longtime)));
        ImageLoader.loadDefault(context, "file://" + draft.image_path, ivVideoPic);
    }

    private void deleteDraft(final DraftVideo draft) {
        DialogFactory.getInstance()
                .showTwoButtonDialog(context,
                        "确认删除",
                        "是否删除该视频",
                        "取消",
                        "确认",
                        new DialogClickListener() {
                            @Override
                            public void onClick(int button) {
                                // Only the positive button ("确认") deletes; "取消" or dismissing the
                                // dialog does nothing.
                                if (DialogInterface.BUTTON_POSITIVE == button) {
                                    DraftVideoDao draftVideoDao = new DraftVideoDao();
                                    draftVideoDao.deleteById(draft.id, new BooleanCallback() {
                                        @Override
                                        public void onResult(boolean result) {
                                            // On success the draft is removed from the list by
                                            // equals. Either way the callback ends by calling
                                            // loadDraftVideos on the context cast to
                                            // MyDanceTeamCoachVersionActivity.
                                            if (result) {
                                                items.remove(draft);
                                                ToastUtils.showShortToast(context, "视频删除成功");
                                            } else {
                                                ToastUtils.showShortToast(context, "视频删除失败");
                                            }
                                            ((MyDanceTeamCoachVersionActivity) context).loadDraftVideos();
                                        }
                                    });
                                }
                            }
                        });
    }
}
