/*
 * Full-screen photo pager opened from an intent: the "type" extra chooses whether images come from
 * a path list in the intent or from the static image-message lists of the team or personal chat
 * screens, and "position" chooses the first page. initIntentData fixes the page count, the adapter
 * builds a zoomable PhotoView per page from getImageUrl, and an "n/total" indicator stays up for
 * two seconds after each page change. An EventBus image-message event reruns the data setup and
 * refreshes the adapter. Tapping a photo closes the screen, and an optional button saves the
 * current page's bitmap to the media store.
 */
package com.dralevo.view.photoview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.PersonalChatActivity;
import com.dralevo.squaredance.activity.TeamChatActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.bean.DownLoadInfo;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.bean.GroupChatMessage;
import com.dralevo.squaredance.bean.PersonalChatMessage;
import com.dralevo.squaredance.util.DeviceUtil;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.utils.DownloadManager;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class ViewPagerActivity extends BaseActivity {
    private ViewPager viewPager;
    private TextView pageIndicator;
    /**
     * Page index from the "position" extra, 0 when absent; it is also the first number the
     * indicator shows.
     */
    private int startPosition;
    private ArrayList<String> imagePaths;
    ViewPagerActivity.PhotoPagerAdapter adapter;

    /**
     * 0:本地文件路径
     * 1;群聊图片
     * 2:私聊图片
     */
    int mediaType = -1;

    /**
     * Page count shared by the adapter, the indicator text and getImageState; for a type other
     * than 0 to 2 it stays 0 and the pager is empty.
     */
    private int totalCount;
    private Runnable hideIndicatorTask;
    private AlphaAnimation fadeOutAnimation;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager2);
        // Registered here and unregistered in onDestroy, so onEvent receives events only while the
        // activity exists.
        EventBus.getDefault().register(this);

        // The handler and fade animation must exist before initViews, which can call
        // showPageIndicator and build the hide task that uses them.
        handler = new Handler();
        fadeOutAnimation = new AlphaAnimation(1f, 0f);
        fadeOutAnimation.setDuration(1000);
        skipFastClickCheck = true;
        // Runs before initViews because the adapter count and the indicator decision both read
        // totalCount.
        initIntentData();
        initViews();
    }

    private void initIntentData() {
        Logger.d("initIntentData");
        Intent intent = getIntent();
        startPosition = intent.getIntExtra("position", 0); // init position
        Logger.d("intentPosition : " + startPosition);

        // Types 0, 1 and 2 set totalCount; any other value leaves it unchanged, 0 on the first
        // call.
        mediaType = intent.getIntExtra("type", -1);
        switch (mediaType) {
            case 0:
                imagePaths = intent.getStringArrayListExtra("paths");
                totalCount = imagePaths.size();
                break;
            case 1:
                // No copy of the list is kept: getImageUrl and getImageState later index the same
                // static list, so page positions must still match its entries.
                totalCount = TeamChatActivity.imageMessages.size();
                break;
            case 2:
                totalCount = PersonalChatActivity.imageMessages.size();
                break;
        }
    }

    private void checkAndSaveImage() {
        String sdcardState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            long sdcardTotalSize = DeviceUtil.getTotalStorage();
            long sdcardAvailableSize = DeviceUtil.getAvailableStorage();
            long sdcardUsedSize = sdcardTotalSize - sdcardAvailableSize;
            // 100 * 1024 * 1024 = 104,857,600 bytes; below that the save is refused with a toast.
            if (sdcardAvailableSize < 100 * 1024 * 1024) {
                ToastUtils.showShortToast(this, "可用空间不足100M~");
                return;
            }
            saveImageToAlbum();
        } else {
            ToastUtils.showShortToast(this, R.string.sdcard_unavailable);
        }
    }

    private void saveImageToAlbum() {
        // Loads the bitmap for the page currently shown, using the same URL rules as the pager.
        ImageLoader.loadUriInto(this, Uri.parse(getImageUrl(viewPager.getCurrentItem())), new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(final Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {

                // Inserts the bitmap through the content resolver on a new thread, keeping that
                // work off the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        final String urlTemp = MediaStore.Images.Media.insertImage(
                                getContentResolver(), resource, "", "");
                        // insertImage returns null when the entry cannot be created; no scan
                        // broadcast is sent then.
                        if (urlTemp == null) {
                            return;
                        }
                        // Asks the media scanner to index the new item so gallery apps can list
                        // it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.parse(urlTemp);
                        intent.setData(uri);
                        sendBroadcast(intent);
                    }
                }.start();
                ToastUtils.showShortToast(ViewPagerActivity.this, "图片已保存到相册");
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                ToastUtils.showShortToast(ViewPagerActivity.this, "保存失败");
            }
        });
    }

    private void initViews() {
        pageIndicator = (TextView) findViewById(R.id.tv_page);
        TextView saveImageToAlbum = (TextView) findViewById(R.id.tv_save_pic);
        // The save button is shown when this extra holds any non-empty string, and hidden when it
        // is absent or empty.
        String notDiaplay = getIntent().getStringExtra("notShowSaveButton");
        if (StringUtil.isNotEmpty(notDiaplay)) {
            saveImageToAlbum.setVisibility(View.VISIBLE);
            saveImageToAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkAndSaveImage();
                }
            });
        } else {
            saveImageToAlbum.setVisibility(View.GONE);
        }
        viewPager = (ViewPager) findViewById(R.id.pager);
        // 15 dp converted to pixels; at density 3.0 the gap between pages is 45 px.
        final int pageMargin = (int) (getResources().getDisplayMetrics().density * 15);
        viewPager.setPageMargin(pageMargin);
        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        // Set after setAdapter so the pager can move to the requested index.
        viewPager.setCurrentItem(startPosition);

        // Show page indicator if there are multiple photos
        if (totalCount > 1) {
            // With one page or none, this task stays null and no page listener is attached here.
            hideIndicatorTask = new Runnable() {
                @Override
                public void run() {
                    // The fade plays first and the view is then made invisible, so it stays hidden
                    // once the animation ends.
                    pageIndicator.startAnimation(fadeOutAnimation);
                    pageIndicator.setVisibility(View.INVISIBLE);
                }
            };
            // The page listener is attached below, so the starting page's number is shown directly
            // here.
            showPageIndicator(startPosition);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    showPageIndicator(position);
                }
            });
        } else {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Type 0 returns the stored path as given. For chat types, state 0 gives a file URL built from
     * the local path with its query removed; state 3 prefers the cached chat image file, and
     * otherwise queues a download of the stripped remote URL and returns that URL meanwhile. State
     * 6, or an empty stripped remote URL, leaves the result null.
     */
    private String getImageUrl(int position) {
        String url = null;
        switch (mediaType) {
            case 0:
                url = imagePaths.get(position);
                break;
            case 1:
                int imgState = getImageState(position);
                GroupChatMessage imageEntity = TeamChatActivity.imageMessages.get(position);
                if (imgState == 0) {
                    //发送图片
                    url = "file://" + ImageUrlUtils.stripQuery(imageEntity.imgUrl_local);
                } else if (3 == imgState) {
                    String temp = ImageUrlUtils.stripQuery(imageEntity.imgUrl);
                    if (!TextUtils.isEmpty(temp)) {
                        File imgFile = DanceFileUtil.getChatImg(temp);
                        if (imgFile.exists()) {
                            url = "file://" + imgFile.getAbsolutePath();
                        } else {
                            // This call still returns the remote URL; a later call for the same
                            // page uses the file once DanceFileUtil.getChatImg finds it on disk.
                            DownloadManager.addDownloadTask(new DownLoadInfo(temp, 0));
                            //若本地没有，则异步获取原图，先显示网络地址。
                            url = temp;
                        }
                    }
                }
                break;
            case 2:
                int imgState2 = getImageState(position);
                PersonalChatMessage imageEntity2 = PersonalChatActivity.imageMessages.get(position);
                if (imgState2 == 0) {
                    //发送图片
                    url = "file://" + ImageUrlUtils.stripQuery(imageEntity2.imgUrl_local);
                } else if (3 == imgState2) {
                    String temp = ImageUrlUtils.stripQuery(imageEntity2.imgUrl);
                    if (!TextUtils.isEmpty(temp)) {
                        File imgFile = DanceFileUtil.getChatImg(temp);
                        if (imgFile.exists()) {
                            url = "file://" + imgFile.getAbsolutePath();
                        } else {
                            // Same download fallback as the team chat branch above.
                            DownloadManager.addDownloadTask(new DownLoadInfo(temp, 0));
                            //若本地没有，则异步获取原图，先显示网络地址。
                            url = temp;
                        }
                    }
                }
                break;
        }
        return url;
    }


    /**
     * Cancels any pending hide before posting a new one, so quick page changes keep the indicator
     * up until two seconds after the last change. Positions are zero-based: position 2 of 5 shows
     * "3/5".
     */
    public void showPageIndicator(int position) {
        handler.removeCallbacks(hideIndicatorTask);
        pageIndicator.setVisibility(View.VISIBLE);
        pageIndicator.setText((position + 1) + "/" + totalCount);
        // Hide indicator two seconds later
        handler.postDelayed(hideIndicatorTask, 2000);
    }

    /**
     * 0: image sent by the current user, 3: image received from another user, 6: anything else
     */
    public int getImageState(int position) {
        // With no pages, this returns 6 without touching the chat lists. Return 3 requires
        // newstype "image" and a _from other than the current user.
        // The user id is compared only after DeviceUtils.addMarkSuffix.
        if (totalCount > 0) {
            if (mediaType == 1) {
                GroupChatMessage imageEntity = TeamChatActivity.imageMessages.get(position);
                String userId = DeviceUtils.addMarkSuffix(UserPrefs.getInstance().getUserInfo().getUserId());
                String fromUserId = imageEntity._from;
                String imgType = imageEntity.newstype;
                if ("image".equals(imgType)) {
                    if (userId.equals(fromUserId)) {
                        return 0;
                    } else {
                        return 3;
                    }
                }
            } else if (mediaType == 2) {
                PersonalChatMessage imageEntity = PersonalChatActivity.imageMessages.get(position);
                String userId = DeviceUtils.addMarkSuffix(UserPrefs.getInstance().getUserInfo().getUserId());
                String fromUserId = imageEntity._from;
                String imgType = imageEntity.newstype;
                if ("image".equals(imgType)) {
                    if (userId.equals(fromUserId)) {
                        return 0;
                    } else {
                        return 3;
                    }
                }
            }
        }
        return 6;
    }

    /**
     * Left empty; this activity does its setup in onCreate through initIntentData and initViews.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    /**
     * Pages are built on demand from getImageUrl, so each page reflects totalCount and the chat
     * lists as they are when it is instantiated.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return totalCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Uri uri = Uri.parse(getImageUrl(position));
            PhotoView photoView = new PhotoView(ViewPagerActivity.this);
            photoView.enable();
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.loadUri(this, uri, photoView);
            // Tapping any page closes the viewer through clickListener.
            photoView.setOnClickListener(clickListener);
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added in instantiateItem; the PhotoView is not reused.
            container.removeView((View) object);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Applied right after super.finish so closing, including through a photo tap, plays the
        // zoom-out animation.
        overridePendingTransition(R.anim.no_anim, R.anim.scale_zoom_out);

    }

    /**
     * Called by EventBus for each posted EventEntity; only the received-image key is handled. It
     * rereads the count from the intent and the static lists, reattaches the hide task and page
     * listener when several pages exist, then tells the adapter the count may have changed. The
     * indicator is not shown here; it appears on the next page selection.
     */
    public void onEvent(EventEntity event) {
        if ("EVENT_KEY_RECEIVED_IMG_MSG".equals(event.key)) {
            Logger.d("EVENT_KEY_RECEIVED_IMG_MSG");
            initIntentData();
            if (totalCount > 1) {
                hideIndicatorTask = new Runnable() {
                    @Override
                    public void run() {
                        pageIndicator.startAnimation(fadeOutAnimation);
                        pageIndicator.setVisibility(View.INVISIBLE);
                    }
                };
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        showPageIndicator(position);
                    }
                });
            } else {
                pageIndicator.setVisibility(View.INVISIBLE);
            }
            // PhotoPagerAdapter keeps the default getItemPosition, so pages already created keep
            // their views and mainly the new count takes effect.
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
