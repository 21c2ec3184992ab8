/*
 * Searches dance videos by keyword through a remote API and shows them in a paged grid, with
 * hot-keyword tags shown before any search. initData asks for the keyword list, and its reply
 * builds the tag layout. Picking a tag, editing the box or pressing the keyboard's search action
 * sets keyword and calls search(), which requests the first range of results. Scrolling near the
 * bottom requests the next range. Replies arrive in onSuccess and onFailure, which drop stale
 * replies, replace or extend videoList and clear the loading flag. Tapping a tile opens
 * VideoPlayerActivity with the tile's video id.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.SearchVideoAdapter;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.SearchVideoEntity;
import com.dralevo.squaredance.entity.VideoKeywordEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.EditTextWithDel;
import com.dralevo.view.flowlayout.FlowLayout;
import com.dralevo.view.flowlayout.TagAdapter;
import com.dralevo.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DanceSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public String keyword;
    private Button cancelButton;
    private LinearLayout container;
    private EditTextWithDel searchEdit;
    private GridView gridView;
    private ProgressBar progressBar;
    private LinearLayout hotSearchLayout;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyDescView;

    private SearchVideoAdapter adapter;
    /**
     * Reset to 1 by search() and by the keyboard search action, and raised before each next-page
     * request. onSuccess clears the list only while it is 1.
     */
    private int page = 1;
    /**
     * The first request asks for positions 0 to 17. Each later request asks for the next 18,
     * starting at videoList.size().
     */
    private int pageSize = 18;
    /**
     * The result count reported by the last accepted reply. Scroll loading stops once videoList
     * reaches it.
     */
    private int total = 0;
    /**
     * The adapter holds this same instance, so it is changed in place and then followed by
     * notifyDataSetChanged. Grid positions index into it.
     */
    private List<SearchVideoEntity.SearchVideoItem> videoList = new ArrayList<>();//舞蹈列表

    /**
     * Set just before a next-page request and cleared by both reply handlers for the search event.
     * This allows only one scroll-triggered request at a time.
     */
    private boolean loading = false;
    /**
     * Set when a reply brings no further items. Only search() resets it, when a new keyword search
     * starts.
     */
    private boolean noMore = false;

    @Override
    protected void initView() {
        setContentView(R.layout.dance_serch_activity);
        searchEdit = (EditTextWithDel) findViewById(R.id.et_search);
        cancelButton = (Button) findViewById(R.id.bt_cancel);
        container = (LinearLayout) findViewById(R.id.ll_container);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        gridView = (GridView) findViewById(R.id.gridView);
        emptyView = (View) findView(R.id.empty_view);
        emptyImage = (ImageView) findView(R.id.iv_empty);
        emptyDescView = (TextView) findView(R.id.tv_empty_desc);
    }

    /**
     * Inflates a fresh tag view on every call and replaces whatever the container held.
     * hotSearchLayout stays null until the first call, which is why search() checks it.
     */
    private void showHotKeywords(final List<String> list) {
        View search_in_douga = LayoutInflater.from(this).inflate(R.layout.dance_search_view, null);
        final TagFlowLayout tagflowlayout = (TagFlowLayout) search_in_douga.findViewById(R.id.tagflowlayout);
        hotSearchLayout = (LinearLayout) search_in_douga.findViewById(R.id.ll_hotSearch);
        //标签适配器
        TagAdapter<String> tagAdapter = new TagAdapter<String>(list) {

            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(DanceSearchActivity.this).inflate(
                        R.layout.layout_tag, tagflowlayout, false);
                tv.setText(s);
                return tv;
            }
        };
        tagflowlayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                Iterator<Integer> iterator = selectPosSet.iterator();
                // Only the first selected position is used. The tag's text becomes the box text
                // and therefore the query.
                if (iterator.hasNext()) {
                    Integer selectPos = iterator.next();
                    // setText already fires the text watcher, which calls search().
                    searchEdit.setText(list.get(selectPos));
                    hotSearchLayout.setVisibility(View.GONE);
                    keyword = searchEdit.getText().toString().trim();
                }
            }
        });
        Logger.d("DanceSearchActivity", "mFlowLayout=>" + tagflowlayout + ",mAdapter" + tagAdapter);
        tagflowlayout.setAdapter(tagAdapter);
        // Clearing the container first stops repeated keyword replies from stacking tag views.
        container.removeAllViews();
        container.addView(search_in_douga);
    }

    @Override
    protected void initData() {

        SoftInputUtils.focusAndShowSoftInput(searchEdit, this);
        // The adapter gets the same list instance, so changes to videoList show after a notify.
        adapter = new SearchVideoAdapter(this, videoList);
        gridView.setAdapter(adapter);

        // Asks for page 1 with 10 keywords. The reply is handled in onSuccess by the case that
        // casts to VideoKeywordEntity.
        ApiManager.getInstance().getSecondaryProvider().getVideoKeywords(this, 1, 10);//加载搜索关键字
    }

    @Override
    protected void initListener() {
        cancelButton.setOnClickListener(this);
        initEditorAction();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps into videoList, the list the adapter renders.
                SearchVideoEntity.SearchVideoItem searchVideoItem = videoList.get(position);
                Intent intent = new Intent(DanceSearchActivity.this, VideoPlayerActivity.class);
                intent.putExtra("video_id", searchVideoItem.video_id);
                startActivity(intent);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //根据关键字查询视频
                DanceSearchActivity.this.keyword = s.toString().trim();
                search();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Triggers within 10 rows of the end. With 36 items and 8 visible from position
                // 20, 28 > 26, so a load starts.
                if (firstVisibleItem + visibleItemCount > totalItemCount - 10) {//接近底部时加载更多
                    if (!noMore && !loading) {//如果不是全部状态且加载中状态为false
                        // A load needs some items already shown and fewer than the server total.
                        // For example, 18 of 40 loaded triggers a request, while 40 of 40 does
                        // not.
                        if (videoList.size() > 0 && (videoList.size() < total)) {
                            loading = true;
                            // Raising page past 1 makes onSuccess append this reply instead of
                            // replacing the list.
                            page++;
                            String searchText = searchEdit.getText().toString().trim();
                            if (!TextUtils.isEmpty(searchText)) {
                                // Text containing emoji sends no request and shows a toast
                                // instead.
                                if (DeviceUtils.containsEmoji(searchText)) {
                                    ToastUtils.showShortToast(DanceSearchActivity.this, "包含非法字符");
                                } else {
                                    // The range starts at the current size. With 18 items loaded
                                    // this asks for 18 to 35.
                                    ApiManager.getInstance().getSecondaryProvider().searchVideo(DanceSearchActivity.this, videoList.size(), videoList.size() + pageSize - 1, "0", null, searchText);
                                }
                            } else {
                                ApiManager.getInstance().getSecondaryProvider().searchVideo(DanceSearchActivity.this, videoList.size(), videoList.size() + pageSize - 1, "0", null, null);
                            }
                        }
                    }

                }
            }
        });
    }

    private void initEditorAction() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        keyword = searchEdit.getText().toString().trim();
                        // Setting page here also lets the keyboard action repeat a search for
                        // unchanged text, which the text watcher would not do.
                        page = 1;
                        search();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
    }

    private void search() {
        // An empty keyword sends no request; the else branch clears the grid instead.
        if (!TextUtils.isEmpty(this.keyword)) {
            page = 1;
            noMore = false;
            emptyView.setVisibility(View.GONE);
            if (hotSearchLayout != null) {
                hotSearchLayout.setVisibility(View.GONE);
            }
            // With emoji, no request is sent and the spinner is not shown. The current grid stays
            // as it is.
            if (DeviceUtils.containsEmoji(keyword)) {
                ToastUtils.showShortToast(this, "包含非法字符");
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // The first page always starts at 0 and covers pageSize items, here 0 to 17.
                ApiManager.getInstance().getSecondaryProvider().searchVideo(this, 0, pageSize - 1, "0", null, keyword);
            }
        } else {
            videoList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(int event, String messsage, Object obj) {
        // Runs for every event, including the keyword-list reply, so any reply hides the spinner.
        super.onSuccess(event, messsage, obj);
        progressBar.setVisibility(View.GONE);
        switch (event) {
            case 3019:
                SearchVideoEntity searchVideoEntity = (SearchVideoEntity) obj;
                if (searchVideoEntity.isSuccess()) {
                    SearchVideoEntity.SearchVideoData searchVideoData = searchVideoEntity.res_data;
                    List<SearchVideoEntity.SearchVideoItem> dataList = searchVideoData.list;
                    String currentSearchText = searchEdit.getText().toString().trim();
                    // The reply is used only when its echoed keyword equals the current box text.
                    // A reply for "ab" that arrives after the box shows "abc" falls to the outer
                    // else.
                    if (!TextUtils.isEmpty(searchVideoData.keyWord) && searchVideoData.keyWord.equals(currentSearchText)) {
                        if (dataList != null) {
                            emptyView.setVisibility(View.GONE);
                            // search() resets page to 1, so every first-page reply replaces the
                            // list. page counts the pages requested, so next-page replies append.
                            if (this.page == 1) {//如果是加载第一页
                                this.videoList.clear();
                            }
                            // Replaced by each accepted reply, so the scroll check always compares
                            // against the latest count.
                            this.total = searchVideoData.count;
                            this.videoList.addAll(dataList);//将最新的数据添加到舞蹈列表中
                            if (videoList.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                emptyImage.setImageResource(R.mipmap.icon_empty);
                                emptyDescView.setText(R.string.no_data);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                            // An empty page sets noMore, which stops scroll loading until the next
                            // search.
                            if (dataList.size() == 0) {//如果没有更多数据了noMore的值设置为true
                                this.noMore = true;
                            }
                        } else {
                            // A reply without a list shows the network error only when nothing is
                            // on screen. Otherwise it just stops further paging.
                            progressBar.setVisibility(View.GONE);
                            if (videoList.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                emptyImage.setImageResource(R.mipmap.icon_load_error);
                                emptyDescView.setText(R.string.net_error);
                            } else {
                                noMore = true;
                            }
                        }
                    } else {
                        // A reply with an empty keyword clears the grid. A reply with a different
                        // non-empty keyword is ignored.
                        if (TextUtils.isEmpty(searchVideoData.keyWord)) {
                            videoList.clear();
                        }
                    }
                    // Runs for every successful search reply, including ignored ones, so the grid
                    // always reflects videoList.
                    adapter.notifyDataSetChanged();
                } else {
                    // When the server reports failure, its message is shown as a toast and the
                    // list is left unchanged.
                    ToastUtils.showShortToast(this, searchVideoEntity.msg);//请求错误提示 信息错误
                }
                // Cleared whether or not the reply succeeded, so scrolling can request again.
                loading = false;
                break;
            case 3030:
                VideoKeywordEntity videoKeywordEntity = (VideoKeywordEntity) obj;
                if (videoKeywordEntity.isSuccess()) {
                    List<VideoKeywordEntity.VideoKeywordData.VideoKeywordIten> video = videoKeywordEntity.res_data.list;
                    List<String> arrays = new ArrayList<>();
                    // Keyword texts are copied in the order the server sent them. An empty list
                    // leaves the tag area unbuilt.
                    for (VideoKeywordEntity.VideoKeywordData.VideoKeywordIten videoKeywordIten : video) {
                        arrays.add(videoKeywordIten.key_word);
                    }
                    if (arrays.size() != 0)
                        showHotKeywords(arrays);
                }
                break;
        }


    }

    @Override
    public void onFailure(int event, String err) {
        super.onFailure(event, err);
        progressBar.setVisibility(View.GONE);
        super.onFailure(event, err);
        // Only the search event has extra failure handling here. Other events get only the base
        // class handling.
        switch (event) {
            case 3019:
                // When items are already shown, a failure is reported as a toast instead of
                // replacing the grid with the error view.
                if (videoList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                    emptyDescView.setText(R.string.net_error);
                } else
                    ToastUtils.showShortToast(this, getString(R.string.net_error));
                // Clearing the flag lets the next scroll near the bottom try again.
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

    /**
     * Grid taps are handled by the anonymous listener set in initListener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
