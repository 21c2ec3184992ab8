/*
 * Searches dance teams by keyword as the user types and shows the matches in a paged list. Each
 * text change with a non-blank trimmed keyword requests a first page through the shared API
 * manager. Reaching the bottom of the list requests the next page. Both kinds of answer come back
 * to onSuccess or onFailure, which merge them into searchResults and switch between the list and
 * the empty-state panel. pageIndex ties the two paths together: a response counts as a fresh
 * search only while pageIndex equals 1, and tapping a row opens a screen chosen by whether the
 * user created that team.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.Intent;
import android.os.Bundle;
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
import com.dralevo.squaredance.activity.MyDanceTeamCoachVersionActivity;
import com.dralevo.squaredance.adapter.SearchTeamProgressAdapter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.SearchTeamEntity;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.EditTextWithDel;

import java.util.ArrayList;
import java.util.List;

/*
* 搜索舞队*/
public class SearchTeamActivity extends BaseActivity {

    private EditTextWithDel searchEditText;

    private View cancelView;

    private ProgressBar progressBar;

    private ListView listView;
    private List<SearchTeamEntity.SearchTeamItem> tempItems = new ArrayList();
    /**
     * The adapter is built on this same list object in initData, and the code only changes it in
     * place by clearing and adding, followed by notifyDataSetChanged.
     */
    private List<SearchTeamEntity.SearchTeamItem> searchResults = new ArrayList<>();
    private SearchTeamProgressAdapter adapter;

    private Intent teamInfoIntent;


    private ImageView emptyImage;
    private TextView emptyDescText;
    /**
     * Static, so its value outlives this screen; onCreate sets it back to null each time this
     * activity is created.
     */
    public static List<String> pendingTeamIds;
    /**
     * Static list of team ids, created on the first non-empty addInvite and appended to in call
     * order, duplicates included; onCreate here only logs it.
     */
    public static List<String> inviteList;
    /**
     * Static; the code here only reads it for the log line in onCreate.
     */
    public static String currentTeamId;

    /**
     * 1 for a new search and increased before each next-page request; onSuccess only tests whether
     * it is still 1.
     */
    private int pageIndex = 1;
    /**
     * The page length used for both the first request and every next-page request.
     */
    private int pageSize = 9;
    private LinearLayout noResultLayout;
    /**
     * Trimmed text of the search box, updated on every change; the scroll listener and both
     * request paths read it.
     */
    private String keyword;

