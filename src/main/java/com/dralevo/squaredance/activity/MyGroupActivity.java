/*
 * Lists the current user's dance groups in a grid, loaded by one request whose result comes back
 * through onSuccess or onFailure under code 3020. The groups list is handed to the adapter and
 * refilled in place on each successful response, followed by notifyDataSetChanged. Tapping a group
 * opens the upload screen if the user created it and the group video list otherwise. When the grid
 * is empty, the empty view shows either a "no group" state with the create button or a load-error
 * state without it. The create button opens a two-item dialog to create or join a group.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.activity.temp.JoinTeamActivity;
import com.dralevo.squaredance.adapter.MyGroupAdapter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.MyGroupEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyGroupActivity extends ToolBarBaseActivity {

    private GridView gridView;
    private ProgressBar progressBar;
    private LinearLayout emptyView;
    private ImageView emptyImage;
    private TextView emptyDesc;
    private TextView createGroupButton;

    private MyGroupAdapter adapter;

    /**
     * Filled only by onSuccess. The adapter receives this list in initData, so refresh it with
     * clear/addAll and not by assigning a new list.
     */
    private List<MyGroupEntity.MyGroupItem> groups = new ArrayList<>();

    @Override
    protected void initView() {

        // The theme must be set before setContentView inflates the layout, or the views will not
        // use it.
        setTheme(R.style.ActionSheetStyleiOS7);

        setContentView(R.layout.activity_my_video);
        toolBar.setHeaderTitlesSimple("返回", "我的舞队", null);

        gridView = (GridView) findView(R.id.gridView);

        emptyView = (LinearLayout) findView(R.id.empty_view);
        emptyImage = (ImageView) findView(R.id.iv_empty);
        emptyDesc = (TextView) findView(R.id.tv_empty_desc);
        createGroupButton = (TextView) findView(R.id.tv_create_group);
        progressBar = (ProgressBar) findView(R.id.imageProgress);
    }

    @Override
    protected void initData() {
        adapter = new MyGroupAdapter(this, groups);
        gridView.setAdapter(adapter);
        // The spinner stays visible until onSuccess or onFailure hides it.
        progressBar.setVisibility(View.VISIBLE);
        ApiManager.getInstance().getGroupApi().requestMyGroups(this, 1000, null, null);
    }

    @Override
    protected void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyGroupEntity.MyGroupItem item = (MyGroupEntity.MyGroupItem) adapter.getItem(position);
                // getUserId() is on the left side of the comparison, so a null group_creater makes
                // the test false and the group opens in the non-creator list screen.
                if (UserPrefs.getInstance().getUserInfo().getUserId().equals(item.group_creater)) {
                    MyGroupActivity.this.startActivity(new Intent(MyGroupActivity.this, UploadVideoActivity.class).putExtra("group_id", item.group_id));
                } else {
                    MyGroupActivity.this.startActivity(new Intent(MyGroupActivity.this, VideoGroupListActivity.class).putExtra("group_id", item.group_id));
                }
            }
        });

        createGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateOrJoinDialog();
            }
        });
    }

    /**
     * The dialog reports the tapped row index, so the cases in onClick must follow the order of
     * this list: 0 creates and 1 joins. Both cases check the network before leaving this screen.
     */
    private void showCreateOrJoinDialog() {
        List<String> list = new ArrayList<>();
        list.add("创建舞队");
        list.add("加入舞队");
        DialogFactory.getInstance().showListDialog(this, null, list, new DialogClickListener() {
            @Override
            public void onClick(int i) {
                switch (i) {
                    case 0:
                        if (!DeviceUtils.isNetworkConnected()) {
                            ToastUtils.showShortToast(MyGroupActivity.this, R.string.network_unavailable);
                        } else {
                            MyGroupActivity.this.startActivity(new Intent(MyGroupActivity.this, CreateDanceTeamActivity.class));
                        }
                        break;

                    case 1:
                        if (!DeviceUtils.isNetworkConnected()) {
                            ToastUtils.showShortToast(MyGroupActivity.this, R.string.network_unavailable);
                        } else {
                            MyGroupActivity.this.startActivity(new Intent(MyGroupActivity.this, JoinTeamActivity.class));
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onSuccess(int what, String url, Object result) {
        // Hidden for every response code, before the code is checked.
        progressBar.setVisibility(View.GONE);
        super.onSuccess(what, url, result);
        switch (what) {
            case 3020:
                MyGroupEntity entity = (MyGroupEntity) result;
                if (entity.isSuccess()) {
                    MyGroupEntity.MyGroupData res_data = entity.res_data;
                    // Clearing first makes a repeated response replace the grid's contents instead
                    // of adding to them. A null list leaves the grid empty.
                    groups.clear();
                    if (res_data.list != null) {
                        groups.addAll(res_data.list);
                    }
                    adapter.notifyDataSetChanged();

                    // An empty successful load offers the create button. The error states below
                    // hide it.
                    if (groups.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.mipmap.icon_empty);
                        emptyDesc.setText(R.string.you_no_group);
                        createGroupButton.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    // A response the server marks unsuccessful leaves the groups already shown in
                    // place, and it changes the screen only when the grid is empty.
                    if (groups.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.mipmap.icon_load_error);
                        emptyDesc.setText(R.string.net_error);
                        createGroupButton.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int what, String error) {
        progressBar.setVisibility(View.GONE);
        super.onFailure(what, error);
        switch (what) {
            case 3020:
                // An empty grid gets the error view. Otherwise the loaded groups stay visible and
                // only a toast reports the error.
                if (groups.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                    emptyDesc.setText(R.string.net_error);
                    createGroupButton.setVisibility(View.GONE);
                } else {
                    ToastUtils.showShortToast(this, getString(R.string.net_error));
                }
                break;
        }
    }
}
