/*
 * Lists videos of the category given by the "type" intent extra, optionally narrowed by a keyword
 * typed into the search box, and loads more as the user scrolls. Every request goes through
 * searchVideo with a start and end index that span pageSize items, e.g. 0 and 17 for the first
 * page, then 18 and 35 once 18 items are shown. A fresh load or search resets page to 1 and noMore
 * to false, so onSuccess replaces dataList instead of appending to it. The scroll listener appends
 * pages while loading, noMore and total allow it, and onSuccess ignores responses whose keyword
 * differs from the current text.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.adapter.SearchVideoAdapter;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.SearchVideoEntity;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends ToolBarBaseActivity {

    private GridView gridView;

    private SearchVideoAdapter adapter;

    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyDesc;

    private ProgressBar progressBar;

    /**
     * Same instance as the adapter's list; it is cleared and refilled in place, then
     * notifyDataSetChanged redraws the grid.
     */
    private List<SearchVideoEntity.SearchVideoItem> dataList = new ArrayList<>();

    /**
     * Only checked for the value 1, which makes onSuccess clear the list; each non-empty response
     * increments it, so later pages append.
     */
    private int page = 1;
    private int pageSize = 18;
    /**
     * Count reported by the server in the last non-empty response; while it is 0 the scroll
     * listener requests nothing.
     */
    private int total=0;

    /**
     * Set when a page request goes out and cleared by any 3019 response or any failure, so one
     * scroll burst sends one request.
     */
    private boolean loading =false;
    /**
     * Set when a response brings no items and cleared by each fresh search; until then scroll
     * paging stops.
     */
    private boolean noMore=false;
    private EditText searchEdit;
    private String type;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_video_list);

        String name = getIntent().getStringExtra("name");
        String type = getIntent().getStringExtra("type");
        // Every value, listed or not, reaches the same branch, so the title is always the name
        // extra.
        switch (type) {
            case 1+"":
            case 2+"":
            default:
                toolBar.setHeaderTitlesSimple("返回", name, null);
                break;
        }

        gridView = findView(R.id.gridView);
        searchEdit = findView(R.id.et_search);
        progressBar = findView(R.id.imageProgress);

        emptyView = findView(R.id.empty_view);
        emptyImage = findView(R.id.iv_empty);
        emptyDesc = findView(R.id.tv_empty_desc);
    }

    @Override
    protected void initData() {
        type = getIntent().getStringExtra("type");
        adapter = new SearchVideoAdapter(this, dataList);
        gridView.setAdapter(adapter);
        progressBar.setVisibility(View.VISIBLE);
        page = 1;
        noMore=false;
        // No keyword here, so the first page covers the whole category.
        ApiManager.getInstance().getSecondaryProvider().searchVideo(this, 0, pageSize - 1, type, null, null);
    }

    @Override
    protected void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchVideoEntity.SearchVideoItem item = dataList.get(position);
                startActivity(new Intent(VideoListActivity.this, VideoPlayerActivity.class).putExtra("video_id", item.video_id));
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // Other editor actions fall through to the final return; returning false
                    // leaves the event unconsumed.
                    case EditorInfo.IME_ACTION_SEARCH:
                        String keyWord = searchEdit.getText().toString().trim();
                        if (!TextUtils.isEmpty(keyWord)) {
                            // A keyword containing emoji shows a toast and sends no request.
                            if(DeviceUtils.containsEmoji(keyWord)){
                                ToastUtils.showShortToast(VideoListActivity.this,"包含非法字符");
                                return false;
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            //开始搜索
                            page = 1;
                            noMore=false;
                            ApiManager.getInstance().getSecondaryProvider().searchVideo(VideoListActivity.this, 0, pageSize - 1, type, null, keyWord);
                            return false;
                        } else {
                            return false;
                        }
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so each keystroke starts a fresh search; emptying the box
                // sends nothing and leaves the last results shown.
                String keyword = s.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    if(DeviceUtils.containsEmoji(keyword)){
                        ToastUtils.showShortToast(VideoListActivity.this,"包含非法字符");
                        return;
                    }
                    page = 1;
                    noMore=false;
                    ApiManager.getInstance().getSecondaryProvider().searchVideo(VideoListActivity.this, 0, pageSize - 1, type, null, keyword);
                }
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
                // Fetches ahead once fewer than 10 items remain below the view, e.g. with 36
                // items, first visible 20 plus 9 visible gives 29, which is past 26, so the next
                // page loads.
                if (firstVisibleItem + visibleItemCount > totalItemCount - 10) {
                    if(!noMore){
                        if(!loading){
                            // Comparing with total stops paging once the server count is reached,
                            // e.g. at 36 of 36.
                            if(dataList.size()>0&&dataList.size()<total){
                                loading=true;
                                // The request reuses the current box text so the appended page
                                // matches the shown results; empty text sends no keyword.
                                String keyWord = searchEdit.getText().toString().trim();
                                if (!TextUtils.isEmpty(keyWord)) {
                                    if(DeviceUtils.containsEmoji(keyWord)){
                                        ToastUtils.showShortToast(VideoListActivity.this,"包含非法字符");
                                        // No request was sent, so the flag is released for the
                                        // next scroll.
                                        loading=false;
                                        return;
                                    }
                                    // Starts at the current item count, e.g. 18 items shown
                                    // requests indices 18 to 35.
                                    ApiManager.getInstance().getSecondaryProvider().searchVideo(VideoListActivity.this, dataList.size(),
                                            dataList.size()+pageSize-1, type, null, keyWord);
                                } else {
                                    ApiManager.getInstance().getSecondaryProvider().searchVideo(VideoListActivity.this, dataList.size(),
                                            dataList.size()+pageSize-1, type, null, null);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(int request, String msg, Object object) {
        progressBar.setVisibility(View.GONE);
        super.onSuccess(request, msg, object);
        switch (request) {
            case 3019:
                SearchVideoEntity searchVideoEntity = (SearchVideoEntity) object;

                if (searchVideoEntity.isSuccess()) {
                    SearchVideoEntity.SearchVideoData searchVideoData = searchVideoEntity.res_data;
                    // only apply results that match the current search text
                    if (TextUtils.isEmpty(searchVideoData.keyWord)||searchEdit.getText().toString().trim().equals(
                            searchVideoData.keyWord)) {
                        if (searchVideoData != null&&searchVideoData.list!=null&&searchVideoData.list.size()!=0) {
                            emptyView.setVisibility(View.GONE);
                            // page is 1 only right after a reset, so the first non-empty response
                            // of a search replaces the list and later ones append.
                            if (page == 1) {
                                dataList.clear();
                            }
                            page++;
                            total=searchVideoData.count;
                            dataList.addAll(searchVideoData.list);
                        }else{
                            // An empty response stops scroll paging until the next fresh search.
                            noMore=true;
                        }

                        if (dataList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyImage.setImageResource(R.mipmap.icon_empty);
                            emptyDesc.setText(R.string.no_data);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }


                } else {
                    // With items already shown, a response that reports no success keeps them and
                    // changes nothing visible.
                    if(dataList.size()==0){
                        emptyView.setVisibility(View.VISIBLE);
                        emptyImage.setImageResource(R.mipmap.icon_load_error);
                        emptyDesc.setText(R.string.net_error);
                    }
                }

                // Runs for every 3019 response, including ones dropped because their keyword no
                // longer matches.
                adapter.notifyDataSetChanged();

                // Released even for dropped or unsuccessful responses, so scrolling can request
                // again.
                loading=false;
                break;
        }
    }

    @Override
    public void onFailure(int request, String error) {
        super.onFailure(request, error);
        progressBar.setVisibility(View.GONE);
        // Released so that the next scroll can retry the same page.
        loading = false;
        super.onFailure(request, error);
        switch (request){
            case 3019:
                // With items already shown, a failure is reported as a toast instead of the
                // error view.
                if(dataList.size()==0){
                    emptyView.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.mipmap.icon_load_error);
                    emptyDesc.setText(R.string.net_error);
                }else{
                    ToastUtils.showShortToast(this,getString(R.string.net_error));
                }
                break;
        }
    }


}
