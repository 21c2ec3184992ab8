/*
 * Shows a vertical list of a user's dance-team groups that have at least one video, fetched by
 * loadTeams and appended when the request answers through onSuccess or onFailure. initViews
 * creates teamList and the adapter over it, and initAdapter and initListeners then use that
 * adapter and the loading bar, so initViews has to run first. Clicks reported by the adapter open
 * the group video list, the team screen or the video player, each receiving ids as Intent extras.
 * The shared empty view is revealed on a failure while nothing is listed, or when a successful
 * response leaves the list empty.
 */
package com.dralevo.squaredance.circle2;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.MyDanceTeamActivity;
import com.dralevo.squaredance.activity.VideoGroupListActivity;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.adapter.DjDanceTeamVideoAdapter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.DjGroupVideoEntity;
import com.dralevo.squaredance.entity.DjInformationEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DanceTeamVideoPage extends BaseListPage implements ResultCallback {
    private DjDanceTeamVideoAdapter adapter;
    private List<DjGroupVideoEntity.GroupVideoItem> teamList;

    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyDescText;
    private TextView retryText;
    private ProgressBar loadingBar;
    public View divider;
    private boolean isCoach;

    public DanceTeamVideoPage(Context context) {
        super(context);
    }

    @Override
    protected void initViews(RecyclerView recyclerView, LinearLayout emptyView, ProgressBar progressBar,View divider) {
        // The adapter is built over teamList, and onSuccess adds to that same list before calling
        // notifyDataSetChanged.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        teamList = new ArrayList<>();
        adapter = new DjDanceTeamVideoAdapter(context, teamList);
        recyclerView.setAdapter(adapter);
        this.emptyView = emptyView;
        emptyDescText = (TextView) this.emptyView.findViewById(R.id.tv_empty_desc);
        emptyImage = (ImageView) this.emptyView.findViewById(R.id.iv_empty);
        retryText = (TextView)this.emptyView.findViewById(R.id.tv_retry);
        // Kept hidden until onFailure or showEmpty reveals it.
        emptyView.setVisibility(View.GONE);
        loadingBar = progressBar;
        this.divider = divider;
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        // The spinner stays visible until onSuccess handles code 2023 or onFailure runs, and both
        // of those hide it.
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        adapter.setListener(new DjDanceTeamVideoAdapter.GroupVideoListener() {
            @Override
            public void onMoreClick(String group_id) {
                context.startActivity(new Intent(context, VideoGroupListActivity.class).putExtra("group_id", group_id));
            }

            @Override
            public void onHeadClick(String group_id, String im_group_id, String group_creater) {
                // isCoach is true only when the group creator id equals the logged-in user's id,
                // and it is passed to the team screen along with the ids.
                isCoach = group_creater.equals(UserPrefs.getInstance().getUserInfo().getUserId());
                Intent intent = new Intent(context, MyDanceTeamActivity.class);
                intent.putExtra("group_id", group_id);
                intent.putExtra("im_group_id", im_group_id);
                intent.putExtra("isCoach", isCoach);
                intent.putExtra("group_creater", group_creater);
                context.startActivity(intent);
                
            }

            @Override
            public void onVideoClick(String video_id) {
                context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("video_id", video_id));
            }
        });
    }

    /**
     * Nothing here clears teamList, so each call appends its qualifying groups after those already
     * shown.
     */
    public void loadTeams(DjInformationEntity.DjUserDate user) {
        ApiManager.getInstance().getDjApi().requestGroupVideos(this, user.lord_id);
    }

    @Override
    public void onFailure(int code, String error) {
        // Every failure hides the spinner, but only code 2019 with an empty list shows the
        // network-error empty view; earlier rows stay on screen otherwise.
        loadingBar.setVisibility(View.GONE);
        switch (code) {
            case 2019:
                if (teamList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_empty);
                    emptyDescText.setText(R.string.net_error);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int code, String result, Object data) {
        switch (code) {
            case 2023:
                loadingBar.setVisibility(View.GONE);
                Logger.d("DjDanceTeamVideoPage", "--date==result" + result);
                DjGroupVideoEntity record = (DjGroupVideoEntity) data;
                if (record.isSuccess()) {
                    DjGroupVideoEntity.GroupVideoDate date = record.res_data;
                    // Only groups whose video_list is non-empty are added; for example, a response
                    // of three groups where one has no videos adds two rows.
                    if (date.list != null && date.list.size() > 0) {
                        for (DjGroupVideoEntity.GroupVideoItem item : date.list) {
                            if (item.video_list.size() > 0) {
                                teamList.add(item);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // A successful response with no qualifying group shows the empty message,
                    // while an unsuccessful record only leaves the spinner hidden.
                    if (teamList.size() <= 0) {
                        showEmpty();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the shared empty view with the "no dance videos" text and image.
     */
    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        emptyDescText.setText(R.string.dj_dance_empty);
        emptyImage.setImageResource(R.mipmap.icon_empty);
    }
}
