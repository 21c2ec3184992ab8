/*
 * Builds a paged emoticon picker from the shared face list in FaceUtils. The list is cut into
 * pages of GridView cells, each page ending in a delete cell, and shown in a ViewPager with a row
 * of dots underneath. Every constructor calls init, which sets up the pages, adapters and sizes in
 * one pass, so the row count has to be known by then. Column count follows the screen width in dp.
 * Cells stay square unless the grid would pass 60% of screen height, and onMeasure turns a match
 * or wrap height into that exact content height. Every cell's clicks go through one shared
 * listener to OnFaceClickListener, where an empty faceText means delete.
 */
package com.dralevo.view.faceview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含表情列表与页码指示器的视图
 *
 */
public class FaceContainer extends LinearLayout {

    /**
     * Row count assumed by the static getMinHeight, which has no instance whose faceLine it could
     * read.
     */
    private static int defaultRowCount = 3;
    private int faceLine = 3;
    private int columnCount = 7;
    /**
     * Receiver of cell clicks; while it is null, taps on faces and on the delete cell do nothing.
     */
    OnFaceClickListener faceClickListener;
    private int itemsPerPage;
    private int pageCount;
    /**
     * Per-page slices of faces, each with the delete entry appended; slice i backs the grid at
     * pages.get(i).
     */
    private ArrayList<ArrayList<FaceInfo>> pagedFaces;
    private ArrayList<FaceInfo> faces;
    ViewPager pager;
    private ArrayList<View> pages;
    private LinearLayout indicatorLayout;
    private int cellWidth;
    private int cellHeight;
    private int gridHeight;
    private int indicatorHeight;
    int pageMargin;
    private int initialHeight = -1;
    private int lastHeight = 0;

    public FaceContainer(Context context) {
        super(context);
        init(context);
    }

    /**
     * Only a value above 3 replaces the default of 3 rows; 3 or less is ignored.
     */
    public FaceContainer(Context context, int line) {
        super(context);
        if (line > 3) {
            faceLine = line;
        }
        init(context);
    }

    public FaceContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FaceContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 根据屏幕宽度计算列数
     */
    private static int getColumnCount() {
        // Example: 1080 px wide at density 3 is 360 dp, which falls in the under-400 band and
        // gives 6 columns.
        DisplayMetrics dm = ViewUtils.getDisplayMetrics(MyApplication.getInstance());
        float widthInDp = dm.widthPixels / dm.density;
        int column = 7;
        if (widthInDp < 250) {
            column = 5;
        } else if (widthInDp < 400) {
            column = 6;
        } else if (widthInDp < 500) {
            column = 7;
        } else {
            column = 8;
        }
        return column;
    }

    /**
     * 获取最小高度
     *
     * @return 最小高度
     */
    public static int getMinHeight() {
        // Repeats the computeSizes arithmetic for the default 3 rows without an instance, then
        // adds the same 10 dp bottom margin and 20 dp indicator that init uses. Example: 6 columns
        // on a 1080 px width give 180 px cells and a 540 px grid, under the 60% cap of a 1920
        // px-tall screen, so the result is 540 plus those two heights in pixels.
        MyApplication context = MyApplication.getInstance();
        int indicatorHeight = ViewUtils.dpToPx(MyApplication.getInstance(), 20);
        int columnCount = getColumnCount();
        int cellWidth = ViewUtils.getDisplayMetrics(MyApplication.getInstance()).widthPixels / columnCount;
        int gridHeight = cellWidth * defaultRowCount;
        if (gridHeight > ViewUtils.getDisplayMetrics(context).heightPixels * 0.6) {
            gridHeight = (int) (ViewUtils.getDisplayMetrics(context).heightPixels * 0.6);
        }
        return gridHeight + (ViewUtils.dpToPx(context, 10) + indicatorHeight);
    }

