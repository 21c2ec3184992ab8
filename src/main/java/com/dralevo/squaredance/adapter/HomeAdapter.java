/*
 * Backs a home-screen list with a fixed five rows: a title row with a search button, an
 * auto-advancing banner pager with indicator dots and three category links, and three video
 * sections that each show up to four videos from the home data. One click handler serves every
 * row, dispatching on the clicked view's id and starting the search, list or player screens. The
 * banner's auto-advance runs on a Handler that re-posts itself every 1500 ms. getView starts it
 * when it builds the banner row, touches on the pager stop and restart it, and stopHandler cancels
 * it. Video data can be swapped later through setVideoHomeEntity.
 */
package com.dralevo.squaredance.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.DanceSearchActivity;
import com.dralevo.squaredance.activity.VideoListActivity;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.entity.BannerEntity;
import com.dralevo.squaredance.entity.VideoHomeEntity;
import com.dralevo.squaredance.util.ViewCache;
import com.dralevo.view.LoopViewPager;
import com.dralevo.view.MyAdbar;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter implements Handler.Callback, View.OnClickListener {

    private Context context;
    /**
     * Shared with the caller, since the constructor appends to this same list object; its size
     * sets both the number of indicator dots and the wrap point of the auto-advance.
     */
    private List<BannerEntity.BannerItem> postersItems;

    private VideoHomeEntity videoHomeEntity;

    /**
     * Set whenever getView builds a row of view type 3.
     */
    private MyAdbar iv_guanggao;

    public HomeAdapter(Context context, List<BannerEntity.BannerItem> postersItems, VideoHomeEntity videoHomeEntity) {
        super();
        this.context = context;
        this.postersItems = postersItems;

        BannerEntity.BannerItem firstItem = new BannerEntity.BannerItem();
        firstItem.posters_pic = "http://img3.imgtn.bdimg.com/it/u=2659841180,1925877017&fm=206&gp=0.jpg";
        BannerEntity.BannerItem secondItem = new BannerEntity.BannerItem();
        secondItem.posters_pic = "http://img1.imgtn.bdimg.com/it/u=2953883224,3922752709&fm=206&gp=0.jpg";
        // Adds two banner items that have only a picture set; because the caller's list object is
        // modified, the caller sees them too.
        postersItems.add(firstItem);
        postersItems.add(secondItem);
        this.videoHomeEntity = videoHomeEntity;

    }

    /**
     * Created with this adapter as its callback, so every message lands in handleMessage; it uses
     * the Looper of the thread that constructs the adapter.
     */
    private Handler mHandler = new Handler(this);
    /**
     * Indicator dots for the current banner row, in the same order as postersItems, so pager index
     * i maps to dot i.
     */
    List<View> dot_view = new ArrayList<>();
    private BannerPagerAdapter bannerPagerAdapter;
    private LoopViewPager viewPager;

    @Override
    public int getCount() {
        // Tallies the title and banner rows plus one more for each non-empty section list.
        int count = 2;
        if (videoHomeEntity != null && videoHomeEntity.res_data != null) {
            VideoHomeEntity.VideoHomeData data = videoHomeEntity.res_data;

            if (data.hot_rank_list != null && data.hot_rank_list.size() > 0) {
                count++;
            }

            if (data.hot_reco_list != null && data.hot_reco_list.size() > 0) {
                count++;
            }

            if (data.new_list != null && data.new_list.size() > 0) {
                count++;
            }
        }

        // The computed count is not used; the number of rows is fixed
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three layouts: 0 is the title, 1 the banner and 2 a video section; the list reuses
        // convertView only within the same type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // With five rows, position 0 maps to the title, 1 to the banner, and 2 to 4 to the video
        // sections.
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
                case 0:

                    // The title and banner rows are inflated anew on each call rather than reusing
                    // convertView; for the banner this keeps root free of dots added on an earlier
                    // pass.
                    convertView = LayoutInflater.from(context).inflate(R.layout.view_home_title, null);
                    ImageView ivSearch = ViewCache.findViewCached(convertView, R.id.iv_home_search);
                    ivSearch.setOnClickListener(this);

                    break;
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.view_home_paper, null);
                    viewPager = ViewCache.findViewCached(convertView, R.id.viewPager);
                    LinearLayout root = ViewCache.findViewCached(convertView, R.id.ll_paper_root);
                    TextView tvnew = ViewCache.findViewCached(convertView, R.id.tv_video_new);
                    TextView tvhot = ViewCache.findViewCached(convertView, R.id.tv_video_hot);
                    TextView tvrecommend = ViewCache.findViewCached(convertView, R.id.tv_video_recommend);
                    tvnew.setOnClickListener(this);
                    tvhot.setOnClickListener(this);
                    tvrecommend.setOnClickListener(this);
                    viewPager.setAdapter(bannerPagerAdapter);
                    // Starts auto-advance as soon as the pager is bound; startHandler clears any
                    // pending tick first, so rebuilding this row does not stack timers.
                    startHandler();
                    //滑动时停止
                    viewPager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_MOVE:
                                    break;
                                // A finger on the pager pauses auto-advance, and lifting or
                                // cancelling restarts the 1500 ms countdown. Returning false
                                // leaves the touch to the pager, so manual swiping still works.
                                case MotionEvent.ACTION_DOWN:
                                    stopHandler();
                                    break;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    startHandler();
                                    break;
                            }
                            return false;
                        }
                    });

                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int i) {
                            // Re-enables every dot and then disables the one for the selected
                            // page, so the selector drawable can show the disabled dot as current;
                            // the bounds check skips pages that have no dot.
                            for (View v : dot_view) {
                                v.setEnabled(true);
                            }
                            if (i < dot_view.size()) {
                                dot_view.get(i).setEnabled(false);
                            }

                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {

                        }
                    });


                    // Cleared first because dot_view is a field and this row may be built more
                    // than once; without it the selection listener would also toggle dots from
                    // discarded rows.
                    dot_view.clear();
                    for (BannerEntity.BannerItem item : postersItems) {
                        View view = new View(context);
                        view.setBackgroundResource(R.drawable.dot_background_selector);
                        // Each dot is a square sized by the x12 dimension with an x5 right margin,
                        // and there is one dot per banner item.
                        int size = (int) context.getResources().getDimension(R.dimen.x12);
                        int margin = (int) context.getResources().getDimension(R.dimen.x5);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                        lp.rightMargin = margin;
                        dot_view.add(view);
                        root.addView(view, lp);
                    }

                    if (dot_view.size() > 0) {
                        // Marks the first page's dot as current, matching the pager's starting
                        // page before any onPageSelected call.
                        dot_view.get(0).setEnabled(false);
                    }

                    break;
                case 2:

                    // Only the section layout reuses convertView; the ViewCache lookups then fetch
                    // its child views.
                    if (convertView == null) {

                        convertView = LayoutInflater.from(context).inflate(R.layout.view_home_video, null);
                    }

                    LinearLayout ll_video01 = ViewCache.findViewCached(convertView, R.id.ll_video01);
                    LinearLayout ll_video02 = ViewCache.findViewCached(convertView, R.id.ll_video02);
                    LinearLayout ll_video03 = ViewCache.findViewCached(convertView, R.id.ll_video03);
                    LinearLayout ll_video04 = ViewCache.findViewCached(convertView, R.id.ll_video04);
                    LinearLayout ll_video_root = ViewCache.findViewCached(convertView, R.id.ll_video_root);
                    ImageView iv_video01 = ViewCache.findViewCached(convertView, R.id.iv_video01);
                    ImageView iv_video02 = ViewCache.findViewCached(convertView, R.id.iv_video02);
                    ImageView iv_video03 = ViewCache.findViewCached(convertView, R.id.iv_video03);
                    ImageView iv_video04 = ViewCache.findViewCached(convertView, R.id.iv_video04);
                    TextView tv_title01 = ViewCache.findViewCached(convertView, R.id.tv_video01);
                    TextView tv_title02 = ViewCache.findViewCached(convertView, R.id.tv_video02);
                    TextView tv_title03 = ViewCache.findViewCached(convertView, R.id.tv_video03);
                    TextView tv_title04 = ViewCache.findViewCached(convertView, R.id.tv_video04);
                    TextView tv_subTitle = ViewCache.findViewCached(convertView, R.id.tv_video_type);
                    VideoHomeEntity.VideoHomeData data = videoHomeEntity == null ? null : videoHomeEntity.res_data;
                    List<VideoHomeEntity.VideoHomeItems> video_list = null;
                    // The row position picks the section: 2 shows hot_reco_list, 3 shows
                    // hot_rank_list and 4 shows new_list, each with its own heading. A null entity
                    // or null data leaves video_list null.
                    if (position == 2) {
                        tv_subTitle.setText("热门推荐");
                        video_list = data == null ? null : data.hot_reco_list;
                    } else if (position == 3) {
                        tv_subTitle.setText("热门排行");
                        video_list = data == null ? null : data.hot_rank_list;
                    } else {
                        tv_subTitle.setText("最新视频");
                        video_list = data == null ? null : data.new_list;
                    }
                    // Only the first four items fill the four slots; any further items are
                    // ignored. With fewer than four, the remaining slots are cleared.
                    int listSize = video_list == null ? 0 : video_list.size();
                    for (int i = 0; i < 4; i++) {
                        // Example: a list of two videos fills slots 0 and 1, while slots 2 and 3
                        // get a null item, which clears their image and title and leaves a null
                        // tag.
                        VideoHomeEntity.VideoHomeItems item = i < listSize ? video_list.get(i) : null;
                        switch (i) {
                            case 0:
                                setVideoImageText(item, iv_video01, tv_title01);
                                // The tag carries the video to onClick, which reads video_id from
                                // it.
                                ll_video01.setTag(item);
                                break;
                            case 1:
                                setVideoImageText(item, iv_video02, tv_title02);
                                ll_video02.setTag(item);
                                break;
                            case 2:
                                setVideoImageText(item, iv_video03, tv_title03);
                                ll_video03.setTag(item);
                                break;
                            case 3:
                                setVideoImageText(item, iv_video04, tv_title04);
                                ll_video04.setTag(item);
                                break;
                        }
                    }
                    ll_video01.setOnClickListener(this);
                    ll_video02.setOnClickListener(this);
                    ll_video03.setOnClickListener(this);
                    ll_video04.setOnClickListener(this);

                    // Tapping anywhere else on the section opens the video list with no category
                    // extra.
                    ll_video_root.setOnClickListener(this);
                    break;
                case 3:
                    if(convertView == null) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.view_home_guanggao, null);
                    }

                    iv_guanggao = ViewCache.findViewCached(convertView, R.id.iv_guanggao);

                    iv_guanggao.setOnClickListener(this);

                    break;

            }
            return convertView;

    }

    private void setVideoImageText(VideoHomeEntity.VideoHomeItems item, ImageView iv_video, TextView tv_title) {

        // A null item gives a null image path and an empty title, so a reused tile does not keep
        // the previous video's content.
        String imgpath = item == null ? null : item.pic_path;

        String title = item == null ? "" : item.video_name;

        // Image loading goes through the shared ImageLoader with the application's display
        // options.
        ImageLoader.getInstance().displayImage(imgpath, iv_video, MyApplication.getInstance().getImageOptions());
        tv_title.setText(title);
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Advances one page per tick and wraps to 0 after the last page. With 3 items, current 0
        // goes to 1 and 1 goes to 2 with a smooth scroll, while 2 jumps to 0 without animation
        // because current equals size - 1.
        int size = postersItems.size();
        if (size > 1) {
            int current = viewPager.getCurrentItem();
            viewPager.setCurrentItem((current + 1) % size, current == size - 1 ? false : true);
        }

        // Re-posts the next tick, so the loop keeps running every 1500 ms until stopHandler
        // removes the pending message.
        startHandler();

        return false;
    }

    @Override
    public void onClick(View v) {
        // The adapter is the listener for every clickable view it builds, so the view id decides
        // which screen opens.
        switch (v.getId()) {

            case R.id.viewPager:
                //跳转到详情
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                context.startActivity(intent);

                break;
            //搜索
            case R.id.iv_home_search:
                context.startActivity(new Intent(context, DanceSearchActivity.class));
                break;

            case R.id.tv_video_new:
                //最新推荐视频列表
                Intent newListActivity = new Intent(context, VideoListActivity.class);
                // The type extra passes a fixed label string that names the category to
                // VideoListActivity.
                newListActivity.putExtra("type", "最新推荐");
                context.startActivity(newListActivity);
                break;
            case R.id.tv_video_hot:
                //最热排行视频列表
                Intent hotListActivity = new Intent(context, VideoListActivity.class);
                hotListActivity.putExtra("type", "最热排行");
                context.startActivity(hotListActivity);
                break;
            case R.id.tv_video_recommend:
                //最新视频
                Intent refListActivity = new Intent(context, VideoListActivity.class);
                refListActivity.putExtra("type", "最新视频");
                context.startActivity(refListActivity);
                break;
            case R.id.ll_video_root:
                //视频列表界面
                context.startActivity(new Intent(context, VideoListActivity.class));
                break;
            case R.id.ll_video01:
            case R.id.ll_video02:
            case R.id.ll_video03:
            case R.id.ll_video04:
                //跳转到详情: the tile's tag is the video bound to it (null on an empty tile)
                VideoHomeEntity.VideoHomeItems item = (VideoHomeEntity.VideoHomeItems) v.getTag();
                // An empty tile still starts the player, with a null video_id extra.
                context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("video_id", item == null ? null : item.video_id));
                break;
            case R.id.iv_guanggao:
                //跳转到详情
                context.startActivity(new Intent(context, VideoPlayerActivity.class));

                break;
        }
    }

    public void startHandler() {
        // Removes any pending message 0 before posting a new one, so this handler never holds more
        // than one queued tick.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 1500);
    }

    public void stopHandler() {
        // Cancels the pending tick; handleMessage is the only place that re-posts, so auto-advance
        // stays halted until startHandler is called again.
        mHandler.removeMessages(0);
    }

    /**
     * Only replaces the reference. Rows show the new data the next time getView runs for them, and
     * getCount's tally reads it as well.
     */
    public void setVideoHomeEntity(VideoHomeEntity videoHomeEntity) {
        this.videoHomeEntity = videoHomeEntity;
    }
}
