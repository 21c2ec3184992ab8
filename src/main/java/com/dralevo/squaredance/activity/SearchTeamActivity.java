/*
 * Searches dance teams by name as the user types and lists them in pages of nine. Each non-empty
 * text change stores the query and requests a first page. Reaching the list bottom requests the
 * next range for the same query, and onSuccess replaces or appends to datas depending on page_no.
 * Empty and failed results show the rl_no_result placeholder with an empty or error image. Static
 * fields hold invite state shared by all instances: a team id, the invited user ids added through
 * addInvite, and a member list cleared in onCreate.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.temp.DanceTeamInfoActivity;
import com.dralevo.squaredance.adapter.DanceTeamListAdapter;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.SearchTeamEntity;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.EditTextWithDel;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜舞队 数据
 */

public class SearchTeamActivity extends BaseActivity implements OnRequestCallBack {

    private static final String TAG = "SearchTeamActivity";
    private EditTextWithDel et_search;
    private View tv_cancel;
    private List<SearchTeamEntity.SearchTeamItem> searchTeamItems = new ArrayList<>();
    /**
     * Backs the adapter. It is cleared for a first page and appended to for later pages.
     */
    private List<SearchTeamEntity.SearchTeamItem> datas = new ArrayList<>();
    private DanceTeamListAdapter adapter;
    private ListView listview;
    private ProgressBar imageProgress;
    private Intent intent;
    /**
     * A value of 1 makes the next result replace the list. The scroll listener raises it before
     * asking for more, so later results are appended.
     */
    private int page_no = 1;
    /**
     * Nine items per page: the first request passes 0 and 9.
     */
    private int page_size = 9;
    /**
     * Latest text typed in the search box, reused by the scroll listener for later pages.
     */
    private String group_name_text;
    private LinearLayout rl_no_result;
    // 以下是邀请相关
    public static String sTeamId;
    /**
     * These are static, so the lists outlive this activity and are shared by every instance.
     */
    public static List<String> invites;
    public static List<String> members;
    private ImageView iv_empty;
    private TextView tv_empty_desc;