    public void init(Context context) {
        this.setBackgroundColor(Color.WHITE);
        columnCount = getColumnCount();
        faces = FaceUtils.getFaceInfos();
        int count = faces.size();
        // 每页最后一格留给删除按钮
        itemsPerPage = faceLine * columnCount - 1;
        // Ceiling division. Example: 3 rows of 7 give 20 faces per page, so 45 faces need (45 +
        // 19) / 20 = 3 pages, the last holding 5 faces plus delete. At least 5 columns and 3 rows
        // keep the divisor at 14 or more, and an empty face list yields no pages and no dots.
        pageCount = (count + itemsPerPage - 1) / itemsPerPage;

        pages = new ArrayList<View>();

        // One listener serves every page; it finds the clicked face through that grid's own
        // adapter.
        FaceItemClickListener itemClickListener = new FaceItemClickListener();
        for (int i = 0; i < pageCount; i++) {
            GridView grid = new GridView(context);
            grid.setNumColumns(columnCount);
            grid.setBackgroundColor(Color.WHITE);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setCacheColorHint(Color.WHITE);
            // Selector and cache hint match the white background, so the grid's own highlight does
            // not show; pressed feedback comes from each cell's item_bg_selector background.
            grid.setSelector(new ColorDrawable(Color.WHITE));
            grid.setOnItemClickListener(itemClickListener);
            grid.setOverScrollMode(View.OVER_SCROLL_NEVER);
            pages.add(grid);
        }
        pager = new ViewPager(context);
        // Must run before the adapters and the indicator params are made, since those read
        // cellWidth, cellHeight and indicatorHeight.
        computeSizes();
        // Zero height with weight 1 lets the pager take whatever vertical space the indicator row
        // leaves.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
        lp.weight = 1;
        pager.setLayoutParams(lp);
        FacePagerAdapter adapter = new FacePagerAdapter(pages);
        pager.setAdapter(adapter);
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        indicatorLayout = new LinearLayout(context);
        lp = new LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, this.indicatorHeight);
        // Also added into the content height in onMeasure.
        pageMargin = ViewUtils.dpToPx(context, 10);
        lp.bottomMargin = pageMargin;
        indicatorLayout.setLayoutParams(lp);
        indicatorLayout.setBackgroundColor(Color.WHITE);
        indicatorLayout.setGravity(Gravity.CENTER);
        initIndicator();
        addView(pager);
        addView(indicatorLayout);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Marks only the dot of the selected page as checked; the child-count bound stops
                // the loop if there are fewer dots than pages.
                for (int i = 0; i < pageCount && i < indicatorLayout.getChildCount(); i++) {
                    if (position == i) {
                        indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.face_index_checked_bg);
                    } else {
                        indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.face_index_normal_bg);
                    }
                }
            }
        });
        // Goes through super because this class's setOrientation override drops every call.
        super.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 按页拆分表情并设置指示器
     */
    private void initIndicator() {
        // Page i takes faces from i * itemsPerPage up to but excluding (i + 1) * itemsPerPage, cut
        // off at the list end. It then appends a FaceInfo with the delete image and an empty
        // faceText, which the click listener reads as delete.
        pagedFaces = new ArrayList<ArrayList<FaceInfo>>();
        for (int i = 0; i < pageCount; i++) {
            ArrayList<FaceInfo> faceInfos = new ArrayList<FaceInfo>();
            for (int j = itemsPerPage * i; j < (i + 1) * itemsPerPage; j++) {
                if (j < faces.size()) {
                    faceInfos.add(faces.get(j));
                }
            }
            FaceInfo faceInfo = new FaceInfo();
            faceInfo.drawableId = R.mipmap.face_del;
            faceInfos.add(faceInfo);
            // 最后一个永远是删除按钮
            pagedFaces.add(faceInfos);
        }
        // Dots are 8 dp squares with half that as left and right margin; one params object is
        // shared by every dot.
        int size = ViewUtils.dpToPx(MyApplication.getInstance(), 8);
        LayoutParams lp = new LayoutParams(size, size);
        lp.leftMargin = lp.rightMargin = size / 2;

        for (int i = 0; i < pageCount; i++) {
            FaceAdapter faceAdapter = new FaceAdapter(pagedFaces.get(i), cellWidth, cellHeight);
            GridView gridView = (GridView) pages.get(i);
            gridView.setAdapter(faceAdapter);

            View view = new View(getContext());
            view.setLayoutParams(lp);
            // The first dot starts checked because the pager opens on page 0; onPageSelected keeps
            // the dots in step after that.
            if (i == 0) {
                view.setBackgroundResource(R.drawable.face_index_checked_bg);
            } else {
                view.setBackgroundResource(R.drawable.face_index_normal_bg);
            }
            indicatorLayout.addView(view);
        }
    }

    /**
     * 计算尺寸
     */
    private void computeSizes() {
        // Cells are square by default, with width equal to screen width over columns and height
        // equal to width. When rows times cell width pass 60% of screen height, the grid is
        // clamped and cellHeight shrinks to fit. Example: 180 px cells in 5 rows give 900, a 1280
        // px-tall screen caps that at 768, and cellHeight becomes 768 / 5 = 153.
        MyApplication context = MyApplication.getInstance();
        indicatorHeight = ViewUtils.dpToPx(context, 20);
        cellWidth = ViewUtils.getDisplayMetrics(context).widthPixels / columnCount;
        gridHeight = cellWidth * faceLine;
        if (gridHeight > ViewUtils.getDisplayMetrics(context).heightPixels * 0.6) {
            gridHeight = (int) (ViewUtils.getDisplayMetrics(context).heightPixels * 0.6);
            cellHeight = gridHeight / faceLine;
        } else {
            cellHeight = cellWidth;
        }
    }

    @Override
    public final void setOrientation(int orientation) {
        // 方向固定为竖直，忽略外部设置
    }

    /**
     * Only stores the value; pages, sizes and adapters already built by init stay as they are.
     */
    public void setFaceLine(int line) {
        faceLine = line;
    }

    /**
     * 设置表情点击的回调监听
     *
     * @param listener 监听对象
     */
    public void setOnFaceClickListener(OnFaceClickListener listener) {
        this.faceClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lastHeight == lp.height) {
            return;
        }
        // A match or wrap height is replaced by the exact content height (grid plus indicator plus
        // bottom margin) and re-applied through setLayoutParams, which requests a new layout pass.
        if (lp.height == LayoutParams.FILL_PARENT || lp.height == LayoutParams.WRAP_CONTENT) {
            lp.height = gridHeight + indicatorHeight + pageMargin;
            setLayoutParams(lp);
        }

        // Extra room from a taller fixed height is split evenly above and below the pager: 700 px
        // over 630 px of content gives 35 px of padding on each side.
        if (lp.height > gridHeight + indicatorHeight + pageMargin) {
            int pagerPadding = (lp.height - gridHeight - indicatorHeight - pageMargin) / 2;
            pager.setPadding(0, pagerPadding, 0, pagerPadding);
        }
    }

    /**
     * 表情点击的回调接口
     */
    public interface OnFaceClickListener {

        /**
         * 点击删除按钮
         */
        void onDelete();

        /**
         * 选中表情
         *
         * @param face 选中表情的实体
         */
        void onFaceSelected(FaceInfo face);
    }

    /**
     * 表情点击监听
     */
    private class FaceItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Every grid here gets a FaceAdapter, so the cast holds; the face is read from the
            // adapter's list because its getItem returns null.
            FaceAdapter adapter = (FaceAdapter) parent.getAdapter();
            FaceInfo ff = (FaceInfo) adapter.getFaces().get(position);
            // Only the appended delete entry has an empty faceText; every real face gets a
            // one-character text in FaceUtils.
            if (TextUtils.isEmpty(ff.faceText)) {
                if (faceClickListener != null) {
                    faceClickListener.onDelete();
                }
            } else {
                if (faceClickListener != null) {
                    faceClickListener.onFaceSelected(ff);
                }
            }
        }
    }

    /**
     * 表情列表适配器
     */
    class FaceAdapter extends BaseAdapter {

        ArrayList<FaceInfo> faces;
        LayoutInflater inflater;
        int cellWidth;
        int cellHeight;
        /**
         * One params object sized cellWidth by cellHeight, shared by every cell view so all cells
         * on a page match.
         */
        AbsListView.LayoutParams layoutParams;

        public FaceAdapter(ArrayList<FaceInfo> faceList, int itemW, int itemH) {
            this.faces = faceList;
            inflater = LayoutInflater.from(getContext());
            cellWidth = itemW;
            cellHeight = itemH;
            layoutParams = new AbsListView.LayoutParams(cellWidth, cellHeight);
        }

        public ArrayList<FaceInfo> getFaces() {
            return faces;
        }

        @Override
        public int getCount() {
            return faces != null ? faces.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Builds a fresh cell on every call without reusing convertView. Each cell is a
            // centered ImageView, at least the FaceUtils face size, inside a box of the computed
            // cell size that carries the pressed-state background.
            LinearLayout view = new LinearLayout(getContext());
            view.setLayoutParams(layoutParams);
            view.setGravity(Gravity.CENTER);

            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setMinimumWidth(FaceUtils.getFaceSize());
            iv.setMinimumHeight(FaceUtils.getFaceSize());
            FaceInfo ff = faces.get(position);
            iv.setImageResource(ff.drawableId);
            view.addView(iv);
            view.setBackgroundResource(R.drawable.item_bg_selector);
            return view;
        }
    }

    /**
     * 表情页适配器
     */
    class FacePagerAdapter extends PagerAdapter {

        /**
         * Wraps the page grids built in init; pages are only added to and removed from the pager
         * as it scrolls, never created here.
         */
        public FacePagerAdapter(List<View> views) {
            this.views = views;
        }

        List<View> views;

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            // The page view itself is the key object, so isViewFromObject can compare by identity.
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

    }
}
