/*
 * Shows a vertical list of dance-team video groups for the user id passed in the fragment
 * arguments, and opens other screens when rows are tapped. createView inflates the layout and
 * hides the empty view and the spinner. initData builds the adapter over the shared videos list
 * and starts loading, and initListener wires the adapter's clicks to activities. loadVideos shows
 * the spinner and sends the request with this fragment as the callback, so the reply arrives in
 * onSuccess or onFailure, which fill videos or show the empty view.
 */
package com.dralevo.squaredance.circle;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.BaseFragment;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.MyDanceTeamActivity;
import com.dralevo.squaredance.activity.VideoGroupListActivity;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.adapter.DjDanceTeamVideoAdapter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.contract.BaseView;
import com.dralevo.squaredance.entity.DjGroupVideoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 舞队视频列表
 */
public class DanceTeamVideoFragment extends BaseFragment {


    private RecyclerView recyclerView;
    private View emptyView;
    private TextView emptyDesc;
    private ImageView emptyImage;
    private ProgressBar progressBar;

    private DjDanceTeamVideoAdapter adapter;
    /**
     * The adapter gets this same list instance in initData; rows are added to it in place and the
     * adapter is then notified, so the list must not be replaced.
     */
    private List<DjGroupVideoEntity.GroupVideoItem> videos;
    /**
     * Set again on each head click from the tapped group's creator, then passed on to the team
     * screen.
     */
    private boolean isCoach;

    @Override
    protected BaseView createModule() {
        return null;
    }

    @Override
    protected View createView() {
        View view = inflater.inflate(R.layout.fragment_djdanceteamvideo_main, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        emptyView = view.findViewById(R.id.djdvideo_empty);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        view.findViewById(R.id.re_line).setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        emptyDesc = (TextView) emptyView.findViewById(R.id.tv_empty_desc);
        emptyImage = (ImageView) emptyView.findViewById(R.id.iv_empty);
        return view;
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(callback, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        videos = new ArrayList<>();
        adapter = new DjDanceTeamVideoAdapter(callback, videos);
        recyclerView.setAdapter(adapter);
        // Without arguments or without a "user_id" entry nothing is requested, so the list stays
        // empty and the empty view stays hidden.
        if (getArguments() != null) {
            String userId = getArguments().getString("user_id");
            if (userId != null) {
                loadVideos(userId);
            }
        }
    }

    @Override
    protected void initListener() {
        // Relies on initData having already created adapter; before that this call would throw a
        // NullPointerException.
        adapter.setListener(new DjDanceTeamVideoAdapter.GroupVideoListener() {
            @Override
            public void onMoreClick(String itemId) {
                callback.startActivity(new Intent(callback, VideoGroupListActivity.class).putExtra("group_id", itemId));
            }

            @Override
            public void onHeadClick(String groupId, String imGroupId, String creatorId) {
                // True only when the group's creator id equals the logged-in user's id; for
                // example, creator "42" and current user "42" open the team screen as coach.
                isCoach = creatorId.equals(UserPrefs.getInstance().getUserInfo().getUserId());
                Intent intent = new Intent(callback, MyDanceTeamActivity.class);
                intent.putExtra("group_id", groupId);
                intent.putExtra("im_group_id", imGroupId);
                intent.putExtra("isCoach", isCoach);
                intent.putExtra("group_creater", creatorId);
                callback.startActivity(intent);
            }

            @Override
            public void onVideoClick(String videoId) {
                callback.startActivity(new Intent(callback, VideoPlayerActivity.class).putExtra("video_id", videoId));
            }
        });
    }

    public void loadVideos(String userId) {
        // The spinner is hidden again in onFailure, or in onSuccess for flag 2023.
        progressBar.setVisibility(View.VISIBLE);
        ApiManager.getInstance().getKApi().requestGroupVideos(this, userId);
    }

    @Override
    public void onFailure(int flag, String desc) {
        progressBar.setVisibility(View.GONE);
        // Only flag 2019 changes the view; for other failure flags the spinner is just hidden.
        switch (flag) {
            case 2019:
                // The network-error empty view appears only when nothing has been loaded yet, so a
                // list already on screen stays visible.
                if (videos.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_empty);
                    emptyDesc.setText(R.string.net_error);
                }
                break;
        }
    }

    @Override
    public void onSuccess(int flag, String desc, Object object) {
        // Only flag 2023 is handled; for any other flag the spinner stays visible.
        switch (flag) {
            case 2023:
                progressBar.setVisibility(View.GONE);
                DjGroupVideoEntity djGroupVideoEntity = (DjGroupVideoEntity) object;
                if (djGroupVideoEntity.isSuccess()) {
                    DjGroupVideoEntity.GroupVideoDate groupVideoDate = djGroupVideoEntity.res_data;
                    // Groups with an empty video_list are skipped, so a reply of three groups in
                    // which one has no videos adds two rows.
                    if (groupVideoDate.list != null && groupVideoDate.list.size() > 0) {
                        for (DjGroupVideoEntity.GroupVideoItem item : groupVideoDate.list) {
                            if (item.video_list.size() > 0) {
                                videos.add(item);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Also reached when the reply list is null or empty, or when every group was
                    // filtered out.
                    if (videos.size() <= 0) {
                        showEmptyView();
                    }
                }
                break;
        }
    }

    // 显示空视图
    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        emptyDesc.setText("还没有舞队视频");
        emptyImage.setImageResource(R.mipmap.icon_empty);
    }

}
