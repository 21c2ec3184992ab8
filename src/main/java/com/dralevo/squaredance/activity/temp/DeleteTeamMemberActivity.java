/*
 * Lets a team leader page through the team's members, filter them locally by nickname, tick
 * several and remove them from the team after a confirmation. Members load pageSize at a time
 * through getGroupMembers: the first call passes null as the cursor, and later calls pass the last
 * loaded member's user_id. onSuccess (code 2001) appends each page to members after dropping the
 * leader, and turns paging off once a page comes back short. The adapter shows either members or a
 * filtered list built from the same item objects, so tick marks stored on the items survive
 * filtering. Deletion uses its own DeleteMemberCallback, which prunes the deleted ids locally,
 * while Handler messages only end the pull-to-refresh animation.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.pulltorefresh.PullToRefreshBase;
import com.dralevo.pulltorefresh.PullToRefreshListView;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.TeamMemberAdapter3;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.SeeTeamMemberEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DeleteTeamMemberActivity extends ToolBarBaseActivity implements Handler.Callback, View.OnClickListener {
    private PullToRefreshListView memberListView;
    private TeamMemberAdapter3 memberAdapter;
    private View submitButton;
    /**
     * The handler is created with this activity as its callback, so each posted message lands in
     * handleMessage, which only completes the refresh animation.
     */
    private Handler handler = new Handler(this);
    private EditText searchEdit;
    private LinearLayout emptyLayout;
    /**
     * Holds every member loaded so far, leader excluded; the adapter may be showing a filtered
     * subset of it instead.
     */
    public List<SeeTeamMemberEntity.SeeTeamMemberItem> members = new ArrayList<>();
    /**
     * Sent to the server as the page size, and also the threshold below which a page counts as the
     * last one.
     */
    private int pageSize = 8;//每页条目
    /**
     * A value of 1 makes the next successful page replace members instead of appending to it; it
     * is incremented after each page.
     */
    private int pageIndex = 1;//当前页
    private String keyword;//搜索关键字
    private String groupId;//组ID
    /**
     * The leader's user_id, which is dropped from every page; it must be present because equals is
     * called on it in onSuccess.
     */
    private String groupCreator;//组长Id
    private ProgressBar loadingBar;
    private TextView emptyText;
    private ImageView emptyImage;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_delete_team_member);
        toolBar.setHeaderTitlesSimple(getString(R.string.title_left), getString(R.string.delete_member), null);
        initBackButton();
        memberListView = (PullToRefreshListView) findView(R.id.pullToRefreshListView);
        submitButton = findView(R.id.btn_submit);
        emptyLayout = (LinearLayout) findView(R.id.rl_no_result);
        // The empty view stays hidden until a reply or a search shows that there is nothing to
        // list.
        emptyLayout.setVisibility(View.GONE);
        searchEdit = (EditText) findView(R.id.et_search);
        //loading图
        loadingBar = (ProgressBar) findView(R.id.imageProgress);
        emptyText = (TextView) findView(R.id.tv_empty_desc);
        emptyImage = (ImageView) findView(R.id.iv_empty);


    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        //组ID
        groupId = intent.getStringExtra("group_id");
        //领队Id
        groupCreator = intent.getStringExtra("group_creater");


        memberAdapter = new TeamMemberAdapter3(this, members);
        memberListView.setAdapter(memberAdapter);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tick state is stored on the item itself, so a tick made while a filter is
                // active is still set when the full list is shown again.
                SeeTeamMemberEntity.SeeTeamMemberItem member = memberAdapter.getMember(position - 1);//减1是因为，listView head占了一行顶上去了
                member.isCheck = !member.isCheck;
                memberAdapter.notifyDataSetChanged();
            }
        });

        //展示圈图
        loadingBar.setVisibility(View.VISIBLE);

        /**刚进来，从第一页=1开始加载*/
        pageIndex = 1;

        //群成员
        ApiManager.getInstance().getC2Api().getGroupMembers(this, groupId, "" + pageSize, UserPrefs.getInstance().getUserInfo().getUserId(), null);
        // The request just above passes null where loadMoreMembers passes the last member's id,
        // which fetches the first page; its reply comes back under code 2001.
        Logger.d("DeleteTeamMemberActivity", "走了 initData");
    }

    @Override
    protected void initListener() {
        submitButton.setOnClickListener(this);
        // Only pulling from the end is enabled, and that drives onPullUpToRefresh; the pull-down
        // handler just resets pageIndex and sends no request.
        memberListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        memberListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                /**下拉刷新*/
                //刷新都从第一页开始=1
                pageIndex = 1;

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                /**上拉加载更多*/
                loadMoreMembers();
            }
        });
        //进入搜索逻辑模式
        setupSearch();
    }


    /**
     * 加载更多
     */
    private void loadMoreMembers() {
        // The spinner stays visible until onSuccess or onFailure hides it.
        loadingBar.setVisibility(View.VISIBLE);

        // The cursor is the user_id of the last loaded member, so at least one member must be
        // loaded; with none, the refresh is simply ended.
        if (members.size() >= 1)

        {
            //最后一个条目的user_id
            String user_id = members.get(members.size() - 1).user_id;

            //群成员
            ApiManager.getInstance().getC2Api().getGroupMembers(this, groupId, "" + pageSize, UserPrefs.getInstance().getUserInfo().getUserId(), user_id);
            Logger.d("DeleteTeamMemberActivity", "走了requestDatas 上拉");
        } else {
            loadingBar.setVisibility(View.GONE);
            // Ending the refresh goes through the handler instead of calling onRefreshComplete
            // directly.
            handler.sendEmptyMessage(0);//停止刷新
        }

    }


    /**
     * 监听搜索框输入，每次变化都在本地过滤成员
     */
    private void setupSearch() {
        // Every text change, including clearing the box, stores the text as keyword and runs
        // searchMembers.
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //赋值关键字
                keyword = s.toString();
                if (s.length() >= 0) {
                    //关键字
                    searchMembers();


                }

            }
        });
    }


    /**
     * 按昵称在本地过滤成员，无关键字时显示全部
     */
    private void searchMembers() {
        Logger.d("DeleteTeamMemberActivity", "searchDatas()");

        //有无关键字，
        if (!TextUtils.isEmpty(keyword)) {
            // Filtering runs only once members have been loaded; before that, typing changes
            // nothing on screen.
            if (members != null && members.size() > 0) {
                //本地过滤出来的数据
                List<SeeTeamMemberEntity.SeeTeamMemberItem> temp = new ArrayList<>();

                // The match is a case-sensitive substring test on nick_name, and members with an
                // empty nickname never match; for example, "li" matches "Xiaoli" but not "Li".
                for (int i = 0; i < members.size(); i++) {//遍历用户名
                    if (!TextUtils.isEmpty(members.get(i).nick_name) && members.get(i).nick_name.contains(keyword)) {//包含关键字
                        temp.add(members.get(i));//添加到集合中

                    }
                }
                if (temp.size() > 0) {//有结果
                    emptyLayout.setVisibility(View.GONE);//隐藏空数据图
                } else {//无结果
                    ToastUtils.showShortToast(DeleteTeamMemberActivity.this, "暂无结果");//吐司提示
                    emptyLayout.setVisibility(View.VISIBLE);//无数据显示图
                }
                // The adapter gets a new list holding the same item objects as members, together
                // with the keyword.
                memberAdapter.setKeyword(keyword);
                memberAdapter.setMembers(temp);
            }
        } else { //无关键字，显示全部
            // An empty keyword hands the adapter members itself again, so pages appended later
            // show up once more.
            memberAdapter.setKeyword(keyword);
            memberAdapter.setMembers(members);
            emptyLayout.setVisibility(View.GONE);//隐藏空数据图
            handler.sendEmptyMessage(0);//停止刷新
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit://删除所选成员
                // Ticked items are collected from the list the adapter returns, not from the
                // members field, which this local variable shadows.
                List<SeeTeamMemberEntity.SeeTeamMemberItem> members = memberAdapter.getMembers();
                final List<String> selectIds = new ArrayList<>();
                for (int i = 0; i < members.size(); i++) {
                    SeeTeamMemberEntity.SeeTeamMemberItem item = members.get(i);
                    if (item.isCheck) {
                        selectIds.add(item.user_id);
                    }
                }

                // With nothing ticked, only a hint is shown and no dialog or request follows.
                if (selectIds.size() == 0) {
                    ToastUtils.showShortToast(this, R.string.no_choose);
                    return;
                } else {//网络删除

                    // The request is sent only after the user confirms; selectIds is final so that
                    // the listener can capture it.
                    ToastUtils.showConfirmDialog(this, getString(R.string.sure_delete_member), new ToastUtils.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            //回调对象
                            DeleteMemberCallback callback = new DeleteMemberCallback(selectIds);

                            //网路请求
                            ApiManager.getInstance().getC2Api().removeMembers(callback, UserPrefs.getInstance().getUserInfo().getUserId(), groupId, selectIds);


                        }
                    });
                }
                break;
            default:
                break;

        }

    }

    @Override
    public void onSuccess(int what, String result, Object object) {
        super.onSuccess(what, result, object);
        Logger.d("DeleteTeamMemberActivity", "查看舞队成员=Del=>" + result);
        // The spinner and the pull animation are stopped for every reply before the code is
        // checked.
        loadingBar.setVisibility(View.GONE);
        memberListView.onRefreshComplete();//停止刷新
        switch (what) {
            case 2001://群成员列表
                SeeTeamMemberEntity maemberAllEntity = (SeeTeamMemberEntity) object;

                if (maemberAllEntity.isSuccess()) {
                    List<SeeTeamMemberEntity.SeeTeamMemberItem> datas = maemberAllEntity.res_data.list;

                    // An empty page returns early: members, pageIndex and the refresh mode all
                    // stay unchanged, so pulling up stays enabled.
                    if (datas.isEmpty() || datas.size() == 0) {
                        loadingBar.setVisibility(View.GONE);
                        ToastUtils.showShortToast(DeleteTeamMemberActivity.this, R.string.no_data);
                        return;
                    }
                    int pageCount = datas.size();
                    for (int i = 0; i < datas.size(); i++) {
                        String userId = datas.get(i).user_id;

                        // Any entry whose user_id equals the leader's id is removed from the page
                        // before it is merged.
                        if (groupCreator.equals(userId)) {
                            //如果数据里面有领队，就删除
                            Logger.d("DeleteTeamMemberActivity", "group_creater=>" + groupCreator + "\n" + "+user_id=>" + userId);
                            datas.remove(i);
                        }
                    }

                    // Only the first page clears what was loaded before; every later page is
                    // appended.
                    if (pageIndex == 1) {//下拉刷新
                        members.clear();

                    }

                    pageIndex++;//每页刷新+1
                    members.addAll(datas);
                    Logger.d("DeleteTeamMemberActivity", "datas.size()===>" + members.size());
                    // If the team has no members besides the leader, the empty view is shown and
                    // submitting is disabled.
                    if (members.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);//显示空图
                        emptyImage.setImageResource(R.mipmap.icon_empty);
                        emptyText.setText("没有成员");

                        submitButton.setEnabled(false);//按钮不可用
                    } else {
                        emptyLayout.setVisibility(View.GONE);//隐藏空图
                        submitButton.setEnabled(true);//按钮可用
                    }
                    // Checks the size of the page as returned, before the leader is dropped, so a
                    // full page that contains the leader keeps paging on.
                    if (pageCount < pageSize) {//数据不够一页时，不去刷新
                        // Nothing in this class sets the mode back, so paging stays off for the
                        // rest of this screen.
                        memberListView.setMode(PullToRefreshBase.Mode.DISABLED);//设置刷新禁用
                    }

                    // The adapter is notified even while it shows a filtered list, in which case
                    // new members stay hidden until the keyword is cleared.
                    memberAdapter.notifyDataSetChanged();//吧数据集合交给适配器
                } else {
                    /**服务器没有请求到数据*/
                    if (members.size() == 0) {//没数据
                        // A server error is shown only when nothing has been loaded yet; otherwise
                        // the members already on screen stay there.
                        loadingBar.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);//显示空图
                        emptyText.setText(R.string.net_error);
                        ToastUtils.showLongToast(DeleteTeamMemberActivity.this, maemberAllEntity.msg);
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int what, String errString) {
        super.onFailure(what, errString);
        loadingBar.setVisibility(View.GONE);
        // A failed request also stops both loading indicators before the network error toast is
        // shown.
        memberListView.onRefreshComplete();//停止刷新
        ToastUtils.showLongToast(DeleteTeamMemberActivity.this, R.string.network_error);
    }

    @Override
    public boolean handleMessage(Message msg) {
        //停止刷新
        memberListView.onRefreshComplete();
        // Returning false lets the Handler run its own handleMessage after this one.
        return false;
    }

    /**
     * Holds the ids that were sent so that the same members can be removed locally once the server
     * confirms the deletion.
     */
    class DeleteMemberCallback implements ResultCallback {

        List<String> userIds;

        public DeleteMemberCallback(List<String> userIds) {
            this.userIds = userIds;
        }

        @Override
        public void onFailure(int what, String errString) {
            dismissProgressDialog();
            ToastUtils.showLongToast(DeleteTeamMemberActivity.this, R.string.network_error);
        }

        @Override
        public void onSuccess(int what, String result, Object object) {
            // A null result is dropped without any message to the user.
            if (object != null) {
                MapEntity mapEntity = (MapEntity) object;
                if (mapEntity.isSuccess()) {
                    // 删除集合中数据，从后面开始删除
                    for (int i = members.size() - 1; i >= 0; i--) {
                        // Walking from the end means removing an item never moves one that is
                        // still unvisited; for example, deleting b and c from [a, b, c] removes c
                        // at index 2, then b at index 1, and keeps a.
                        SeeTeamMemberEntity.SeeTeamMemberItem item = members.get(i);
                        //删除
                        for (String keyId : userIds) {
                            if (keyId.equals(item.user_id)) {
                                // The item is taken out of both the adapter's list and members, so
                                // the filtered view and the full list both drop it.
                                memberAdapter.getMembers().remove(item);
                                members.remove(item);//同时从members里删除该成员
                                break;
                            }

                        }
                    }

                    // The adapter is notified only once, after all matching items have been
                    // removed.
                    memberAdapter.notifyDataSetChanged();//通知更新
                    ToastUtils.showShortToast(DeleteTeamMemberActivity.this, "删除成功");
                } else {
                    dismissProgressDialog();
                    // When the server refuses the deletion, its msg is shown and the list is not
                    // changed.
                    ToastUtils.showLongToast(DeleteTeamMemberActivity.this, mapEntity.msg);

                }
            }
        }
    }


}
