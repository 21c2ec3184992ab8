/*
 * Lets the user pick a city, either from a sticky-header list with a letter index bar or from a
 * filtered search list, and returns the choice as the activity result. The activity acts only as a
 * view. Text changes, index-bar touches, item taps and visible-height changes are forwarded to the
 * CitySearchPresenter made in createPresenter. The presenter calls back through methods such as
 * showCities, setSearchMode, refreshSearchList and returnSelectedCity. The two lists share one
 * click listener and are told apart by their view tag.
 */
package com.dralevo.squaredance.coach;

import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarActivity;
import com.dralevo.squaredance.api.ServiceFactory;
import com.dralevo.squaredance.bean.CityInfo;
import com.dralevo.squaredance.contract.BaseView;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.view.EditTextWithDel;
import com.dralevo.view.stickylistheaders.IndexSlideBar;
import com.dralevo.view.stickylistheaders.StickyListHeadersListView;

import java.util.List;

/**
 * 城市列表选择界面
 */
public class CitySelectActivity extends ToolBarActivity implements View.OnClickListener, CitySearchContract.View2 {

    private EditTextWithDel searchInput;
    /**
     * 搜索框的提示
     */
    private View searchHintView;
    /**
     * Shared loading indicator. setLoading, showLoading and showCities all switch it on or off.
     */
    private ProgressBar progressBar;

    private StickyListHeadersListView contactsList;
    private ListView searchList;
    private StickyCityAdapter contactsAdapter;
    private PlainCityAdapter searchAdapter;

    /**
     * listView 滑动时，当前索引区显示
     */
    private TextView indexHintView;
    private IndexSlideBar indexSlideBar;

    private View contentView;

    private CitySearchPresenter cityPresenter;

    /**
     * Bound to R.id.tv_empty_desc_2, and driven by setNoResults and showStatus.
     */
    private TextView emptyDescView;
    /**
     * Bound to R.id.tv_empty_desc, and driven by setEmptyView and showEmptyMessage. It is kept
     * separate from emptyDescView, so the two empty hints can be shown independently.
     */
    private TextView emptyDescSecondView;

