/*
 * RecyclerView adapter for a scrolling home feed with three parts in order: one header row, one
 * row per block, then paged rows. The header row holds a looping banner pager with page dots and
 * three entry views. Each block in homeVideos becomes a video grid, a topic picture, a playback
 * grid or an empty view, depending on its type string. The paged rows show two items each, taken
 * from searchVideos or playBackVideos according to the type of the last block. getItemViewType,
 * onCreateViewHolder and onBindViewHolder all work from the same position arithmetic, and each
 * holder's click handler repeats that arithmetic through getAdapterPosition() to find the item it
 * was clicked for. The banner holder moves its pager forward every 3000 ms through a Handler, and
 * stores two of its views in the adapter's fields so the public refreshNewIcon and showMainGuide
 * can reach them.
 */
package com.dralevo.squaredance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.VideoListActivity;
import com.dralevo.squaredance.activity.VideoPlayerActivity;
import com.dralevo.squaredance.activity.WebBannerActivity;
import com.dralevo.squaredance.activity.temp.PlayBackVideoListActivity;
import com.dralevo.squaredance.activity.temp.RankActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.entity.HomeVideoEntity;
import com.dralevo.squaredance.entity.PlayBackVideoEntity;
import com.dralevo.squaredance.entity.SearchVideoEntity;
import com.dralevo.squaredance.live.LiveNavigator;
import com.dralevo.squaredance.login_register.LoginActivity;
import com.dralevo.squaredance.util.ActivityNavigator;
import com.dralevo.squaredance.utils.DateUtil;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.view.LoopViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页视频adapter
 */
