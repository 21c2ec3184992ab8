/*
 * Lets the user write a short message and post a live-stream share to the dance circle, or a medal
 * share when the intent's TYPE_MEDAL extra is 5. initData copies the intent extras into fields and
 * shows the cover and title. sendShare later packs those same fields and the typed text into a
 * request map and passes this activity to the group API's sendDynamic. The outcome is handled in
 * onSuccess and onFailure, which both close the progress dialog; a successful result posts two
 * EventBus events and closes the screen. initView must run before initData and initListener, since
 * both use the views it binds.
 */
package com.dralevo.squaredance.activity.temp;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.faceview.FaceUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享直播或勋章至舞友圈
 */
public class ShareZhiBoVideoActivity extends ToolBarBaseActivity implements View.OnClickListener {
    private Button sendButton;
    private EditText editContent;
    private Button leftButton;
    private String liveRoomId;
    private ImageView iconView;
    private TextView titleView;
    private String titleDesc;
    private String coverPic;
    /**
     * Sent as the request's type value; it is -1 when the intent has no type extra.
     */
    private int type;
    private String lordPicPath;
    private String lordId;
    private String liveUserNo;
    private String content;
    private TextView wordCountView;
    /**
     * A value of 5 selects the medal branch in both initData and sendShare; the value is -1 when
     * the extra is absent, and any other value is handled as a live share.
     */
    private int shareType;
    private String shareTitle;
    /**
     * Only set on the medal path; on a live share it stays null, so the request map's url entry is
     * null.
     */
    private String webUrl;

    @Override
    protected void initView() {
        setContentView(R.layout.zb_share_activity);
        editContent = (EditText) findView(R.id.et_send_content);
        iconView = (ImageView) findView(R.id.iv_icon);
        titleView = (TextView) findView(R.id.tv_title);
        sendButton = (Button) findView(R.id.btn_sendShare);
        wordCountView = (TextView) findView(R.id.tv_word_count);
        initLeftButton();

        SoftInputUtils.focusAndShowSoftInput(editContent, this);
    }

    /**
     * The toolbar's left title button acts as a back control; its clicks go to onClick, which
     * finishes without the unsaved-text prompt that onBackPressed shows.
     */
    private void initLeftButton() {
        leftButton = toolBar.getBtnTitleLeft();
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setTextColor(getResources().getColor(R.color.search_normal));
        leftButton.setTextSize(17);
    }

    @Override
    protected void initData() {
        // Starts the counter at zero, because onTextChanged only fires once the text changes.
        wordCountView.setText(getResources().getString(R.string.wordCount_txt, 0));
        liveRoomId = getIntent().getStringExtra("live_room_id");
        type = getIntent().getIntExtra("type", -1);
        lordPicPath = getIntent().getStringExtra("lord_pic_path");
        lordId = getIntent().getStringExtra("lord_id");
        liveUserNo = getIntent().getStringExtra("live_user_no");
        coverPic = getIntent().getStringExtra("cover_pic");
        titleDesc = getIntent().getStringExtra("title_desc");

        // The live cover is loaded first; the medal branch below overwrites coverPic and reloads
        // iconView, so on a medal share picture_address is both shown and sent.
        ImageLoader.loadRounded(this, coverPic, iconView);
        titleView.setText(titleDesc);

        // 用来确定分享类型是勋章还是直播
        shareType = getIntent().getIntExtra("TYPE_MEDAL", -1);
        if (shareType == 5) {
            toolBar.setHeaderTitlesSimple("返回", "分享至舞友圈", null);

            String medalId = getIntent().getStringExtra("medalId");
            coverPic = getIntent().getStringExtra("picture_address");
            shareTitle = getIntent().getStringExtra("title_desc");
            webUrl = getIntent().getStringExtra("web_url");
            Logger.d("ShareZhiBoVideoActivity", "cover_pic 2=>" + coverPic + "web_url2=>" + webUrl);

            ImageLoader.loadRounded(this, coverPic, iconView);
            titleView.setText(shareTitle);
        } else {
            toolBar.setHeaderTitlesSimple("返回", "分享直播至舞友圈", null);
        }
    }

