/*
 * A gift-sending sheet for a live stream that fetches the gift list on first show (request code
 * 3110), pages the gifts eight per page in a ViewPager with dot indicators, and lets the user
 * select one gift at a time. Sending is handed to a GiftSendListener, and the send result comes
 * back through onSuccess/onFailure with request code 3112. After a successful send, gold is
 * deducted locally, the send button is swapped for a "continue" layout, and a 10-second countdown
 * runs on Handler messages with what == 1. While that window is open, a continue click sends a
 * higher combo count. showGifts must run before any send result, countdown tick or resetCountdown,
 * because it is what looks up goldText, continueLayout and continueTimeText.
 */
package com.dralevo.squaredance.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.LiveGiftListEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播送礼物弹窗
 */
public class LiveGiftDialog extends Dialog implements Handler.Callback, ResultCallback {
    private ViewPager viewPager;
    private RelativeLayout container;
    private TextView goldText;
    private TextView giveGiftButton;
    private ImageView closeButton;
    private GiftPagerAdapter giftAdapter;

    private LinearLayout dotLayout;
    private View contentView;

    private View continueLayout;
    private TextView continueTimeText;
    /**
     * Created with this dialog as its Callback, so ticks posted here land in handleMessage on the
     * thread that built the dialog.
     */
    private Handler handler = new Handler(this);
    private LiveGiftListEntity.LiveGiftListItem selectedGift;
    private GiftSendListener sendListener;
    /**
     * Combo count of the current run of sends: it is reset to 1 by a plain send and grows by one
     * for each successful repeat of the same gift within 10 seconds.
     */
    private int clickCount = 1;
    /**
     * Time and gift id of the last successful send; together they define the 10-second window in
     * which a repeat counts as a combo.
     */
    private long lastGiftTime = 0;
    /**
     * Seconds still shown on the continue layout; handleMessage counts it down, and the send
     * result and resetCountdown restore it to 10.
     */
    private int countdown = 10;
    private String lastGiftId = null;
    /**
     * Gold price captured at click time, deducted from the stored balance only when the send
     * succeeds.
     */
    private int goldCost;
    /**
     * Id of the gift captured when the send is clicked, used when the send result arrives.
     */
    private String sentGiftId;
    /**
     * One indicator view per page; only the current page's dot is disabled, which is the state
     * that marks it.
     */
    private List<View> dots = new ArrayList<>();