    /**
     * 增加要邀请的人
     *
     * @param userId
     */
    public static void addInvite(String userId) {
        Logger.d("addInvite:" + userId);
        // Empty or null ids are ignored. The list is created on first use, and duplicate ids are
        // kept.
        if (!TextUtils.isEmpty(userId)) {
            if (invites == null)
                invites = new ArrayList<>();
            invites.add(userId);
        }
    }


    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // members is reset each time the screen is created, while sTeamId and invites keep their
        // earlier values.
        members = null;
        Logger.d("sTeamId:" + sTeamId + ",邀请过的:" + invites);

        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_team);
        et_search = (EditTextWithDel) findViewById(R.id.et_search);
        tv_cancel = findView(R.id.tv_cancel);
        listview = findView(R.id.listview);
        imageProgress = findView(R.id.imageProgress);
        rl_no_result = (LinearLayout) findViewById(R.id.rl_no_result);
        iv_empty = (ImageView) findViewById(R.id.iv_empty);
        tv_empty_desc = (TextView) findViewById(R.id.tv_empty_desc);

    }

    @Override
    protected void initData() {

        adapter = new DanceTeamListAdapter(datas, this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.d(TAG, "item位置为：" + position);
                String uid = SPEngine.getSPEngine().getUserInfo().getUid();
                // This list has no header view, so the position indexes datas directly.
                SearchTeamEntity.SearchTeamItem item = datas.get(position);
                Logger.d("SearchTeamActivity", "uid:" + uid + "\n group_creater" + item.group_creater);
                // The team's creator goes to the management screen with both group ids. Anyone
                // else gets the info screen with the team's picture, name and id.
                if (uid.equals(item.group_creater)) {
                    startActivity(new Intent(SearchTeamActivity.this, MyDanceTeamCoachVersionActivity.class)
                            .putExtra("group_id", item.group_id).putExtra("im_group_id", item.m_group_id));

                } else {
                    intent = new Intent(SearchTeamActivity.this, DanceTeamInfoActivity.class);
                    intent.putExtra("group_pic", item.group_pic);
                    intent.putExtra("group_name", item.group_name);
                    intent.putExtra("group_id", item.group_id);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void initListener() {
        et_search.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                group_name_text = s.toString();
                // Clearing the box stores an empty query but sends nothing. The last results stay
                // listed, and the scroll listener stops loading more.
                if (s.length() > 0) {
                    searchData();
                }

            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isLastShow = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger.d(TAG, "firstVisibleItem:" + firstVisibleItem + "\nvisibleItemCount:" + visibleItemCount + "\ntotalItemCount:" + totalItemCount);
                if (firstVisibleItem + visibleItemCount == totalItemCount) {//到底啦
                    // isLastShow allows one load per arrival at the bottom. For example, with 9
                    // items listed, the next request passes 10 and 18.
                    if (!isLastShow && datas.size() > 0) {
                        isLastShow = true;
                        if (!TextUtils.isEmpty(group_name_text)){
                            imageProgress.setVisibility(View.VISIBLE);
                            // page_no is raised before the request, so onSuccess appends the
                            // result instead of replacing the list.
                            page_no++;
                            RequestFactory.getInstance().getMessageEngine().requestSearchTeam(SearchTeamActivity.this,
                                    group_name_text, datas.size() + 1, datas.size() + page_size);
                        }
                    }
                } else {
                    isLastShow = false;
                }


            }
        });

    }

    /**
     * Resets page_no to 1 so that the response replaces the current list.
     */
    private void requesthData() {
        page_no = 1;
        RequestFactory.getInstance().getMessageEngine().requestSearchTeam(this, group_name_text, 0, page_size);
    }

    private void searchData() {
        if (!TextUtils.isEmpty(group_name_text)) {
            imageProgress.setVisibility(View.VISIBLE);
            requesthData();
        }
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        super.onSuccess(reqId, result, data);
        Logger.d(TAG, "搜索舞队_SearchTema===>" + result);
        imageProgress.setVisibility(View.GONE);
        // Only reqId 2004 is handled; any other response just hides the progress bar.
        switch (reqId) {
            case 2004:
                SearchTeamEntity searchTeamEntity = (SearchTeamEntity) data;
                if (searchTeamEntity.isSuccess()) {
                    SearchTeamEntity.SearchTeamData res_data = searchTeamEntity.res_data;
                    List<SearchTeamEntity.SearchTeamItem> list = res_data.list;
                    Logger.d(TAG, "list==>" + list);


                    // On an empty page, a first-page search also clears the list. The error image
                    // then shows if nothing is listed; otherwise a toast says there is no more.
                    if (list == null || list.size() <= 0 || list.isEmpty()) {
                        if (page_no == 1) {
                            datas.clear();
                            adapter.notifyDataSetChanged();
                            ToastUtils.showShortToast(this, "没有更多内容");
                            imageProgress.setVisibility(View.GONE);
                        }
                        if (datas.size() == 0){
                            rl_no_result.setVisibility(View.VISIBLE);
                            iv_empty.setImageResource(R.mipmap.icon_load_error);
                            tv_empty_desc.setText(R.string.net_error);
                        }else {
                            ToastUtils.showShortToast(this, getString(R.string.no_more));
                        }
                    } else {
                        rl_no_result.setVisibility(View.GONE);
                        if (page_no == 1) {
                            datas.clear();
                        }

                        datas.addAll(list);
                        // The query is handed to the adapter along with the new items before the
                        // list refreshes.
                        adapter.setSearchText(group_name_text);
                        adapter.notifyDataSetChanged();

                        if (datas.size()==0){
                            rl_no_result.setVisibility(View.VISIBLE);
                            iv_empty.setImageResource(R.mipmap.icon_empty);
                            tv_empty_desc.setText(R.string.no_data);
                        }else {
                            rl_no_result.setVisibility(View.GONE);
                        }


                    }

                } else {

                    ToastUtils.showLongToast(this, searchTeamEntity.msg);
                }

                // This runs after every 2004 response and settles the placeholder last. Any listed
                // items hide it. An empty list shows the empty image with the no_data text,
                // replacing the error image set above.
                if (datas!=null&&datas.size()>0){
                    rl_no_result.setVisibility(View.GONE);
                }
                else {
                    rl_no_result.setVisibility(View.VISIBLE);
                    iv_empty.setImageResource(R.mipmap.icon_empty);
                    tv_empty_desc.setText(R.string.no_data);
                }
                break;
        }
    }

    /**
     * A failure keeps the current items. The placeholder with the error image appears only when
     * nothing is listed.
     */
    @Override
    public void onFailure(int reqId, String error) {
        super.onFailure(reqId, error);
        imageProgress.setVisibility(View.GONE);
        ToastUtils.showLongToast(this, R.string.network_error);
        if (datas!=null&&datas.size()>0){
            rl_no_result.setVisibility(View.GONE);
        }
        else {
            rl_no_result.setVisibility(View.VISIBLE);
            iv_empty.setImageResource(R.mipmap.icon_load_error);
            tv_empty_desc.setText(R.string.net_error);
        }
    }
}
