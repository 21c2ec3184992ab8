/*
 * Coach search screen. readIntentExtras copies longitude, latitude and city_id from the launching
 * Intent into the presenter. Pressing ENTER with a non-blank keyword starts a search, and
 * scrolling to the end asks the presenter for the next page. The list adapter shares
 * presenter.getCoachList(), and the presenter reports back through completeRefresh, setRefreshing,
 * setEmptyHintVisible, showError and setNearby. initListener and readIntentExtras dereference
 * presenter, so createPresenter must have run before them.
 */
package com.dralevo.squaredance.coach;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.DanceBaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ServiceFactory;
import com.dralevo.squaredance.contract.BaseView;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.view.MyScrollRecyclerView;
import com.dralevo.view.SpacingItemDecoration;

public class CoachSearchActivity extends DanceBaseActivity implements View.OnClickListener, CoachSearchContract.CoachSearchViewContract {

    TextView locationView;

    TextView cancelView;

    EditText inputView;

    MyScrollRecyclerView recyclerView;

    private TextView emptyView;
    private ProgressBar progressBar;

    private CoachListAdapter adapter;

    /**
     * Created in createPresenter. This activity reads and writes its list, paging flags and
     * location fields directly.
     */
    private CoachSearchPresenter presenter;

    @Override
    protected BaseView createPresenter() {
        presenter = new CoachSearchPresenter(this, ServiceFactory.createCityService(), ServiceFactory.getDefaultConfig());
        return presenter;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_coach_search);

        locationView = (TextView) findView(R.id.tv_location);
        cancelView = (TextView) findView(R.id.view_cancle);
        inputView = (EditText) findView(R.id.tv_input);
        recyclerView = (MyScrollRecyclerView) findView(R.id.recycler_view);

        progressBar = (ProgressBar) findView(R.id.progressbar);
        emptyView = (TextView) findView(R.id.tv_empty_desc);
    }

    @Override
    protected void initData() {
        readIntentExtras();
    }

    @Override
    protected void initListener() {
        cancelView.setOnClickListener(this);

        // The adapter holds the presenter's own list, so completeRefresh only needs to notify it.
        adapter = new CoachListAdapter(this, presenter.getCoachList(), null);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Paging is skipped when there are no results or a page is already loading, so a
                // scroll stop cannot start overlapping requests.
                if (!presenter.hasResults) {
                    return;
                }
                if (presenter.loadingMore) {
                    return;
                }
                // A next page is wanted only when scrolling has stopped with the last item fully
                // visible; with 20 items that means position 19.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // scrolling stopped on the last item: load the next page unless all data is loaded
                if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    // Once everything is loaded, reaching the end only sets endReached.
                    // No request is made.
                    if (presenter.noMoreData) {
                        if (!presenter.endReached) {
                            presenter.endReached = true;
                        }
                    } else {
                        presenter.loadMore();
                    }
                }
            }
        });
        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both the down and the up event of ENTER reach this branch, and only the down
                // event searches.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        String keyword = inputView.getText().toString().trim();
                        if (event.getAction() == KeyEvent.ACTION_DOWN && !StringUtil.isEmpty(keyword)) {
                            presenter.search(true, keyword);
                            // The keyboard is hidden only once a search has started; a blank
                            // keyword does nothing.
                            SoftInputUtils.hideKeyboard(CoachSearchActivity.this, inputView);
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the key event unconsumed, so the EditText's own handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_cancle:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked; the later events of the same gesture go through normal
        // dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // a touch outside the focused view hides the keyboard and consumes the event
            if (SoftInputUtils.isTouchInsideEditText(v, ev)) {
            } else {
                boolean result = SoftInputUtils.hideKeyboard(this, v);
                // The touch is swallowed only if the keyboard was actually hidden; otherwise it
                // reaches the views as usual.
                if (result) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void completeRefresh() {
        // Rebinds the whole list after the presenter changes its coach list.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setRefreshing(Boolean refreshing) {
        if (refreshing) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEmptyHintVisible(Boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(int type, String msg) {
        // Types 1, 2 and 3 show the error icon and type 4 the empty icon. Any other type keeps the
        // current icon but still updates the text.
        if (1 == type) {
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_load_error, 0, 0);
        } else if (3 == type) {
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_load_error, 0, 0);
        } else if (2 == type) {
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_load_error, 0, 0);
        } else if (4 == type) {
            emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_empty, 0, 0);
        }
        emptyView.setText(msg);
    }

    public void readIntentExtras() {
        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra, so any of these fields may be null.
        presenter.longitude = intent.getStringExtra("longitude");
        presenter.latitude = intent.getStringExtra("latitude");
        presenter.cityId = intent.getStringExtra("city_id");
    }

    @Override
    public void setNearby(boolean enabled) {
        adapter.setNearby(enabled);
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    /**
     * showLoading and setRefreshing toggle the same progress bar.
     */
    @Override
    public void showLoading(boolean isShow) {
        setRefreshing(isShow);
    }
}