    public LiveGiftDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    public LiveGiftDialog(Context context) {
        this(context, R.style.customProgressDialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Cancels any pending tick and puts the plain send button back, ending the continue window
     * early; it needs showGifts to have run so that continueTimeText and continueLayout are set.
     */
    public void resetCountdown() {
        handler.removeMessages(1);
        countdown = 10;
        continueTimeText.setText(String.valueOf(countdown));
        giveGiftButton.setVisibility(View.VISIBLE);
        continueLayout.setVisibility(View.GONE);
    }

    private void initViews() {
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);

        contentView = getLayoutInflater().inflate(R.layout.dialog_live_give_gift, null);
        this.setContentView(contentView);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        container = (RelativeLayout) findViewById(R.id.rl_container);
        closeButton = (ImageView) findViewById(R.id.iv_cancel);

        dotLayout = (LinearLayout) findViewById(R.id.ll_point);

        // Bottom layout is the default; it only touches closeButton, container and viewPager,
        // which are all found above.
        setBottomLayout();

        giveGiftButton = (TextView) findViewById(R.id.tv_give_gift);
        // Stays disabled until a gift is selected in bindItem.
        giveGiftButton.setEnabled(false);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveGiftDialog.this.dismiss();
            }
        });

    }

    /**
     * Docks the window at the bottom at full width with no dimming behind it, fixes the container
     * height to 244dp, and passes 0 to addRule to remove the pager's CENTER_IN_PARENT rule that
     * setRightLayout may have added.
     */
    public void setBottomLayout() {
        closeButton.setVisibility(View.GONE);
        Window win = this.getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = win.getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        win.getAttributes().gravity = Gravity.BOTTOM;
        win.setWindowAnimations(R.style.bottom_anim_style);
        win.setDimAmount(0.0F);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height = getContext().getResources().getDimensionPixelOffset(R.dimen.d_244dp);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(layoutParams);
        ((RelativeLayout.LayoutParams) viewPager.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, 0);
    }

    /**
     * Counterpart of setBottomLayout: the window becomes a full-height panel on the right, the
     * container is 320dp wide, the pager is centred, and the close button is shown.
     */
    public void setRightLayout() {
        closeButton.setVisibility(View.VISIBLE);
        Window win = this.getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = win.getAttributes();

        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        win.setAttributes(params);
        win.getAttributes().gravity = Gravity.RIGHT;
        win.setWindowAnimations(R.style.right_anim_style);
        win.setDimAmount(0.0F);

        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = getContext().getResources().getDimensionPixelOffset(R.dimen.d_320dp);
        container.setLayoutParams(layoutParams);
        ((RelativeLayout.LayoutParams) viewPager.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    /**
     * Views are looked up again here because the send and continue handlers and the result
     * callbacks use them; calling this again replaces the adapter and rebuilds the dots.
     */
    public void showGifts(final List<LiveGiftListEntity.LiveGiftListItem> gifts) {
        giveGiftButton = (TextView) findViewById(R.id.tv_give_gift);
        continueLayout = findViewById(R.id.ll_gift_continue);
        continueTimeText = (TextView) findViewById(R.id.tv_gift_continue_time);
        goldText = (TextView) findViewById(R.id.tv_my_gold);

        int gold = UserPrefs.getInstance().getUserInfo().getGoldNum();
        // A zero or negative balance is shown as 0.
        if (gold > 0) {
            goldText.setText(gold + "金币");
        } else {
            goldText.setText("0金币");
        }

        giftAdapter = new GiftPagerAdapter(gifts);
        viewPager.setAdapter(giftAdapter);
        dots.clear();
        dotLayout.removeAllViews();
        // Dots are built only when there is more than one page, so with eight or fewer gifts the
        // indicator row stays empty.
        if (giftAdapter.getCount() > 1) {
            for (int i = 0; i < giftAdapter.getCount(); i++) {
                View dot = new View(getContext());
                dot.setBackgroundResource(R.drawable.selector_banner_dot);
                int wh = (int) (getContext().getResources().getDimension(R.dimen.d_7dp));
                int margin = (int) (getContext().getResources().getDimension(R.dimen.d_6dp));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wh, wh);
                lp.rightMargin = margin;
                dots.add(dot);
                dotLayout.addView(dot, lp);
            }
            if (dots.size() > 0) {
                dots.get(0).setEnabled(false);
            }
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (View child : dots) {
                    child.setEnabled(true);
                }
                // Guards the case with a single page, where no dots exist.
                if (position < dots.size()) {
                    dots.get(position).setEnabled(false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        giveGiftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectedGift != null && sendListener != null) {
                    // A plain send always starts a new combo at 1; the gift id and price are
                    // captured so the result is applied to this gift even if the selection changes
                    // before it arrives.
                    clickCount = 1;
                    goldCost = selectedGift.gold_num;
                    sentGiftId = selectedGift.gift_id;
                    sendListener.sendGift(selectedGift, clickCount);
                }
            }
        });

        continueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectedGift != null && sendListener != null) {
                    // Disabled until the 3112 result arrives (success or failure), so repeated
                    // taps cannot send overlapping requests.
                    continueLayout.setEnabled(false);
                    goldCost = selectedGift.gold_num;
                    sentGiftId = selectedGift.gift_id;
                    // Sends one more than the current count but leaves clickCount unchanged; it
                    // only grows in onSuccess. For example, the first send uses 1, continue sends
                    // 2, and on success clickCount becomes 2, so the next continue sends 3.
                    sendListener.sendGift(selectedGift, clickCount + 1);
                }
            }
        });

    }

    @Override
    public void onFailure(int requestCode, String errorMessage) {
        // The toast appears for any failed request, but only the send (3112) needs its continue
        // layout re-enabled.
        ToastUtils.showShortToast(getContext(), "网络错误");
        switch (requestCode) {
            case 3112:
                continueLayout.setEnabled(true);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, String url, Object object) {
        switch (requestCode) {
            case 3110:
                LiveGiftListEntity list = (LiveGiftListEntity) object;
                if (list.isSuccess()) {
                    LiveGiftListEntity.LiveGiftListData data = list.res_data;
                    // An empty or missing list leaves giftAdapter null, so the next show()
                    // requests the list again.
                    if (data != null && data.list != null && data.list.size() > 0) {
                        showGifts(data.list);
                    }
                } else {
                    ToastUtils.showShortToast(getContext(), list.msg);
                }
                break;
            // 3112 is the send result. The gift id and goldCost captured at click time are used.
            case 3112:
                BaseEntity baseEntity = (BaseEntity) object;
                continueLayout.setEnabled(true);
                if (baseEntity.isSuccess()) {
                    // Checked against the previous send before lastGiftTime and lastGiftId are
                    // overwritten below; the same gift succeeding again within 10000 ms extends
                    // the combo.
                    if (System.currentTimeMillis() - lastGiftTime < 10000 && sentGiftId.equals(lastGiftId)) {
                        clickCount += 1;
                    }
                    lastGiftTime = System.currentTimeMillis();
                    lastGiftId = sentGiftId;
                    // Local deduction by the price captured at click, e.g. 100 gold minus a
                    // 30-gold gift leaves 70; a result below zero is stored as is but displayed as
                    // 0.
                    UserPrefs.getInstance().getUserInfo().setGoldNum(UserPrefs.getInstance().getUserInfo().getGoldNum() - goldCost);
                    int gold = UserPrefs.getInstance().getUserInfo().getGoldNum();
                    if (gold > 0) {
                        goldText.setText(gold + "金币");
                    } else {
                        goldText.setText("0金币");
                    }
                    giveGiftButton.setVisibility(View.GONE);
                    continueLayout.setVisibility(View.VISIBLE);
                    countdown = 10;
                    // Clearing pending ticks first keeps only one countdown chain running when
                    // sends succeed in quick succession.
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);

                } else {
                    ToastUtils.showShortToast(getContext(), baseEntity.msg);
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // The list is fetched only until an adapter exists; the dialog opens at once and the pager
        // fills in when the 3110 result arrives.
        if (giftAdapter == null) {
            ApiManager.getInstance().getKApi().getGiftList(this);
        }
    }

    public void setSendListener(GiftSendListener sendListener) {
        this.sendListener = sendListener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            // Each tick shows the value and then decrements it, rescheduling itself after 1000 ms.
            // Starting from 10, it shows 10 down to 1 over ten ticks; the tick that finds 0
            // restores the send button about ten seconds after the first.
            if (countdown > 0) {
                continueTimeText.setText(String.valueOf(countdown));
                countdown--;
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                countdown = 10;
                continueTimeText.setText(String.valueOf(countdown));
                giveGiftButton.setVisibility(View.VISIBLE);
                continueLayout.setVisibility(View.GONE);
            }
        }
        return false;
    }

    private class GiftPagerAdapter extends PagerAdapter {

        /**
         * The five id arrays are parallel: index i names the views of slot i among the eight slots
         * in item_live_gift_dialog, so each must keep exactly eight entries to match the loop in
         * instantiateItem.
         */
        private int[] picIds = new int[]{R.id.iv_pic1, R.id.iv_pic2, R.id.iv_pic3, R.id.iv_pic4
                , R.id.iv_pic5, R.id.iv_pic6, R.id.iv_pic7, R.id.iv_pic8};

        private int[] itemIds = new int[]{R.id.ll_view1, R.id.ll_view2, R.id.ll_view3, R.id.ll_view4
                , R.id.ll_view5, R.id.ll_view6, R.id.ll_view7, R.id.ll_view8};

        private int[] checkIds = new int[]{R.id.iv_check1, R.id.iv_check2, R.id.iv_check3, R.id.iv_check4
                , R.id.iv_check5, R.id.iv_check6, R.id.iv_check7, R.id.iv_check8};

        private int[] nameIds = new int[]{R.id.tv_name1, R.id.tv_name2, R.id.tv_name3, R.id.tv_name4
                , R.id.tv_name5, R.id.tv_name6, R.id.tv_name7, R.id.tv_name8};

        private int[] goldIds = new int[]{R.id.tv_gold_count1, R.id.tv_gold_count2, R.id.tv_gold_count3, R.id.tv_gold_count4
                , R.id.tv_gold_count5, R.id.tv_gold_count6, R.id.tv_gold_count7, R.id.tv_gold_count8};

        private List<LiveGiftListEntity.LiveGiftListItem> gifts;

        /**
         * Views of the highlighted slot are kept here because each page inflates its own views,
         * and they are needed to clear the highlight when the selection moves or is toggled off.
         */
        private ImageView selectedCheck;
        private TextView selectedNameText;
        private TextView selectedGoldText;


        public GiftPagerAdapter(List<LiveGiftListEntity.LiveGiftListItem> gifts) {
            this.gifts = gifts;
        }

        @Override
        public int getCount() {
            // 8 gifts per page, at least one page
            return (gifts.size() - 1) / 8 + 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_live_gift_dialog, null);
            for (int i = 0; i < 8; i++) {
                // Maps a page slot to a list index, e.g. page 1 slot 3 is gift 11; slots past the
                // end of the list are bound to null and hidden.
                int index = position * 8 + i;
                if (index < gifts.size()) {
                    bindItem(view, i, gifts.get(index));
                } else {
                    bindItem(view, i, null);
                }
            }
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }


        /**
         * Fills one of the eight slots: a gift gets its image, price, name and a selection click
         * handler, and null hides the slot's views.
         */
        private void bindItem(View container, int i, final LiveGiftListEntity.LiveGiftListItem gift) {
            ImageView picView = (ImageView) container.findViewById(picIds[i]);
            final TextView goldView = (TextView) container.findViewById(goldIds[i]);
            final TextView nameView = (TextView) container.findViewById(nameIds[i]);
            final ImageView checkView = (ImageView) container.findViewById(checkIds[i]);
            View itemView = container.findViewById(itemIds[i]);
            if (gift != null) {
                ImageLoader.load(getContext(), gift.gift_pic_path, picView);
                goldView.setText(gift.gold_num + "金币");
                nameView.setText(gift.gift_name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //继续送
                        if (System.currentTimeMillis() - lastGiftTime < 10000 && lastGiftId != null && lastGiftId.equals(gift.gift_id)) {
                            giveGiftButton.setVisibility(View.GONE);
                            continueLayout.setVisibility(View.VISIBLE);
                        } else {
                            giveGiftButton.setVisibility(View.VISIBLE);
                            continueLayout.setVisibility(View.GONE);
                        }

                        // Selection toggles: with nothing selected, this gift is highlighted;
                        // clicking the selected gift clears it; clicking another moves the
                        // highlight to it.
                        if (selectedGift == null) {
                            selectedGift = gift;

                            selectedCheck = checkView;
                            selectedNameText = nameView;
                            selectedGoldText = goldView;

                            selectedNameText.setTextColor(Color.parseColor("#FFA019"));
                            selectedGoldText.setTextColor(Color.parseColor("#FFA019"));
                            selectedCheck.setVisibility(View.VISIBLE);
                        } else {
                            if (gift.equals(selectedGift)) {
                                selectedCheck.setVisibility(View.GONE);
                                selectedNameText.setTextColor(Color.parseColor("#FFFFFF"));
                                selectedGoldText.setTextColor(Color.parseColor("#999999"));
                                selectedCheck = null;
                                selectedGift = null;
                                selectedNameText = null;
                                selectedGoldText = null;
                            } else {
                                checkView.setVisibility(View.VISIBLE);
                                selectedCheck.setVisibility(View.GONE);
                                selectedNameText.setTextColor(Color.parseColor("#FFFFFF"));
                                selectedGoldText.setTextColor(Color.parseColor("#999999"));
                                selectedCheck = checkView;
                                selectedGift = gift;
                                selectedNameText = nameView;
                                selectedGoldText = goldView;
                                selectedNameText.setTextColor(Color.parseColor("#FFA019"));
                                selectedGoldText.setTextColor(Color.parseColor("#FFA019"));
                            }
                        }
                        // Sending is possible only while a gift is selected.
                        if (selectedGift == null) {
                            giveGiftButton.setEnabled(false);
                        } else {
                            giveGiftButton.setEnabled(true);
                        }
                    }
                });
            } else {
                picView.setVisibility(View.INVISIBLE);
                goldView.setVisibility(View.INVISIBLE);
                nameView.setVisibility(View.INVISIBLE);
                checkView.setVisibility(View.INVISIBLE);
                container.setOnClickListener(null);
            }
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    public interface GiftSendListener {
        /**
         * clickTimes is 1 for a plain send and the current combo count plus one for a continue
         * send; the outcome is expected back as request code 3112.
         */
        void sendGift(LiveGiftListEntity.LiveGiftListItem gift, int clickTimes);
    }
}