    /**
     * TextUtils.isEmpty rejects both null and empty ids, so inviteList stays null until a real id
     * arrives.
     */
    public static void addInvite(String pendingTeamId) {
        Logger.d("addInvite:" + pendingTeamId);
        if (!TextUtils.isEmpty(pendingTeamId)) {
            if (inviteList == null) {
                inviteList = new ArrayList<>();
            }
            inviteList.add(pendingTeamId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate, so a value left in the static field by an earlier use of
        // this screen does not carry into this one.
        pendingTeamIds = null;

        Logger.d("sTeamId:" + currentTeamId + ",邀请过的:" + inviteList);

        super.onCreate(savedInstanceState);
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_team);
        searchEditText = (EditTextWithDel) findViewById(R.id.et_search);
        cancelView = (View) findView(R.id.tv_cancel);
        listView = (ListView) findView(R.id.listview);
        progressBar = (ProgressBar) findView(R.id.imageProgress);
        noResultLayout = (LinearLayout) findViewById(R.id.rl_no_result);
        emptyImage = (ImageView) findViewById(R.id.iv_empty);
        emptyDescText = (TextView) findViewById(R.id.tv_empty_desc);
    }

    @Override
    protected void initData() {
        // The adapter gets searchResults itself, and listView must already be set by initView for
        // setAdapter to work.
        adapter = new SearchTeamProgressAdapter(searchResults, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Logger.d("SearchTeamActivity", "item位置为：" + i);
                // getUserId must return non-null here, since equals is called on it.
                String uid = UserPrefs.getInstance().getUserInfo().getUserId();
                // The click position indexes searchResults directly; this lines up because the
                // shown code adds no header rows to the list.
                SearchTeamEntity.SearchTeamItem item = searchResults.get(i);
                Logger.d("SearchTeamActivity", "uid:" + uid + "\n " + "group_creater" + item.group_creater);
                // the creator of the team opens the coach view, everyone else the team info
                if (uid.equals(item.group_creater)) {
                    startActivity(new Intent(SearchTeamActivity.this, MyDanceTeamCoachVersionActivity.class).putExtra("group_id", item.group_id).putExtra("im_group_id", item.m_group_id));
                } else {
                    teamInfoIntent = new Intent(SearchTeamActivity.this, DanceTeamInfoActivity.class);
                    teamInfoIntent.putExtra("group_pic", item.group_pic);
                    teamInfoIntent.putExtra("group_name", item.group_name);
                    teamInfoIntent.putExtra("group_id", item.group_id);
                    startActivity(teamInfoIntent);
                }
            }
        });


    }

    @Override
    protected void initListener() {
        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The keyword is trimmed but the length test uses the raw text; startSearch
                // re-checks the trimmed keyword, so input of only spaces sends nothing, and
                // clearing the box leaves the last results on screen.
                keyword = s.toString().trim();
                if (s.length() > 0) {
                    startSearch();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Per-listener guard: set when a page is requested at the bottom and cleared only once
            // the list is scrolled away from the end, so staying at the bottom sends one request
            // rather than one per scroll callback.
            boolean loadingMore = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger.d("SearchTeamActivity", "firstVisibleItem:" + firstVisibleItem + "\n" +
                        "visibleItemCount:" + visibleItemCount + "\n" +
                        "totalItemCount:" + totalItemCount);

                // load the next page once the end of the list is reached
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // No paging while results are empty, so an empty search does not keep
                    // fetching.
                    if (!loadingMore && searchResults.size() > 0) {
                        loadingMore = true;
                        if (!TextUtils.isEmpty(keyword)) {
                            progressBar.setVisibility(View.VISIBLE);
                            // The next page's bounds come from what is already held: with 9
                            // results the call passes 10 and 18. pageIndex is then above 1, so
                            // onSuccess appends instead of clearing.
                            pageIndex++;
                            //搜索舞队
                            ApiManager.getInstance().getC2Api().searchDanceTeam(SearchTeamActivity.this, keyword, searchResults.size() + 1, searchResults.size() + pageSize);
                        }
                    }
                } else {
                    loadingMore = false;
                }
            }
        });


    }

    /**
     * Resetting pageIndex before the request makes its response replace the old results rather
     * than append to them; the first page passes 0 and pageSize.
     */
    private void requestFirstPage() {
        pageIndex = 1;
        ApiManager.getInstance().getC2Api().searchDanceTeam(SearchTeamActivity.this, keyword, 0, pageSize);
    }

    /**
     * Shows the spinner before requesting; onSuccess and onFailure both hide it again.
     */
    private void startSearch() {
        if (!TextUtils.isEmpty(keyword)) {
            progressBar.setVisibility(View.VISIBLE);
            requestFirstPage();
        }
    }

    /**
     * Every response hides the spinner first, whatever its type; only request type 2004 is read,
     * with its result cast to SearchTeamEntity.
     */
    @Override
    public void onSuccess(int requestType, String rubbishcode, Object result) {
        super.onSuccess(requestType, rubbishcode, result);
        Logger.d("SearchTeamActivity", "搜索舞队_SearchTema===>" + rubbishcode);
        progressBar.setVisibility(View.GONE);
        switch (requestType) {
            case 2004: {
                SearchTeamEntity entity = (SearchTeamEntity) result;
                if (entity.isSuccess()) {

                    List<SearchTeamEntity.SearchTeamItem> list = entity.res_data.list;
                    Logger.d("SearchTeamActivity", "list==>" + list);
                    if (list != null && list.size() > 0 && !list.isEmpty()) {
                        noResultLayout.setVisibility(View.GONE);
                        // Only the first page of a new search clears old results. Later pages
                        // append, and pageIndex counts pages requested.
                        if (pageIndex == 1) {
                            searchResults.clear();
                        }
                        searchResults.addAll(list);

                        // The keyword is handed over before notifyDataSetChanged, so the redraw
                        // already sees it.
                        adapter.setKeyword(keyword);
                        adapter.notifyDataSetChanged();

                        if (searchResults.size() == 0) {
                            noResultLayout.setVisibility(View.VISIBLE);
                            emptyImage.setImageResource(R.mipmap.icon_empty);
                            emptyDescText.setText(R.string.no_data);
                        } else {
                            noResultLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty page counts as the end of the results. An empty first page of a
                        // new search clears the old results. The toast appears only when fewer rows
                        // are on screen than results held.
                        if (pageIndex == 1) {
                            searchResults.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // childCount counts rows currently laid out, not results held: with 9
                        // results and 6 rows visible, 6 < 9 and the toast shows; with all 9 on
                        // screen it does not.
                        int childCount = listView.getChildCount();
                        if (searchResults.size() == 0) {
                            noResultLayout.setVisibility(View.VISIBLE);
                            emptyImage.setImageResource(R.mipmap.icon_load_error);
                            emptyDescText.setText(R.string.net_error);
                        } else if (childCount < searchResults.size()) {
                            ToastUtils.showShortToast(SearchTeamActivity.this, getString(R.string.no_more));
                        }

                    }

                } else {
                    // A server-reported failure only shows entity.msg and leaves the held results
                    // unchanged.
                    ToastUtils.showLongToast(SearchTeamActivity.this, entity.msg);
                }

                // Runs after every 2004 response and so sets the panel last: an empty first page
                // ends with the empty icon and no-data text, replacing the error image set in the
                // branch above.
                if (searchResults == null || searchResults.size() <= 0) {

                    noResultLayout.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_empty);
                    emptyDescText.setText(R.string.no_data);
                } else {
                    noResultLayout.setVisibility(View.GONE);

                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * A failed request keeps any results already held on screen and shows the error panel only
     * when there are none.
     */
    @Override
    public void onFailure(int requestType, String rubbishcode) {
        super.onFailure(requestType, rubbishcode);
        progressBar.setVisibility(View.GONE);
        ToastUtils.showLongToast(SearchTeamActivity.this, R.string.network_error);
        if (searchResults == null || searchResults.size() <= 0) {
            noResultLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.mipmap.icon_load_error);
            emptyDescText.setText(R.string.net_error);
        } else {
            noResultLayout.setVisibility(View.GONE);
        }
    }

}
