/*
 * Shows at most the first two draft videos of a list as rows with a cover, name and save time,
 * each with delete and release actions. bindView fills the row and attaches the listeners. Delete
 * goes through a confirm dialog to DraftDao; its callback drops the draft from the items and asks
 * the hosting activity to reload its drafts. Release hands the draft to ReleaseVideoActivity. The
 * context is cast twice, so it must be an Activity, and for delete a
 * MyDanceTeamCoachVersionActivity.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.MyDanceTeamCoachVersionActivity;
import com.dralevo.squaredance.activity.ReleaseVideoActivity;
import com.dralevo.squaredance.dao.DraftDao;
import com.dralevo.squaredance.dialog.DialogCallBack;
import com.dralevo.squaredance.dialog.IDialog;
import com.dralevo.squaredance.entity.DraftVideo;
import com.dralevo.squaredance.listener.OnDaoListener;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ViewCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的舞队里面广场舞的adapter
 */
public class TeamVideoCoachVersionAdapter2 extends GenericListAdapter<DraftVideo> {
    /**
     * Shared by every row, this formats each draft's longtime as a local date and time in the
     * device locale.
     */
    private SimpleDateFormat format;

    public TeamVideoCoachVersionAdapter2(Context context, List<DraftVideo> mList) {
        super(context, mList);
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int width = DeviceUtils.getActivityScreenWidth((Activity) context);
        params.width = width / 2;
        params.height = width / 32 * 9;
    }

    @Override
    public int getCount() {
        // Caps the row count at two: a list of five drafts shows two rows, a list of one shows
        // one, and an empty list shows none.
        return items.size() <= 2 ? items.size() : 2;
    }

    @Override
    public View createItemView(int position) {
        return inflater.inflate(R.layout.item_team_video_coach2, null);
    }

    @Override
    public void bindView(View contentView, final DraftVideo video, int position) {
        ImageView imageView = ViewCache.findViewCached(contentView, R.id.item_team_video_coach_iv_more);
        TextView videoName = ViewCache.findViewCached(contentView, R.id.item_team_video_coach_tv_video_name);
        TextView date = ViewCache.findViewCached(contentView, R.id.tv_date);
        TextView tvDelete = ViewCache.findViewCached(contentView, R.id.item_draft_video_manager_tv_delete);
        TextView tvRelease = ViewCache.findViewCached(contentView, R.id.item_draft_video_manager_tv_release);

        // Listeners are reset on every bind, so a reused row view always acts on the draft it
        // currently shows.
        tvDelete.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showDeleteDialog(video);
            }
        });

        tvRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draft object itself is put in the intent under the key draftVideo for the
                // release screen.
                context.startActivity(new Intent(context, ReleaseVideoActivity.class).putExtra("draftVideo", video));
            }
        });

        videoName.setText(video.video_name);
        // longtime is read as milliseconds since the epoch, as the Date constructor expects.
        date.setText(format.format(new Date(video.longtime)));
        ImageLoader.getInstance().displayImage("file://" + video.image_path, imageView, MyApplication.getInstance().getImageOptions());
    }

    /**
     * 显示删除对话框
     */
     final void showDeleteDialog(final DraftVideo video) {
        IDialog.getInstance().showChooseDialog(context, "确认删除", "是否删除该视频", "取消", "确认", new DialogCallBack() {
            @Override
            public void onClick(int which) {
                // Only the positive confirm button deletes; cancelling does nothing.
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    new DraftDao().deleteDraft(video.id, new OnDaoListener() {
                        @Override
                        public void onCallback(boolean isSuccess) {
                            if (isSuccess) {
                                // The draft is removed by object match only when the database
                                // delete succeeded. No notifyDataSetChanged is called here, and
                                // the activity reload below runs after success and failure alike.
                                items.remove(video);
                                ToastUtils.showShortToast(context, "视频删除成功");
                            } else {
                                ToastUtils.showShortToast(context, "视频删除失败");
                            }
                            ((MyDanceTeamCoachVersionActivity)context).loadDraftVideos();
                        }
                    });
                }
            }
        });
    }
}