public class HomeVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Count of rows above the blocks. Every position-to-index step subtracts it, so block i sits
     * at position i + 1 and the first paged row sits at position homeVideos.size() + 1.
     */
    private final int headerCount = 1;
    /**
     * Used to inflate, load images and start activities. Several click paths cast it to Activity,
     * and showMainGuide casts it to MainActivity, so it must be one for those paths to work.
     */
    private Context context;
    /**
     * These four lists are the caller's own objects, assigned by reference in the constructor.
     * Later counts and binds read whatever they hold at that moment, so the caller must notify the
     * adapter after changing them.
     */
    private List<HomeVideoEntity.HomeVideoDataInfors> homeVideos; // 视频块列表
    private List<SearchVideoEntity.SearchVideoItem> searchVideos; // 搜索视频列表
    private List<HomeVideoEntity.BannerItem> banners; // Banner条目
    private List<PlayBackVideoEntity.PlayBackVideoItem> playBackVideos;
    private LayoutInflater inflater;
    /**
     * Keyed by the block holder's "more" view. Because put replaces an existing key, a recycled
     * holder overwrites its own entry instead of adding a new one.
     */
    private HashMap<View, Integer> positionByView = new HashMap<>();
    /**
     * coachView and the newIcon field below are filled in only by BannerViewHolder's constructor.
     * They stay null until the header row has been created, which is why refreshNewIcon and
     * showMainGuide check them for null.
     */
    View coachView;
    ImageView newIcon;

    /**
     * Only stores the lists and builds an inflater. No row is created until the RecyclerView asks
     * for counts and holders.
     */
    public HomeVideoAdapter(Context context, List<HomeVideoEntity.HomeVideoDataInfors> videoColumns, List<SearchVideoEntity.SearchVideoItem> items, List<HomeVideoEntity.BannerItem> banners, List<PlayBackVideoEntity.PlayBackVideoItem> playBackVideos) {
        Logger.d("HomeVideoAdapter", "HomeAdapter1");
        this.context = context;
        this.homeVideos = videoColumns;
        this.searchVideos = items;
        this.banners = banners;
        this.playBackVideos = playBackVideos;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Two videos share one paged row, so each list adds its size halved and rounded up. With 5
        // search videos that is 3 rows, on top of the header and one row per block. Only the list
        // that matches the last block's type is counted.
        int count = homeVideos.size() + headerCount;
        int pagedType = pagedViewType();
        if (pagedType == 2) {
            count += (searchVideos.size() + 1) / 2;
        } else if (pagedType == 6) {
            count += (playBackVideos.size() + 1) / 2;
        }
        return count;
    }

    /**
     * View type of the paged rows after the blocks: 2 (search), 6 (playback) or 7 (none), from the
     * last block's type. getItemCount and getItemViewType both use it, so they always agree.
     */
    private int pagedViewType() {
        String type = homeVideos.isEmpty() ? null : homeVideos.get(homeVideos.size() - 1).type;
        if ("1".equals(type) || "2".equals(type)) {
            return 2;
        }
        return "5".equals(type) ? 6 : 7;
    }

    @Override
    public int getItemViewType(int position) {
        // headerView
        if (position < headerCount) {
            return 4;
        }

        // Positions 1 through homeVideos.size() are blocks. Position p maps to block p - 1, and
        // that block's type string picks the layout.
        if (position - 1 < homeVideos.size()) {
            String type = homeVideos.get(position - 1).type;
            // This check always passes here, because reaching this line already needs a valid
            // index into the list.
            if (homeVideos.size() > 0) {
                if ("1".equals(type)) {
                    return 0;
                } else if ("2".equals(type)) {
                    return 0;
                } else if ("3".equals(type)) {
                    return 1;
                } else if ("6".equals(type)) {
                    return 1;
                } else if ("5".equals(type)) {
                    return 5;
                }
            }
            // Any other type string, including null or "4", gets type 7, which onBindViewHolder
            // leaves unbound.
            return 7;
        }

        // 分页条目的类型取决于最后一个板块的类型
        return pagedViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every type getItemViewType can return (0, 1, 2, 4, 5, 6, 7) has a case below, so the
        // null default is never returned for a type the adapter produces.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 0: // 视频条目
                View blockView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_bankuai_item, parent, false);
                holder = new BlockViewHolder(blockView);
                break;
            case 1: // 专题条目
                View topicView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_zhuanti_item, parent, false);
                holder = new TopicViewHolder(topicView);
                break;
            case 2: // 搜索视频条目
                View pageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_fenye_item, parent, false);
                holder = new VideoPageViewHolder(pageView);
                break;
            case 4: // 头View (Banner)
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item_banner, parent, false);
                holder = new BannerViewHolder(headerView);
                break;
            case 5:
                View playBackBlockView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_playback_item, parent, false);
                holder = new PlayBackBlockViewHolder(playBackBlockView);
                break;
            case 6:
                View playBackPageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_fenye_item_playback, parent, false);
                holder = new PlayBackViewHolder(playBackPageView);
                break;
            case 7: // 空View
                holder = new EmptyViewHolder(new View(context));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Recomputed from the position rather than read from the holder. Both come from the same
        // getItemViewType, so the cast below matches the holder created for that type.
        int viewType = getItemViewType(position);
        if (viewType == 4) { // 头View Banner
            BannerViewHolder mBannerViewHolder = (BannerViewHolder) holder;
            mBannerViewHolder.bindBanners();
            // Clearing and rescheduling the tick means each rebind of the header pushes the next
            // automatic page change back by a full 3000 ms.
            mBannerViewHolder.stopAutoScroll();
            mBannerViewHolder.startAutoScroll();

        } else if (viewType == 0) { // 首页条目

            HomeVideoEntity.HomeVideoDataInfors videoColumn = homeVideos.get(position - headerCount);
            BlockViewHolder blockViewHolder = (BlockViewHolder) holder;

            List<HomeVideoEntity.HomeVideoItem> items = videoColumn.video_data;
            // A ColorDrawable of 0 is fully transparent, so pressing a grid cell shows no selector
            // highlight.
            blockViewHolder.videoGrid.setSelector(new ColorDrawable(0));
            blockViewHolder.titleText.setText(videoColumn.name);
            String blockPic = ImageUrlUtils.appendImageWidth(videoColumn.plate_pic_url, 360);
            ImageLoader.loadOriginal(context, blockPic, blockViewHolder.blockImage);
            Logger.d("xxx =>" + videoColumn.plate_pic_url);
            // Stores the adapter position for this holder's "more" view. The click listeners below
            // call getAdapterPosition() rather than reading this map.
            positionByView.put(blockViewHolder.moreText, position);
            // The grid's tag records, as a string, the row position its current adapter was built
            // for. If the holder is rebound at that same position, the existing HomeVideoAdapter2
            // only gets the new items. If it is bound at another position, for example tag "1" and
            // position 3, a new adapter is built and the tag becomes "3".
            HomeVideoAdapter2 mAdapter = (HomeVideoAdapter2) blockViewHolder.videoGrid.getAdapter();
            String preTag = (String) blockViewHolder.videoGrid.getTag();
            if (position - headerCount == homeVideos.size() - 1) {
                blockViewHolder.videoGrid.setAdapter(null);
            } else {
                if (mAdapter != null && preTag != null && preTag.equals(String.valueOf(position))) {
                    mAdapter.setItems(items);
                    mAdapter.notifyDataSetChanged();
                } else {
                    HomeVideoAdapter2 adapter = new HomeVideoAdapter2(context, items);
                    blockViewHolder.videoGrid.setTag(String.valueOf(position));
                    blockViewHolder.videoGrid.setAdapter(adapter);
                }
            }
        } else if (viewType == 1) {// 专题内容条目

            HomeVideoEntity.HomeVideoDataInfors homeVideoInfo = homeVideos.get(position - headerCount);
            TopicViewHolder holderTopic = (TopicViewHolder) holder;
            String topicPic = ImageUrlUtils.appendImageWidth(homeVideoInfo.show_pic_url, 720);
            ImageLoader.loadDefault(context, topicPic, holderTopic.coverImage);
            Logger.d("HomeVideoAdapter", "专题pic=>" + homeVideoInfo.show_pic_url);
        } else if (viewType == 2) {
            VideoPageViewHolder holderPage = (VideoPageViewHolder) holder;
            // Worked example: with 3 blocks, position 4 is paged row 0 and shows items 0 and 1,
            // while position 6 is row 2 and shows items 4 and 5.
            int itemPosition = (position - headerCount - homeVideos.size()) * 2;
            bindVideoItems(holderPage, itemPosition, searchVideos);
            // Fills the right slot, or hides it when the list has an odd length and this is the
            // last row.
            bindNextVideoItem(holderPage, itemPosition, searchVideos);
        } else if (viewType == 5) {
            HomeVideoEntity.HomeVideoDataInfors playBackBlock = homeVideos.get(position - headerCount);
            PlayBackBlockViewHolder playBackBlockViewHolder = (PlayBackBlockViewHolder) holder;
            List<HomeVideoEntity.HomeBackVideoItem> items = playBackBlock.playback_list;
            playBackBlockViewHolder.playBackGrid.setSelector(new ColorDrawable(0));
            playBackBlockViewHolder.titleText.setText(playBackBlock.name);
            ImageLoader.load(context, ImageUrlUtils.appendImageWidth(playBackBlock.plate_pic_url, 360), playBackBlockViewHolder.iconImage);
            // Same tag-and-reuse scheme as the video block above, but using HomeBackVideoAdapter
            // over playback_list.
            HomeBackVideoAdapter mAdapter = (HomeBackVideoAdapter) playBackBlockViewHolder.playBackGrid.getAdapter();
            String preTag = (String) playBackBlockViewHolder.playBackGrid.getTag();
            if (position - headerCount == homeVideos.size() - 1) {
                playBackBlockViewHolder.playBackGrid.setAdapter(null);
            } else {
                if (mAdapter != null && preTag != null && preTag.equals(String.valueOf(position))) {
                    mAdapter.setItems(items);
                    mAdapter.notifyDataSetChanged();
                } else {
                    HomeBackVideoAdapter adapter = new HomeBackVideoAdapter(context, items);
                    playBackBlockViewHolder.playBackGrid.setTag(String.valueOf(position));
                    playBackBlockViewHolder.playBackGrid.setAdapter(adapter);
                }
            }
        } else if (viewType == 6) {
            PlayBackViewHolder holderPlayBackPage = (PlayBackViewHolder) holder;
            // Same arithmetic as the search rows: row index times two gives the left item, and the
            // next index is the right one.
            int itemPosition = (position - headerCount - homeVideos.size()) * 2;
            bindPlayBackItems(holderPlayBackPage, itemPosition, playBackVideos);
            bindNextPlayBackItem(holderPlayBackPage, itemPosition, playBackVideos);
        }
    }

    /**
     * Fills the left slot of a paged row. position is the even list index computed in
     * onBindViewHolder.
     */
    private void bindVideoItems(VideoPageViewHolder holder, int position, List<SearchVideoEntity.SearchVideoItem> items) {
        SearchVideoEntity.SearchVideoItem videoItem = items.get(position);

        holder.nameText.setText(videoItem.video_name);

        String videoPic = null;
        // With no picture list, or an empty one, the image loader gets an empty string. Otherwise
        // the first picture's visit_url is passed through appendImageWidth with 360.
        if (videoItem.video_pic_list == null || videoItem.video_pic_list.size() <= 0) {
            videoPic = "";
        } else {
            videoPic = videoItem.video_pic_list.get(0).visit_url;
            videoPic = ImageUrlUtils.appendImageWidth(videoPic, 360);
        }
        ImageLoader.loadDefault(context, videoPic, holder.coverImage);

    }

    /**
     * The right slot shows item position + 1 only when that index exists. With 5 search videos,
     * row 2 has position 4; since 4 < 4 is false, the slot is hidden.
     */
    private void bindNextVideoItem(VideoPageViewHolder holder, int position, List<SearchVideoEntity.SearchVideoItem> items) {

        if (position < searchVideos.size() - 1) {
            SearchVideoEntity.SearchVideoItem item = items.get(position + 1);

            holder.nameText1.setText(item.video_name);

            String videoPic = null;
            if (item.video_pic_list == null || item.video_pic_list.size() <= 0) {
                videoPic = "";
            } else {
                videoPic = item.video_pic_list.get(0).visit_url;
                videoPic = ImageUrlUtils.appendImageWidth(videoPic, 360);
            }
            ImageLoader.loadDefault(context, videoPic, holder.coverImage1);
            holder.itemLayout1.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the slot's space in the row's layout.
            holder.itemLayout1.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Fills the left slot of a playback row. A non-empty create_time goes through Long.parseLong
     * before DateUtil formats it, so a non-numeric value throws NumberFormatException.
     */
    private void bindPlayBackItems(PlayBackViewHolder holder, int position, List<PlayBackVideoEntity.PlayBackVideoItem> items) {
        PlayBackVideoEntity.PlayBackVideoItem item = items.get(position);

        if (!TextUtils.isEmpty(item.create_time)) {
            holder.timeText.setText(DateUtil.getDanceCircleShowTime(Long.parseLong(item.create_time)));
        }

        if (!TextUtils.isEmpty(item.watch_count)) {
            // The watch count is shown as given, followed by the suffix "人看过".
            holder.personCountText.setText(item.watch_count + "人看过");
        }
        holder.nameText.setText(item.lord_name);

        holder.teachCountText.setText(item.video_title);

        // A null cover_pic leaves an empty string for the loader. Any other value gets width 360
        // appended.
        String coverPic = "";
        if (item.cover_pic != null) {
            coverPic = ImageUrlUtils.appendImageWidth(item.cover_pic, 360);
        }
        ImageLoader.loadDefault(context, coverPic, holder.coverImage);

    }

    /**
     * Same rule as bindNextVideoItem applied to playBackVideos: the right slot is shown only while
     * position + 1 is a valid index.
     */
    private void bindNextPlayBackItem(PlayBackViewHolder holder, int position, List<PlayBackVideoEntity.PlayBackVideoItem> items) {

        if (position < playBackVideos.size() - 1) {
            PlayBackVideoEntity.PlayBackVideoItem item = items.get(position + 1);

            if (!TextUtils.isEmpty(item.create_time)) {
                holder.timeText1.setText(DateUtil.getDanceCircleShowTime(Long.parseLong(item.create_time)));
            }

            if (!TextUtils.isEmpty(item.watch_count)) {
                holder.personCountText1.setText(item.watch_count + "人看过");
            }
            holder.nameText1.setText(item.lord_name);

            holder.teachCountText1.setText(item.video_title);

            String coverPic = "";
            if (item.cover_pic != null) {
                coverPic = ImageUrlUtils.appendImageWidth(item.cover_pic, 360);
            }
            ImageLoader.loadDefault(context, coverPic, holder.coverImage1);

            holder.itemLayout1.setVisibility(View.VISIBLE);
        } else {
            holder.itemLayout1.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 视频条目ViewHolder
     */
    private class BlockViewHolder extends RecyclerView.ViewHolder {

        public ImageView blockImage; // 视频分类图片
        public TextView moreText; // 更多分类
        public TextView titleText; // 分类名称
        public GridView videoGrid; // 分类视频


        /**
         * The listeners are attached once per holder. They read the block from homeVideos at click
         * time, so a recycled holder opens the block it currently shows.
         */
        public BlockViewHolder(View view) {
            super(view);

            videoGrid = (GridView) view.findViewById(R.id.bankuanGridView);
            titleText = (TextView) view.findViewById(R.id.tv_bankuai_name);
            blockImage = (ImageView) view.findViewById(R.id.iv_bankuai);
            moreText = (TextView) view.findViewById(R.id.tv_more);

            // The row is looked up again at click time through getAdapterPosition(), so the click follows the
            // holder's current position rather than the one it was created at.
            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    HomeVideoEntity.HomeVideoDataInfors videoColumn = homeVideos.get(position - headerCount);
                    // VideoListActivity receives the block's plate_code as "type" and its name as
                    // "name".
                    context.startActivity(new Intent(context, VideoListActivity.class).putExtra("type", videoColumn.plate_code).putExtra("name", videoColumn.name));
                }
            });

            videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    int listPosition = getAdapterPosition();
                    // The holder's row picks the block, and the grid cell position indexes that
                    // block's video_data.
                    HomeVideoEntity.HomeVideoDataInfors videoColumn = homeVideos.get(listPosition - headerCount);
                    HomeVideoEntity.HomeVideoItem videoItem = videoColumn.video_data.get(position);

                    context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("video_id", videoItem.video_id));
                }
            });

        }

    }

    /**
     * 回放视频条目ViewHolder
     */
    private class PlayBackBlockViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconImage; // 分类图标
        public TextView moreText; // 更多
        public TextView titleText; // 分类名称
        public GridView playBackGrid; // 分类视频


        /**
         * Same structure as BlockViewHolder, for playback blocks. "More" passes pl_id as "type" to
         * PlayBackVideoListActivity.
         */
        public PlayBackBlockViewHolder(View view) {
            super(view);

            playBackGrid = (GridView) view.findViewById(R.id.gridView_playBack);
            titleText = (TextView) view.findViewById(R.id.tv_name_playBack);
            iconImage = (ImageView) view.findViewById(R.id.iv_icon_playBack);
            moreText = (TextView) view.findViewById(R.id.tv_more_playBack);

            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    HomeVideoEntity.HomeVideoDataInfors videoColumn = homeVideos.get(position - headerCount);
                    context.startActivity(new Intent(context, PlayBackVideoListActivity.class).putExtra("type", videoColumn.pl_id).putExtra("name", videoColumn.name));
                }
            });

            playBackGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    int listPosition = getAdapterPosition();
                    HomeVideoEntity.HomeVideoDataInfors videoColumn = homeVideos.get(listPosition - headerCount);
                    List<HomeVideoEntity.HomeBackVideoItem> items = videoColumn.playback_list;
                    // A block without playback_list ignores the tap. Otherwise the tapped item's
                    // lord_id, room_id and cover_pic go to LiveNavigator, which needs context to
                    // be an Activity.
                    if (items != null) {
                        HomeVideoEntity.HomeBackVideoItem item = items.get(position);
                        LiveNavigator.showLiveUnavailable((Activity) context, item.lord_id, item.room_id, item.cover_pic);
                        Logger.d("HomeVideoAdapter", "mGridView:" + position);
                    }
                }
            });

        }

    }

    /**
     * 搜索视频条目ViewHolder
     */
    private class VideoPageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView blockImage;
        public TextView moreText;
        public TextView titleText;
        public LinearLayout itemLayout;
        public ImageView coverImage;
        public TextView nameText;
        public LinearLayout itemLayout1;

        public ImageView coverImage1;
        public TextView nameText1;

        /**
         * One listener, the holder itself, serves both slots and tells them apart by view id in
         * onClick.
         */
        public VideoPageViewHolder(View view) {
            super(view);

            titleText = (TextView) view.findViewById(R.id.tv_bankuai_name);
            blockImage = (ImageView) view.findViewById(R.id.iv_bankuai);
            moreText = (TextView) view.findViewById(R.id.tv_more);

            itemLayout = (LinearLayout) view.findViewById(R.id.ll_view);
            coverImage = (ImageView) view.findViewById(R.id.iv_pic);
            nameText = (TextView) view.findViewById(R.id.tv_name);

            itemLayout1 = (LinearLayout) view.findViewById(R.id.ll_view1);
            coverImage1 = (ImageView) view.findViewById(R.id.iv_pic1);
            nameText1 = (TextView) view.findViewById(R.id.tv_name1);

            itemLayout.setOnClickListener(this);
            itemLayout1.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_view:

                    // Left slot: for example, with 2 blocks and the holder at position 4, the row
                    // is 1 and the item is searchVideos index 2.
                    int itemPosition1 = (getAdapterPosition() - headerCount - homeVideos.size()) * 2;
                    Logger.d("HomeVideoAdapter", "分页item1=>"+itemPosition1);
                    SearchVideoEntity.SearchVideoItem videoItem = searchVideos.get(itemPosition1);

                    context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("video_id", videoItem.video_id));

                    break;

                case R.id.ll_view1:

                    // Right slot: the same row index times two, plus one, so 3 in the example
                    // above.
                    int itemPosition2 = (getAdapterPosition() - headerCount - homeVideos.size()) * 2 + 1;
                    Logger.d("HomeVideoAdapter", "分页item2=>"+itemPosition2);
                    SearchVideoEntity.SearchVideoItem videoItem1 = searchVideos.get(itemPosition2);

                    context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("video_id", videoItem1.video_id));

                    break;

            }
        }

    }

    /**
     * 回放视频分页条目ViewHolder
     */
    private class PlayBackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView coverImage;
        public TextView backLabel;
        public TextView timeText;
        public TextView personCountText;
        public TextView nameText;
        public TextView teachCountText;

        public ImageView coverImage1;
        public TextView backLabel1;
        public TextView timeText1;
        public TextView personCountText1;
        public TextView nameText1;
        public TextView teachCountText1;

        public LinearLayout itemLayout;
        public LinearLayout itemLayout1;

        /**
         * Playback counterpart of VideoPageViewHolder. Both slot layouts route to onClick, which
         * recomputes the list index from the holder's row.
         */
        public PlayBackViewHolder(View view) {
            super(view);

            coverImage = (ImageView) view.findViewById(R.id.iv_pic);
            backLabel = (TextView) view.findViewById(R.id.tv_back);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            personCountText = (TextView) view.findViewById(R.id.tv_person_count);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            teachCountText = (TextView) view.findViewById(R.id.tv_teach_count);

            coverImage1 = (ImageView) view.findViewById(R.id.iv_pic1);
            backLabel1 = (TextView) view.findViewById(R.id.tv_back1);
            timeText1 = (TextView) view.findViewById(R.id.tv_time1);
            personCountText1 = (TextView) view.findViewById(R.id.tv_person_count1);
            nameText1 = (TextView) view.findViewById(R.id.tv_name1);
            teachCountText1 = (TextView) view.findViewById(R.id.tv_teach_count1);

            itemLayout = (LinearLayout) view.findViewById(R.id.ll_view);
            itemLayout1 = (LinearLayout) view.findViewById(R.id.ll_view1);

            itemLayout.setOnClickListener(this);
            itemLayout1.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_view:

                    // Same index rule as the search rows, applied to playBackVideos. The chosen
                    // item opens through LiveNavigator.
                    int itemPosition1 = (getAdapterPosition() - headerCount - homeVideos.size()) * 2;
                    Logger.d("HomeVideoAdapter", "回放分页item1=>"+itemPosition1);
                    PlayBackVideoEntity.PlayBackVideoItem playBackItem = playBackVideos.get(itemPosition1);
                    LiveNavigator.showLiveUnavailable((Activity) context, playBackItem.lord_id, playBackItem.room_id, playBackItem.cover_pic);
                    Logger.d("HomeVideoAdapter", "mGridView:" + itemPosition1);

                    break;

                case R.id.ll_view1:

                    int itemPosition2 = (getAdapterPosition() - headerCount - homeVideos.size()) * 2 + 1;
                    Logger.d("HomeVideoAdapter", "回放分页item2=>"+itemPosition2);
                    PlayBackVideoEntity.PlayBackVideoItem playBackItem1 = playBackVideos.get(itemPosition2);

                    LiveNavigator.showLiveUnavailable((Activity) context, playBackItem1.lord_id, playBackItem1.room_id, playBackItem1.cover_pic);
                    Logger.d("HomeVideoAdapter", "mGridView:" + itemPosition2);

                    break;

            }
        }

    }

    /**
     * 专题条目ViewHolder
     */
    private class TopicViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverImage; // 专题图片
        public View lineTop;

        public TopicViewHolder(View view) {
            super(view);

            coverImage = (ImageView) view.findViewById(R.id.iv_pic);
            lineTop = view.findViewById(R.id.view_line_top);

            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first rule that matches decides what the tap does. Room and lord ids
                    // both set open the live screen with the room. A lord id alone opens it
                    // without one. After that come video_id (player), plate_code (video list),
                    // pl_id (playback list) and jump_url (web page). A block with none of these
                    // does nothing.
                    HomeVideoEntity.HomeVideoDataInfors homeVideoInfo = homeVideos.get(getAdapterPosition()
                            - headerCount);

                    if (!TextUtils.isEmpty(homeVideoInfo.playback_room_id) && !TextUtils.isEmpty(homeVideoInfo.lord_id)) {
                        LiveNavigator.showLiveUnavailable((Activity) context, homeVideoInfo.lord_id, homeVideoInfo.playback_room_id, homeVideoInfo.show_pic_url);
                    } else if (TextUtils.isEmpty(homeVideoInfo.playback_room_id) && !TextUtils.isEmpty(homeVideoInfo.lord_id)) {
                        LiveNavigator.showLiveUnavailable((Activity) context, homeVideoInfo.lord_id, homeVideoInfo.show_pic_url);
                    } else if (!TextUtils.isEmpty(homeVideoInfo.video_id)) {
                        context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("video_id", homeVideoInfo.video_id));
                    } else if (!TextUtils.isEmpty(homeVideoInfo.plate_code)) {
                        context.startActivity(new Intent(context, VideoListActivity.class).putExtra("type", homeVideoInfo.plate_code).putExtra("name", homeVideoInfo.name));
                    } else if (!TextUtils.isEmpty(homeVideoInfo.pl_id)) {//回放
                        context.startActivity(new Intent(context, PlayBackVideoListActivity.class).putExtra("type", homeVideoInfo.pl_id).putExtra("name", homeVideoInfo.name));
                    } else if (!TextUtils.isEmpty(homeVideoInfo.jump_url)) {//专题Item页
                        Logger.d("HomeVideoAdapter", "专题itemPic=>" + homeVideoInfo.jump_url);
                        context.startActivity(new Intent(context, WebBannerActivity.class).putExtra("info_url", homeVideoInfo.jump_url).putExtra("pic_url", homeVideoInfo.show_pic_url));
                    }
                }
            });
        }

    }

    /**
     * 空View(用于占位)
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds a bare View for type 7 rows. onBindViewHolder has no branch for this type, so
         * nothing is bound to it.
         */
        public EmptyViewHolder(View view) {
            super(view);
        }

    }

    /**
     * 轮播图ViewHolder
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder implements Handler.Callback, View.OnClickListener {

        /**
         * Carries message code 0, the auto-scroll tick. It is created with this holder as its
         * callback, so ticks arrive in handleMessage on the looper of the thread that built the
         * holder.
         */
        private Handler handler;
        private BannerPagerAdapter bannerAdapter;
        private List<View> dotViews;
        private LoopViewPager bannerPager;
        private LinearLayout dotContainer;
        private View coachEntry;
        private ImageView newIcon;
        private View hotEntry;
        private View orderEntry;

        public BannerViewHolder(View view) {
            super(view);
            handler = new Handler(this);
            dotViews = new ArrayList<>();
            bannerPager = (LoopViewPager) view.findViewById(R.id.viewPager);
            dotContainer = (LinearLayout) view.findViewById(R.id.ll_point);
            coachEntry = view.findViewById(R.id.mitv_coach);
            // Published to the adapter so showMainGuide can post its delayed guide call on this
            // view.
            coachView = coachEntry;
            hotEntry = view.findViewById(R.id.mitv_hot);
            orderEntry = view.findViewById(R.id.mitv_order);
            newIcon = (ImageView) view.findViewById(R.id.iv_new);
            // Published to the adapter's field of the same name so refreshNewIcon can reach it.
            // The holder's own field is the one used by onClick.
            HomeVideoAdapter.this.newIcon = newIcon;
            // Built once per holder over the shared banners list, then reattached to the pager on
            // every bindBanners.
            bannerAdapter = new BannerPagerAdapter(context, banners);
            coachEntry.setOnClickListener(this);
            hotEntry.setOnClickListener(this);
            orderEntry.setOnClickListener(this);
            // Ticks are scheduled only while the header is attached to a window. Detaching removes
            // the pending tick, so the pager is not advanced while it is off screen.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    startAutoScroll();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    stopAutoScroll();
                }
            });
            bannerPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Dragging (MOVE) cancels the pending tick. Lifting the finger or a cancelled
                    // gesture schedules a new one 3000 ms later.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP: // 抬起的时候需要自动滚动
                        case MotionEvent.ACTION_CANCEL:
                            startAutoScroll();
                            break;
                        case MotionEvent.ACTION_MOVE: // 手指移动时停止滚动
                            stopAutoScroll();
                            break;

                        default:
                            break;
                    }
                    // Returning false leaves the touch for the pager itself, so manual swiping
                    // still works.
                    return false;
                }
            });

            bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Every dot is enabled except the one for the selected page, which matches
                    // bindBanners disabling dot 0 at first. The bound check skips the disable step
                    // when the page index is at or past the dot count.
                    for (View v : dotViews) {
                        v.setEnabled(true);
                    }
                    if (position < dotViews.size()) {
                        dotViews.get(position).setEnabled(false);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });


            // These two calls read the adapter fields assigned earlier in this constructor, so
            // they must stay after those assignments.
            refreshNewIcon();
            Logger.d("xxx:初始化.setNewsState(iv_new)");
            showMainGuide();
            Logger.d("xxx:初始化.setIsShowNextView_Home(mitv_coach)");
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mitv_coach://教练
                    // Each entry tap is logged as an analytics event. A user who is not logged in
                    // is sent to LoginActivity instead of the entry's screen.
                    MobclickAgent.onEvent(context, TrackingConstants.Codes.sycd, TrackingConstants.Labels.coach);
                    if (!UserPrefs.getInstance().isLoginState()) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        // The first coach tap by a logged-in user records the click and hides the
                        // marker. Later taps skip this step because isClickNew is then true.
                        if (!UserPrefs.getInstance().isClickNew()) {
                            UserPrefs.getInstance().setClickNew(true);
                            newIcon.setVisibility(View.GONE);
                            Logger.d("xxx:(iv_new GONE)");
                        }
                        ActivityNavigator.startCoachList(context);
                    }
                    break;
                case R.id.mitv_hot://热门
                    MobclickAgent.onEvent(context, TrackingConstants.Codes.sycd, TrackingConstants.Labels.hot);
                    if (!UserPrefs.getInstance().isLoginState()) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        context.startActivity(new Intent(context, RankActivity.class));
                    }
                    break;
                case R.id.mitv_order://预约
                    if (!UserPrefs.getInstance().isLoginState()) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        // The page URL comes from the stored user info's getMyEnter and is opened
                        // with key_share set to 2.
                        String jumpUrl = UserPrefs.getSharedInstance().getUserInfo().getMyEnter();
                        context.startActivity(new Intent(context, WebBannerActivity.class).putExtra("info_url", jumpUrl).putExtra("key_share", 2));
                    }
                    break;
            }
        }

        /**
         * Reattaches the pager adapter and rebuilds the dots from scratch, one per banner, so the
         * dot count tracks the current size of banners.
         */
        private void bindBanners() {
            bannerPager.setAdapter(bannerAdapter);

            dotViews.clear();
            dotContainer.removeAllViews();
            for (HomeVideoEntity.BannerItem item : banners) {
                View dotView = new View(context);
                dotView.setBackgroundResource(R.drawable.selector_banner_dot);

                // getDimension returns pixels as a float. The int cast drops any fraction.
                int size = (int) context.getResources().getDimension(R.dimen.d_7dp);
                int margin = (int) context.getResources().getDimension(R.dimen.d_6dp);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.rightMargin = margin;
                dotViews.add(dotView);
                dotContainer.addView(dotView, params);
            }
            // With no banners, no dots are added and nothing is disabled.
            if (dotViews.size() > 0) {
                dotViews.get(0).setEnabled(false);
            }
        }

        /**
         * Removing before sending keeps at most one tick pending, so repeated calls do not speed
         * up paging.
         */
        public void startAutoScroll() {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 3000);
        }

        public void stopAutoScroll() {
            handler.removeMessages(0);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Moves to the next page, wrapping around. With 3 banners the pager goes 0 to 1 and 1
            // to 2 with animation, then 2 to 0 without animation, because the second argument is
            // false only on the last page.
            int size = banners.size();
            if (size > 1) {
                int position = bannerPager.getCurrentItem();
                bannerPager.setCurrentItem((position + 1) % size, (position != size - 1));
            }
            // The tick is rescheduled even when there are one or no banners, so paging resumes on
            // its own once banners grows past one and the next tick fires.
            startAutoScroll();
            return false;
        }

    }

    /**
     * The marker stays visible until the stored click flag becomes true. Nothing happens before
     * the header row has supplied newIcon.
     */
    public void refreshNewIcon() {
        if (newIcon != null)
            if (!UserPrefs.getInstance().isClickNew()) {
                newIcon.setVisibility(View.VISIBLE);
            } else {
                newIcon.setVisibility(View.GONE);
            }
    }

    /**
     * Waits 100 ms on the coach view before asking MainActivity to show its guide. It does nothing
     * until the header exists, and needs context to be a MainActivity.
     */
    public void showMainGuide() {
        if (coachView != null)
            coachView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) context).showGuideIfNeeded2();
                }
            }, 100);
    }
}