    @Override
    protected void initListener() {
        leftButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the raw characters, spaces included, so typing "a b" shows 3.
                wordCountView.setText(getResources().getString(R.string.wordCount_txt, s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTitleLeft:
                finish();
                break;
            case R.id.btn_sendShare:

                // Trimmed text may be empty; the share is still sent, with an empty message.
                content = editContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    content = "";
                }
                // Checked before sendShare, so no progress dialog appears while offline.
                if (!DeviceUtils.isNetworkConnected()) {
                    ToastUtils.showLongToast(this, R.string.network_unavailable);
                    return;
                }

                sendShare();
                break;
        }
    }

    private void sendShare() {
        showProgressDialog(getString(R.string.waitting));
        // Every entry comes from fields set in initData; a missing intent extra goes in as a null
        // value, which HashMap accepts.
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", String.valueOf(type));
        map.put("live_room_id", liveRoomId);
        map.put("cover_pic", coverPic);
        map.put("lord_pic_path", lordPicPath);
        map.put("lord_id", lordId);
        map.put("live_user_no", liveUserNo);
        map.put("sys", "0");
        map.put("url", webUrl);
        map.put("dyna_type", "online_video");
        // Both branches send the same map and differ only in the title: shareTitle for medals,
        // titleDesc otherwise.
        if (shareType == 5) {
            ApiManager.getInstance().getGroupApi().sendDynamic(this, FaceUtils.replaceFaceTextWithTags(content),null, 1, null, shareTitle, map);
            Logger.d("ShareZhiBoVideoActivity", "请求了分享勋章 ");
        }else {
            ApiManager.getInstance().getGroupApi().sendDynamic(this, FaceUtils.replaceFaceTextWithTags(content),null, 1, null, titleDesc, map);
            Logger.d("ShareZhiBoVideoActivity", "请求了分享直播");
        }
    }

    @Override
    public void onSuccess(int requestCode, String resultString, Object entity) {
        super.onSuccess(requestCode, resultString, entity);
        Logger.d("ShareZhiBoVideoActivity", "分享直播_result=>" + resultString + "\n" + entity);
        // Dismissed for every request code, before the code is checked; only 1002 is acted on.
        dismissProgressDialog();
        switch (requestCode) {
            case 1002:
                BaseEntity bEntity = (BaseEntity) entity;
                if (bEntity.isSuccess()) {
                    Logger.d("ShareZhiBoVideoActivity", "isSuccess了");

                    // Two events are posted, circle change first and then live share success,
                    // before the screen closes.
                    EventBus.getDefault().post(new EventEntity("DANCE_CIRCLE_CHANGE", null));

                    Logger.d("ShareZhiBoVideoActivity", "发送EventBus 了");

                    EventBus.getDefault().post(new EventEntity("LIVE_SHARE_SUCCESS", null));
                    // Avoids a second finish if the screen is already closing when the response
                    // arrives.
                    if (!isFinishing()) {
                        finish();
                    }
                } else {
                    // On a failed result the screen stays open with the text intact, so the user
                    // can send again.
                    ToastUtils.showLongToast(this, bEntity.msg);
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, String errorString) {
        super.onFailure(requestCode, errorString);
        dismissProgressDialog();
        // Every failure shows the same network error toast, whatever errorString holds.
        ToastUtils.showLongToast(this, R.string.network_error);
    }

    @Override
    public void onBackPressed() {
        // Untrimmed text is checked, so even spaces alone bring up the exit confirmation; with
        // empty text, back behaves normally.
        String typedText = editContent.getText().toString();
        if (!TextUtils.isEmpty(typedText)) {
            DialogFactory.getInstance().showConfirm(this, null, "退出此次编辑?", new DialogClickListener() {
                @Override
                public void onClick(int which) {
                    // Only the positive button closes the screen; any other choice keeps the text.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ShareZhiBoVideoActivity.this.finish();
                    }
                }
            });
        } else {
            super.onBackPressed();
        }
    }
}
