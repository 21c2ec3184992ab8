/*
 * Searches users by the text in the search box and lists the matches, opening a user's detail page
 * on tap and closing when the cancel button is pressed. Each text change or IME search action runs
 * search(), which requests the first page, and scrolling near the end requests further pages keyed
 * by the last row's record_id. Replies arrive in onSuccess under id 2026 and are applied only when
 * their key_word matches the box's current text, so results for older keystrokes are dropped. The
 * loading and noMore flags, shared by the scroll listener and the callbacks, keep scroll paging to
 * one request at a time and stop it at the end.
 */
package com.dralevo.squaredance.activity.temp;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.ZBSearchAttentionAdapter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.ZBSearchEntityAttention;
import com.dralevo.squaredance.params.CoachDetailParams;
import com.dralevo.squaredance.util.ActivityNavigator;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.EditTextWithDel;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 查找  用户
 */
public class ZhiBoUserSearchActivity extends BaseActivity implements View.OnClickListener {
    private EditTextWithDel searchInput;
    private Button cancelButton;

    private ListView listView;

    private ProgressBar progressBar;

    private ImageView emptyImage;

    private View emptyView;

    private TextView emptyText;
    private String keyword;
    private ZBSearchAttentionAdapter adapter;

    /**
     * Set by search() before the first request and reused by the page requests sent from the
     * scroll listener.
     */
    private String userId;
    /**
     * Only tells the first reply of a search (page 1, which replaces rows) apart from later pages;
     * the requests themselves page by record_id.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * True while a scroll-triggered page request is pending; both callbacks clear it for id 2026.
     */
    private boolean loading = false;
    /**
     * Set once a reply shows there is nothing more, and cleared by each new search.
     */
    private boolean noMore = false;
    private List<ZBSearchEntityAttention.ZBSearchAttentionItem> items = new ArrayList<>();
    //保存下来数据的总量,便于知道是否到底了
    private int totalCount = 0;


    @Override
    protected void initView() {
        setContentView(R.layout.zhibo_search_act);
        searchInput = (EditTextWithDel) findViewById(R.id.et_search);
        cancelButton = (Button) findViewById(R.id.bt_cancel);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        listView = (ListView) findViewById(R.id.lv);
        emptyView = findView(R.id.empty_view);
        emptyImage = findView(R.id.iv_empty);
        emptyText = findView(R.id.tv_empty_desc);

    }

    @Override
    protected void initData() {
        adapter = new ZBSearchAttentionAdapter(this, items);
        listView.setAdapter(adapter);
    }