    /**
     * initData and initListener both dereference cityPresenter, so this must have run before them.
     */
    @Override
    protected BaseView createPresenter() {
        cityPresenter = new CitySearchPresenter(this, ServiceFactory.getDefaultConfig());
        return cityPresenter;
    }

    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_city_select);
        toolBar.setHeaderTitlesSimple("返回", "城市选择", null);
        initBackButton();
        emptyDescView = (TextView) findView(R.id.tv_empty_desc_2);
        emptyDescSecondView = (TextView) findView(R.id.tv_empty_desc);
        contactsList = (StickyListHeadersListView) findView(R.id.lv_contacts);
        indexHintView = (TextView) findView(R.id.tv_indexSlideBar_contacts);
        indexSlideBar = (IndexSlideBar) findView(R.id.indexSlideBar_contacts);

        searchInput = (EditTextWithDel) findView(R.id.tv_input);
        searchHintView = (View) findView(R.id.tv_hint);

        searchList = (ListView) findView(R.id.list_serch);

        contentView = (View) findView(R.id.ll_content_view);
        progressBar = (ProgressBar) findView(R.id.progressbar);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // A failed cast or any exception thrown by setLocatedCity is swallowed, so the screen
        // still opens. A missing extra reaches setLocatedCity as null.
        try {
            CityInfo cityInfo = (CityInfo) getIntent().getSerializableExtra("locationCityInfo");
            cityPresenter.setLocatedCity(cityInfo);
        } catch (Exception ex) {
        }

    }

    /**
     * 初始化监听器、适配器
     */
    @Override
    protected void initListener() {
        // The adapter gets the list from getSearchResults once; refreshSearchList only calls
        // notifyDataSetChanged, so results show only if that same list is changed.
        searchAdapter = new PlainCityAdapter(this, cityPresenter.getSearchResults());
        searchList.setAdapter(searchAdapter);
        // The tag "1" is how itemClickListener and selectCity tell a tap in the search results
        // from a tap in the city list.
        searchList.setTag("1");
        searchList.setOnItemClickListener(itemClickListener);

        // The cursor stays hidden until the input is tapped; showSearch turns it on and
        // resetSearchHint turns it off again.
        searchInput.setCursorVisible(false);
        searchInput.setOnClickListener(this);

        // Runs on every keystroke, including the clearing done by EditTextWithDel, so the
        // presenter refilters once per change.
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cityPresenter.filterCities(s);
            }
        });

        contactsList.setOnItemClickListener(itemClickListener);
        indexSlideBar.setOnTouchLetterChangeListener(new IndexSlideBar.LetterChangeListener() {
            @Override
            public void onLetterChanged(boolean pressed, String letter) {
                cityPresenter.onIndexLetterChanged(pressed, letter);
            }
        });

        // Runs on every layout pass, so onVisibleHeightChanged is called repeatedly. The value is the
        // visible frame height, e.g. top 50 and bottom 1230 give 1180.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                contentView.getWindowVisibleDisplayFrame(rect);
                int visibleHeight = rect.bottom - rect.top;
                cityPresenter.onVisibleHeightChanged(visibleHeight);
            }
        });

        // Issued last, so every listener and the search adapter are already in place when the
        // presenter starts calling back.
        cityPresenter.fetchCities();
    }

    /**
     * Shared by both lists. The parent's tag decides how the tapped position is turned into an
     * index into the presenter's data.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String tag = (String) parent.getTag();
            int index = position;
            // 城市列表的位置要减去表头数量，搜索结果列表（tag 为 "1"）不用
            if (!"1".equals(tag)) {
                // Header rows occupy the first list positions. For example, with one header view,
                // a tap at position 3 becomes index 2.
                index = position - contactsList.getHeaderViewsCount();
            }
            cityPresenter.selectCity(tag, index);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_input:
                showSearch();
                break;
        }
    }

    /**
     * Intercepts only ACTION_DOWN. A touch inside the focused EditText passes through unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (SoftInputUtils.isTouchInsideEditText(v, ev))
                return super.dispatchTouchEvent(ev);
            // Hide soft keyboard, if visible
            if (SoftInputUtils.hideKeyboard(this, v)) {
                resetSearchHint();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void resetSearchHint() {
        // The hint comes back only when the box is empty, so it never overlaps typed text. The
        // cursor is hidden in either case.
        if (searchInput.getText().toString().length() == 0) {
            searchHintView.setVisibility(View.VISIBLE);
        }
        searchInput.setCursorVisible(false);
    }

    public void showSearch() {
        searchInput.requestFocus();
        searchInput.setCursorVisible(true);
        searchHintView.setVisibility(View.GONE);
    }

    /**
     * 显示或隐藏加载进度
     */
    @Override
    public void setLoading(boolean start) {
        if (start) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示搜索结果列表
     */
    @Override
    public void setSearchMode(boolean enabled) {
        if (enabled) {
            searchList.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the search list keeps its space in the layout while
            // hidden.
            searchList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 刷新搜索结果列表
     */
    @Override
    public void refreshSearchList() {
        // Works only because the adapter holds the presenter's own getSearchResults list. If the
        // presenter replaced that list instead of changing it, this refresh would show stale rows.
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * 是否显示空数据提示
     *
     * @param no true 显示；false 隐藏
     */
    @Override
    public void setNoResults(boolean no) {
        if (no) {
            emptyDescView.setVisibility(View.VISIBLE);
        } else {
            emptyDescView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示空数据提示的图标和文字
     */
    @Override
    public void showStatus(int code, String msg) {
        // Code 4 swaps in the empty icon. Any other code keeps whatever drawable is already set
        // and changes only the text.
        if (4 == code) {
            emptyDescView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_empty, 0, 0);
        }
        emptyDescView.setText(msg);
    }

    /**
     * 是否显示当前索引字母
     */
    @Override
    public void setIndexHintVisible(boolean set) {
        if (set) {
            indexHintView.setVisibility(View.VISIBLE);
        } else {
            indexHintView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示当前索引字母
     */
    @Override
    public void showIndexHint(String letter) {
        indexHintView.setText(letter);
    }

    @Override
    public void returnSelectedCity(String cityCode, String name) {
        // The extras "cityCode" and "name" are the keys CoachListActivity.onActivityResult reads
        // back.
        setResult(RESULT_OK, (new Intent()).putExtra("cityCode", cityCode).putExtra("name", name));

        finish();
    }

    /**
     * 滑动到指定位置
     */
    @Override
    public void scrollToIndexTop(int decidePos) {
        // Uses the raw list position, with no header offset, unlike scrollToIndex below.
        contactsList.setSelection(decidePos);
    }

    @Override
    public void scrollToIndex(int decidePos) {
        // Adds the header count, so a data index maps to a list position. For example, with 2
        // headers, index 5 scrolls to position 7.
        contactsList.scrollToPosition(contactsList.getHeaderViewsCount() + decidePos);
    }

    @Override
    public void setIndexBarVisible(boolean visible) {
        if (visible) {
            indexSlideBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, like the search list, so hiding the index bar does not shift the list's
            // width.
            indexSlideBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setEmptyView(boolean visible) {
        if (visible) {
            emptyDescSecondView.setVisibility(View.VISIBLE);
        } else {
            emptyDescSecondView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmptyMessage(int code, String msg) {
        if (4 == code) {
            emptyDescSecondView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.icon_empty, 0, 0);
        }
        this.emptyDescSecondView.setText(msg);
    }

    /**
     * 显示索引区的字母列表
     */
    @Override
    public void showIndexLetters(String[] letters) {
        // requestLayout is needed because a different letter count changes the bar's measured
        // size.
        indexSlideBar.setLetters(letters);
        indexSlideBar.requestLayout();
    }

    /**
     * 显示所有城市列表
     */
    @Override
    public void showCities(List<CityInfo> cities) {
        // Each call builds a new adapter over the given list and hides the progress bar, so it
        // also serves as the end of loading.
        contactsAdapter = new StickyCityAdapter(this, cities, R.layout.item_contacts_friend);
        contactsList.setAdapter(contactsAdapter);
        setLoading(false);
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showLoading(boolean isShow) {
        setLoading(isShow);
    }
}
