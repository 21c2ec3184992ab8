/*
 * Shows the logged-in user's dance-team videos grouped by team, requested with the user's id, in a
 * list that the adapter wraps. Only groups that contain at least one video are added. If none
 * remain, or the request fails with nothing shown, an empty view takes the list's place with a
 * matching image and text. Adapter callbacks open the team's full video list, the team page, or a
 * single video player.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.DjGroupVideoAdapter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.DjGroupVideoEntity;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 舞队视频
 */
public class DanceVideoListActivity extends ToolBarBaseActivity implements View.OnClickListener {
    /**
     * Shared with the adapter and only appended to, so groups appear in response order.
     */
    private List<DjGroupVideoEntity.GroupVideoItem> videoGroups;
    private ListView listView;
    private DjGroupVideoAdapter adapter;
    /**
     * Recomputed on each header tap and passed on to the team page.
     */
    private boolean isCoach;
    private ProgressBar progressBar;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyDescText;
    private TextView retryText;

    @Override
    protected void initView() {
        setContentView(R.layout.hot_dance_music_act);
        toolBar.setHeaderTitlesSimple("返回", "舞队视频", null);
        listView = (ListView) findView(R.id.listView);
        progressBar = (ProgressBar) findView(R.id.imageProgress);
        emptyView = (View) findView(R.id.empty_view);
        emptyImage = (ImageView) findView(R.id.iv_empty);
        emptyDescText = (TextView) findView(R.id.tv_empty_desc);
        retryText = (TextView) findView(R.id.tv_retry);
        // Hidden up front so it shows only through showEmptyView or the failure path.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        videoGroups = new ArrayList<>();
        adapter = new DjGroupVideoAdapter(DanceVideoListActivity.this, videoGroups);
        listView.setAdapter(adapter);
        // The spinner is hidden again in onSuccess for 2023 and in onFailure for any code.
        progressBar.setVisibility(View.VISIBLE);
        ApiManager.getInstance().getKApi().requestGroupVideos(this, UserPrefs.getInstance().getUserInfo().getUserId());
    }

    @Override
    protected void initListener() {
        adapter.setListener(new DjGroupVideoAdapter.OnVideoActionListener() {
            @Override
            public void onMoreClick(String groupId) {
                Intent intent = new Intent(DanceVideoListActivity.this, VideoGroupListActivity.class);
                intent.putExtra("group_id", groupId);
                startActivity(intent);
            }

            @Override
            public void onHeadClick(String groupId, String imGroupId, String groupCreator) {
                // True when the group's creator id equals the logged-in user's id.
                isCoach = groupCreator.equals(UserPrefs.getInstance().getUserInfo().getUserId());
                Intent intent = new Intent(DanceVideoListActivity.this, MyDanceTeamActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("im_group_id", imGroupId);
                intent.putExtra("isCoach", isCoach);
                intent.putExtra("group_creater", groupCreator);
                startActivity(intent);
            }

            @Override
            public void onVideoClick(String videoId) {
                startActivity(new Intent(DanceVideoListActivity.this, VideoPlayerActivity.class).putExtra("video_id", videoId));
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess(int result, String msg, Object obj) {
        super.onSuccess(result, msg, obj);
        switch (result) {
            // group video list
            case 2023:
                progressBar.setVisibility(View.GONE);
                Logger.d("DanceVideoListActivity", "--date==result" + msg);
                DjGroupVideoEntity resp = (DjGroupVideoEntity) obj;
                if (resp.isSuccess()) {
                    DjGroupVideoEntity.GroupVideoDate data = resp.res_data;
                    if (data.list != null && data.list.size() > 0) {
                        for (DjGroupVideoEntity.GroupVideoItem group : data.list) {
                            // A group with an empty video_list is skipped so no header appears
                            // without videos; each added group refreshes the adapter at once.
                            if (group.video_list.size() > 0) {
                                videoGroups.add(group);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Also reached when the response list is null or empty, since nothing was
                    // added.
                    if (videoGroups.size() <= 0) {
                        showEmptyView();
                    }
                }
                break;
        }
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        emptyDescText.setText(R.string.my_dance_empty);
        emptyImage.setImageResource(R.mipmap.icon_empty);
    }

    @Override
    public void onFailure(int result, String msg) {
        super.onFailure(result, msg);
        // Hidden before the switch, so the spinner stops on every failure code, not just the one
        // handled below.
        progressBar.setVisibility(View.GONE);
        switch (result) {
            case 2019:
                // With nothing on screen the failure replaces the list with the error image and
                // text; if groups are already shown they stay, and a short toast reports the
                // error.
                if (videoGroups.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                    emptyDescText.setText(R.string.net_error);
                } else {
                    ToastUtils.showShortToast(this, R.string.net_error);
                }
                break;
        }
    }
}