    private void initEditorAction() {
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        keyword = searchInput.getText().toString().trim();
                        page = 1;
                        search();
                        break;
                }
                // Returning false leaves the IME free to run its default handling of the action.
                return false;
            }
        });
    }

    /**
     * Starts a new search: resets page and noMore, hides the empty view and sends the first page
     * request with no cursor. A keyword containing emoji is refused with a toast and no request is
     * sent. An empty keyword just clears the list.
     */
    private void search() {
        if (!TextUtils.isEmpty(keyword)) {
            page = 1;
            noMore = false;
            emptyView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // The adapter gets the keyword even on the emoji path, where no request follows.
            adapter.setKeyword(keyword);
            if (DeviceUtils.containsEmoji(keyword)) {
                progressBar.setVisibility(View.GONE);
                ToastUtils.showShortToast(this, R.string.search_zhibo_text);
            } else {
                userId = UserPrefs.getInstance().getUserInfo().getUserId();
                ApiManager.getInstance().getKApi().searchUsers(this, userId, keyword, pageSize, null, null);
            }
        } else {
            items.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initListener() {
        initEditorAction();
        cancelButton.setOnClickListener(this);
        // Every keystroke runs search() and may send a request; replies for earlier text are
        // filtered out in onSuccess by their key_word.
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyword = s.toString().trim();
                search();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ZBSearchEntityAttention.ZBSearchAttentionItem item = adapter.getItemAt(i);
                Logger.d("ZhiBoUserSearchActivity", "进入主播资料详情页");
                ActivityNavigator.startCoachDetail(ZhiBoUserSearchActivity.this, new CoachDetailParams(item.user_id, null, null));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Prefetches while within 10 rows of the end: with 20 items, a first visible
                // position of 5 and 6 visible rows, 11 > 10 triggers a load.
                if (firstVisibleItem + visibleItemCount > totalItemCount - 10) {
                    if (!loading && !noMore && items.size() > 0 && items.size() < totalCount) {
                        loading = true;
                        // The box text is checked for emptiness and emoji, while the request sends
                        // the keyword field and the userId stored by search().
                        String text = searchInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(text)) {
                            if (DeviceUtils.containsEmoji(text)) {
                                adapter.setKeyword(text);
                                ToastUtils.showShortToast(ZhiBoUserSearchActivity.this, R.string.search_zhibo_text);
                                // No request is sent on the emoji path, so the flag is released
                                // here rather than in a callback.
                                loading = false;
                                return;
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            String recordId = items.get(items.size() - 1).record_id;
                            ApiManager.getInstance().getKApi().searchUsers(ZhiBoUserSearchActivity.this, userId, keyword, pageSize, recordId, "1");
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(int id, String result, Object obj) {
        super.onSuccess(id, result, obj);
        progressBar.setVisibility(View.GONE);
        switch (id) {
            case 2026:
                ZBSearchEntityAttention entityAttention = (ZBSearchEntityAttention) obj;
                if (entityAttention.isSuccess()) {
                    ZBSearchEntityAttention.ZBSearchAttentionData res_data = entityAttention.res_data;
                    String currentKeyword = searchInput.getText().toString().trim();
                    // A reply is applied when res_data is null or its key_word equals the current
                    // trimmed input. For example, after typing "ab" then "abc", a late reply
                    // tagged "ab" fails this test and is skipped.
                    if (res_data == null || (!TextUtils.isEmpty(res_data.key_word) && currentKeyword.equals(res_data.key_word))) {
                        if (res_data != null && res_data.list != null) {
                            List<ZBSearchEntityAttention.ZBSearchAttentionItem> list = res_data.list;
                            emptyView.setVisibility(View.GONE);
                            if (page == 1) {
                                items.clear();
                            }
                            // The server's total, which the scroll listener compares with
                            // items.size() to stop paging.
                            totalCount = res_data.count;
                            page++;
                            items.addAll(list);
                            if (items.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                emptyImage.setImageResource(R.mipmap.icon_empty);
                                emptyText.setText(R.string.empty_data_search);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }

                            // An empty page marks the end of the results.
                            if (list == null || list.size() == 0) {
                                noMore = true;
                            }
                        } else {
                            // Reached when res_data or its list is null. With no rows, the empty
                            // view shows net_error; with rows, a no-more toast shows and paging
                            // stops.
                            if (items.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                emptyImage.setImageResource(R.mipmap.icon_empty);
                                emptyText.setText(R.string.net_error);
                            } else {
                                ToastUtils.showShortToast(ZhiBoUserSearchActivity.this, getString(R.string.no_more));
                                noMore = true;
                            }
                        }
                    } else {
                        // res_data is non-null here, since a null one takes the branch above. A
                        // stale reply with an empty key_word clears the rows, and any other stale
                        // reply leaves them as they are.
                        if (TextUtils.isEmpty(res_data.key_word)) {
                            items.clear();
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showShortToast(ZhiBoUserSearchActivity.this, entityAttention.msg);
                }
                // Cleared for every 2026 reply, applied or not, so scrolling can request again.
                loading = false;
                break;
        }
    }

    @Override
    public void onFailure(int id, String msg) {
        super.onFailure(id, msg);
        progressBar.setVisibility(View.GONE);
        switch (id) {
            case 2026:
                if (items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                    emptyText.setText(R.string.network_unavailable);
                } else {
                    ToastUtils.showShortToast(ZhiBoUserSearchActivity.this, getString(R.string.net_error));
                }
                // Cleared on failure too, so a later scroll can retry the page.
                loading = false;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                finish();
                break;
        }
    }
}
