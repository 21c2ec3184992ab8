/*
 * A screen for composing a post made of text plus pictures. The image picker opens on first
 * creation, asking for at most nine pictures, and a background thread writes resized copies of the
 * chosen pictures. The input area moves among three view states: hidden, soft keyboard and face
 * panel. Clicks, touches and a global layout listener drive these changes, and the listener works
 * out the keyboard height from the visible window frame; delayed Handler messages finish the
 * layout work once the window settles. Sending with pictures first fetches an upload token, then
 * uploads the queued images one by one, adding each resulting URL to sucPath before submitApply
 * publishes them; a send without pictures calls submitApply at once. A successful publish reply
 * posts an EventBus change event and closes the screen, and each failure path shown clears
 * isSubmiting.
 */
package com.dralevo.squaredance.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.temp.multi.MultiImageSelectorActivitys;
import com.dralevo.squaredance.adapter.SendStateAdapter;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.data.SPEngine;
import com.dralevo.squaredance.dialog.DialogCallBack;
import com.dralevo.squaredance.dialog.IDialog;
import com.dralevo.squaredance.engine.RequestFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.FileImageInfo;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.net.OnUploadCallback;
import com.dralevo.squaredance.util.ImageUtils;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.utils.FileMd5Util;
import com.dralevo.squaredance.util.FileUtils;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.utils.UIUtil;
import com.dralevo.squaredance.utils.UmengClickEvent;
import com.dralevo.squaredance.utils.UrlUtils;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.view.ImagePagerActivity;
import com.dralevo.view.ToolBarView;
import com.dralevo.view.faceview.FaceContainer;
import com.dralevo.view.faceview.FaceHelper;
import com.dralevo.view.faceview.FaceInfo;
import com.dralevo.view.faceview.StaticRichEditText;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场舞  发布消息
 */

public class SendDynamicActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ToolBarView mToolBar;
    private LinearLayout ll_bottom;
    private GridView gridView;
    private StaticRichEditText et_description;
    private SendStateAdapter sendStateAdapter;
    /**
     * Request code used when launching the picker; onActivityResult only accepts results that
     * carry this code.
     */
    private int image_open = 1;
    private ArrayList<FileImageInfo> imageItem;
    private String content;
    /**
     * Set once Send passes its checks and cleared by the failure paths; while it is true,
     * onBackPressed skips the discard prompt.
     */
    private boolean isSubmiting;

    private LinearLayout ll_root;
    private ScrollView scrollview;

    private FaceContainer faceContainer;
    private LinearLayout ll_input_container;

    /**
     * Last keyboard height measured by the layout listener, 0 when the keyboard is hidden; the
     * listener does work only when this value changes.
     */
    private int curKeyBoardHeight;
    /**
     * Stays 0 until the first processViewState call, then holds 1, 2 or 3.
     */
    private int curViewState;

    /**
     * Last non-zero keyboard height. The face panel takes this height, so swapping keyboard and
     * panel leaves the input bar where it was.
     */
    private int keyBoardH;
    private Handler mHandler;
    private final int MSG_PROCESS_VIEWSTATE = 0x01;
    private final int MSG_SHOWFACE = 0x02;
    private final int MSG_LAYOUT_FACE = 0x03;
    private final int MSG_LAYOUT_SCROLLVIEW = 0x04;

    int statusBarH;
    int toolbarH;
    int screenHeight;

    /**
     * Image URLs collected in upload order and passed to publishDynamic.
     */
    private List<String> sucPath = new ArrayList<String>();
    /**
     * Upload queue: uploadImage always sends index 0 and the upload callback removes it after
     * success; the adapter also receives this list.
     */
    private ArrayList<String> mTempPath = new ArrayList<String>();
    /**
     * Current selection, shared with the adapter, sent back to the picker as its preselection, and
     * copied into the upload queue on Send.
     */
    private ArrayList<String> mSelectPath = new ArrayList<String>();
    /**
     * Volatile because the compression thread reads this reference while onActivityResult replaces
     * it on the UI thread.
     */
    private volatile List<String> mCompressPath = new ArrayList<String>();

    private ImageView iv_input_type;
    private String upload_token;
    private String access_prefix_url;
    private String img_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The picker opens as soon as the screen is first created.
        if (null == savedInstanceState) {
            // A recreated instance finishes instead, so the picker is never launched twice and no
            // state has to be restored.
            gotoChoosePic();
        }

        if (null != savedInstanceState) {
            finish();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.send_state_act);
        ll_root = $(R.id.ll_root);
        ll_bottom = $(R.id.ll_bottom);
        mToolBar = $(R.id.toolbar);
        gridView = (GridView) findViewById(R.id.gridView);
        et_description = (StaticRichEditText) findViewById(R.id.et_description);
        scrollview = $(R.id.scrollview);
        faceContainer = $(R.id.face_container);
        ll_input_container = $(R.id.ll_input_container);
        iv_input_type = (ImageView) ll_input_container.findViewById(R.id.iv_input_type);
        initToolBar();

    }

    private void initToolBar() {
        mToolBar.setHeaderTitlesSimple(null, null, null);

        Button btnTitleLeft = mToolBar.getBtnTitleLeft();
        btnTitleLeft.setVisibility(View.VISIBLE);
        btnTitleLeft.setText("取消");
        btnTitleLeft.setOnClickListener(this);
        btnTitleLeft.setTextColor(getResources().getColor(R.color.search_normal));
        btnTitleLeft.setTextSize(17);

        Button btnTitleRight = mToolBar.getBtnTitleRight();
        btnTitleRight.setVisibility(View.VISIBLE);
        btnTitleRight.setText("发送");
        btnTitleRight.setOnClickListener(this);
        btnTitleRight.setTextColor(0xFFCD3436);

    }

    @Override
    protected void initData() {

        statusBarH = UIUtil.getStatusBarHeight(this);
        screenHeight = UIUtil.getDisplayMetrics(this).heightPixels;

        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imageItem = new ArrayList<>();

        FileImageInfo fileImageInfo = new FileImageInfo("add_image", "add_image");
        imageItem.add(fileImageInfo);

        sendStateAdapter = new SendStateAdapter(this, imageItem, mSelectPath, mTempPath);
        gridView.setAdapter(sendStateAdapter);
        gridView.setOnItemClickListener(this);

        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PROCESS_VIEWSTATE:
                        processViewState(msg.arg1);
                        break;
                    case MSG_SHOWFACE:
                        // The face panel is shown only if the state is still 3 when the message
                        // runs; it gets the full width and keyBoardH height, and a second layout
                        // pass is queued 300 ms later.
                        if (curViewState != 3) {
                            faceContainer.setVisibility(View.GONE);
                        } else {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, keyBoardH);
                            faceContainer.setLayoutParams(params);
                            faceContainer.setVisibility(View.VISIBLE);
                            mHandler.sendEmptyMessageDelayed(MSG_LAYOUT_FACE, 300);
                        }
                        // falls through to lay out the face panel again
                    case MSG_LAYOUT_FACE:
                        // Repeats the sizing so the panel ends up correct even if the first layout
                        // ran before the window had settled.
                        if (curViewState != 3) {
                            faceContainer.setVisibility(View.GONE);
                        } else {
                            LinearLayout.LayoutParams faceparams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, keyBoardH);
                            faceContainer.setLayoutParams(faceparams);
                            faceContainer.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MSG_LAYOUT_SCROLLVIEW:
                        // Undoes the pinning done before a keyboard/face swap: weight 1 with
                        // height 0 makes the scroll view fill whatever space is left again.
                        LinearLayout.LayoutParams scrollparams=(LinearLayout.LayoutParams)scrollview.getLayoutParams();
                        scrollparams.weight=1;
                        scrollparams.height=0;
                        scrollview.setLayoutParams(scrollparams);
                        break;
                }
            }
        };

    }
    @Override
    protected void bindEvent() {
        iv_input_type.setOnClickListener(this);
        faceContainer.setOnFaceClickListener(new FaceContainer.OnFaceClickListener() {
            @Override
            public void onDelete() {
                et_description.backSpace();
            }

            @Override
            public void onCheck(FaceInfo faceInfo) {
                et_description.inputFaceText(faceInfo.faceText);
            }
        });

        et_description.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The state is read before the switch because processViewState changes
                    // curViewState.
                    int beforeState = curViewState;
                    boolean ret=processViewState(2);
                    // The scroll view is pinned only when the touch actually switched to the
                    // keyboard and it came from the face panel.
                    if(ret) {
                        if (beforeState == 3) {
                            int scrollviewHeight = scrollview.getHeight();
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollview.getLayoutParams();
                            params.weight = 0;
                            // The scroll view is fixed at its current pixel height so it does not
                            // resize while the panel hides and the keyboard rises;
                            // MSG_LAYOUT_SCROLLVIEW releases it 300 ms later.
                            params.height = scrollviewHeight;
                            scrollview.setLayoutParams(params);
                            mHandler.sendEmptyMessageDelayed(MSG_LAYOUT_SCROLLVIEW,300);
                        }
                    }
                }
                // Returning false lets the edit text still handle the touch itself, for focus and
                // cursor placement.
                return false;
            }
        });
        iv_input_type.setOnClickListener(this);
        // Keyboard appearance is detected only through this listener, so view-state changes caused
        // by the keyboard hiding depend on it.
        setViewTreeObserver();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_input_type:

                // Toggles between keyboard and face panel; from state 0 or 1 neither branch runs,
                // but the scroll view is still pinned and released.
                if (curViewState == 3) {
                    processViewState(2);
                } else if (curViewState == 2) {
                    processViewState(3);
                }
                int scrollviewHeight = scrollview.getHeight();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollview.getLayoutParams();
                params.weight = 0;
                params.height = scrollviewHeight;
                scrollview.setLayoutParams(params);
                mHandler.sendEmptyMessageDelayed(MSG_LAYOUT_SCROLLVIEW,300);

                break;
            case R.id.btnTitleLeft:
                finish();
                break;
            case R.id.btnTitleRight:
                content = et_description.getText().toString().trim();
                // Posting is refused only when there is no text and no picture; a picture-only
                // post gets a default text below.
                if (TextUtils.isEmpty(content) && ((mSelectPath == null) || (mSelectPath.size() == 0))) {
                    ToastUtils.showLongToast(this, "请输入文本");
                    return;
                }
                if (!DeviceUtils.isNetworkConnected()) {
                    ToastUtils.showLongToast(this, R.string.network_unavailable);
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    content = "发表图片";
                }
                // State 1 hides the keyboard and input bar before the progress dialog covers the
                // screen.
                processViewState(1);
                showProgressDialog(getString(R.string.waitting));
                // An adapter count above 1 takes the token-and-upload route; otherwise the text is
                // published directly.
                if (sendStateAdapter != null && sendStateAdapter.getCount() > 1) {
                    isSubmiting = true;
                    requestGetUPloadToken();
                } else {
                    isSubmiting = true;
                    submitApply();
                }
                break;
        }
    }



    /**
     * View states: 1 = input hidden, 2 = soft keyboard, 3 = face panel.
     */
    private synchronized boolean processViewState(int viewState) {

        // Returns false for a repeat request or a finishing activity, and callers use that result
        // to skip the scroll-view pinning.
        if (curViewState == viewState || isFinishing()) {
            return false;
        }

        // The toolbar height is read lazily, because a view measures 0 until its first layout; it
        // is kept after the first positive reading.
        if (toolbarH <= 0) {
            toolbarH = mToolBar.getHeight();
        }

        // The new state is stored before the keyboard is shown or hidden, so the layout listener
        // reacting to that change already sees the new state.
        curViewState = viewState;
        switch (viewState) {
            case 2:
                ll_bottom.setVisibility(View.VISIBLE);
                if (faceContainer != null) {
                    faceContainer.setVisibility(View.GONE);
                }
                SoftInputUtils.showSoftInputFromView(et_description);
                iv_input_type.setImageResource(R.mipmap.icon_biaoqing);
                break;

            case 3:
                ll_bottom.setVisibility(View.VISIBLE);
                // Hiding the keyboard does not show the panel itself; the layout listener sees the
                // height drop to 0 and posts MSG_SHOWFACE.
                SoftInputUtils.hideSoftInputFromView(et_description);
                iv_input_type.setImageResource(R.mipmap.icon_jianpan);
                break;

            case 1:
                SoftInputUtils.hideSoftInputFromView(et_description);
                ll_bottom.setVisibility(View.GONE);
                break;
        }
        return true;
    }
    private void setViewTreeObserver() {

        ll_root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Rect rect = new Rect();
                        ll_root.getWindowVisibleDisplayFrame(rect);
                        // The top of the visible frame is taken as the status bar height.
                        statusBarH = rect.top;

                        // The keyboard height is the gap below the visible frame, e.g. screen 1920
                        // with frame bottom 1100 gives 820.
                        int keyH = screenHeight - rect.bottom;
                        // Gaps no taller than the frame top are treated as no keyboard, e.g. top
                        // 60 and gap 30 gives 0.
                        keyH = keyH <= rect.top ? 0 : keyH;

                        if (keyH != curKeyBoardHeight) {
                            curKeyBoardHeight = keyH;
                            if (keyH > 0) {
                                keyBoardH = keyH;
                            }

                            // When the keyboard closes, the face panel is shown if the state is 3;
                            // otherwise the input area is hidden (state 1), so closing the
                            // keyboard also removes the bar.
                            if (keyH == 0) {
                                if (3 == curViewState) {
                                    mHandler.sendEmptyMessageDelayed(MSG_SHOWFACE, 100);
                                } else {
                                    Message msg = Message.obtain(mHandler, MSG_PROCESS_VIEWSTATE, 1, 0);
                                    mHandler.sendMessageDelayed(msg, 100);
                                }
                            }
                        }

                    }
                });

    }

        private void uploadImage(){
            // An empty or null queue returns without touching the dialog or isSubmiting.
            if (mTempPath == null || mTempPath.size() <= 0) {
                return;
            }
            String imgPath = mTempPath.get(0);
            File imgFile = new File(imgPath);
            // The compressed copy is found by the same MD5-based name that compressAllPic writes;
            // if compression has not finished yet, the original file is uploaded.
            File compressFile = new File(getThumbnailPath(imgFile));
            if(compressFile.exists()){
                RequestFactory.getInstance().getPublicEngine().requestUploadImage(callback,compressFile,upload_token);
            }else if(imgFile.exists()){
                RequestFactory.getInstance().getPublicEngine().requestUploadImage(callback,imgFile,upload_token);

            }else {
                dismissProgressDialog();
                isSubmiting = false;
                ToastUtils.showLongToast(this, "上传失败");
            }

        }

    OnUploadCallback callback = new OnUploadCallback() {

        @Override
        public void onSuccess(int reqId, String result, Object data) {
            // The result string is the stored key; the public URL is the token's access prefix
            // plus this key.
            img_key = result;
            String pic_path = access_prefix_url + img_key;
            JSONObject jsonObject = (JSONObject)data;
            try {
                // Width and height from the reply are added to the URL through UrlUtils; if either
                // is missing, the plain prefix+key URL is kept.
                int width = jsonObject.getInt("width");
                int height = jsonObject.getInt("height");
                pic_path = UrlUtils.createMyUrl(pic_path, width, height);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sucPath.add(pic_path);
            mTempPath.remove(0);
            // Uploads are chained: each success starts the next upload, and the success that
            // empties the queue triggers the publish.
            if (mTempPath.size() == 0) {
                submitApply();
            } else {
                uploadImage();
            }
        }

        @Override
        public void onFailure(int reqId, String error) {
            dismissProgressDialog();
            isSubmiting = false;
            ToastUtils.showLongToast(SendDynamicActivity.this, "上传失败");
        }

        @Override
        public void onUpLoading(double percent) {
        }
    };


    private void submitApply() {

        // With no uploaded images, null is passed instead of an empty list.
        if (sucPath.isEmpty()) {
            RequestFactory.getInstance().getSocialEngine().publishDynamic(this, FaceHelper.getTransferText(content), null, 1, null);
        } else {
            RequestFactory.getInstance().getSocialEngine().publishDynamic(this, FaceHelper.getTransferText(content), null, 1, sucPath);
            // Cleared after publishing so a retry cannot publish the same URLs again.
            sucPath.clear();
        }
    }

    @Override
    public void onSuccess(int reqId, String result, Object data) {
        super.onSuccess(reqId, result, data);
        dismissProgressDialog();
        switch (reqId) {
            // Reply to the publish request; only a successful entity records the two analytics
            // events, announces the change and closes the screen.
            case 1002:
                BaseEntity baseEntity = (BaseEntity) data;
                if (baseEntity.isSuccess()) {
                    MobclickAgent.onEvent(SendDynamicActivity.this, UmengClickEvent.UmengEvent.WDSS);
                    MobclickAgent.onEvent(SendDynamicActivity.this, UmengClickEvent.UmengEvent.WDJRSYS);
                    EventEntity eventEntity = new EventEntity("DANCE_CIRCLE_CHANGE", null);
                    EventBus.getDefault().post(eventEntity);
                    if (!isFinishing()) {
                        finish();
                    }
                } else {
                    dismissProgressDialog();
                    // A rejected publish shows the server's message and leaves the screen open
                    // with its content.
                    ToastUtils.showLongToast(this, baseEntity.msg);
                }
                break;
        }
    }

    @Override
    public void onFailure(int reqId, String error) {
        super.onFailure(reqId, error);
        isSubmiting = false;
        ToastUtils.showLongToast(this, R.string.network_error);
        dismissProgressDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectPositionImgs(position);
    }

    private void selectPositionImgs(int position) {
        // The grid always ends with the add_image placeholder. For example, three pictures give
        // size 4: positions 0 to 2 open the viewer and 3 opens the picker.
        if (imageItem.size() == 9) {
            if (position == imageItem.size() - 1) {
                // At size 9 the last cell is checked by name, so a real picture in that spot opens
                // the viewer instead.
                if ("add_image".equals(imageItem.get(position).fileName)) {
                    gotoChoosePic();
                } else {
                    seeBigPic(position);
                }
            } else {
                seeBigPic(position);
            }
        } else {
            if (position == imageItem.size() - 1) {
                gotoChoosePic();
            } else {
                seeBigPic(position);
            }
        }
    }

    private void seeBigPic(int position) {
        processViewState(1);
        ArrayList<String> mData = new ArrayList<>();
        // The last item is skipped as the placeholder, which keeps the indexes aligned with the
        // clicked position.
        for (int i = 0; i < imageItem.size() - 1; i++) {
            FileImageInfo fileImageInfo = imageItem.get(i);
            mData.add("file://" + fileImageInfo.filePath);
        }
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putStringArrayListExtra("imgs", mData);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    private void gotoChoosePic() {
        processViewState(1);
        Intent intent = new Intent(SendDynamicActivity.this, MultiImageSelectorActivitys.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 9);
        // 设置选择模式
        intent.putExtra("select_count_mode", 1);
        // The current selection is handed back so the picker shows it as already chosen, and the
        // picker's result then replaces it as a whole.
        if ((mSelectPath != null) && (mSelectPath.size() > 0)) {
            // 默认选择图片,回显
            intent.putExtra("default_list", mSelectPath);
        }
        startActivityForResult(intent, image_open);
    }

        private void requestGetUPloadToken(){
            // sucPath is cleared and the queue is refilled from the selection before a new upload
            // run, so every picture is uploaded and URLs from an earlier attempt are not published again.
            sucPath.clear();
            mTempPath.clear();
            mTempPath.addAll(mSelectPath);
            RequestFactory.getInstance().getPublicEngine().requestGetUploadToken(new OnRequestCallBack() {
                @Override
                public void onSuccess(int reqId, String result, Object data) {
                    switch (reqId){
                        case 13:
                            MapEntity mapEntity=(MapEntity) data;
                            // The upload chain starts only when both the token and the prefix are
                            // non-empty; every other outcome resets isSubmiting and closes the
                            // dialog.
                            if(mapEntity.isSuccess()){
                                Map<String,String> res_data=mapEntity.res_data;
                                upload_token=res_data.get("upload_token");
                                access_prefix_url=res_data.get("access_prefix_url");
                                if(TextUtils.isEmpty(upload_token)||TextUtils.isEmpty(access_prefix_url)){
                                    ToastUtils.showLongToast(SendDynamicActivity.this,"服务器异常");
                                    isSubmiting = false;
                                    dismissProgressDialog();
                                }else {
                                    uploadImage();
                                }
                            }else {
                                isSubmiting = false;
                                dismissProgressDialog();
                                ToastUtils.showLongToast(SendDynamicActivity.this,mapEntity.msg);
                            }
                            break;
                    }
                }
                @Override
                public void onFailure(int reqId, String error) {
                    dismissProgressDialog();
                    isSubmiting = false;
                    ToastUtils.showLongToast(SendDynamicActivity.this,R.string.network_error);
                }
            },  SPEngine.getSPEngine().getUserInfo().getUid(), "1", "0", null);
        }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == image_open) {
            // The new selection replaces the previous one in the upload queue and the selection
            // list, and URLs collected earlier are dropped.
            ArrayList<String> result_Path = data.getStringArrayListExtra("select_result");

            mTempPath.clear();
            mTempPath.addAll(result_Path);
            mSelectPath.clear();
            mSelectPath.addAll(mTempPath);
            sucPath.clear();
            // A new list is given to the compression thread, so later changes to the other lists
            // do not affect the paths it works through.
            mCompressPath = new ArrayList<String>(result_Path);
            new Thread(){
                public void run() {
                    compressAllPic();//压缩图片
                }
            }.start();
            // Every entry except the trailing placeholder is removed, and each path is inserted in
            // front of it; two picks give [a, b, add_image].
            while (imageItem.size() > 1) {
                imageItem.remove(0);
            }
            for (String pathImage : mSelectPath) {
                File file = new File(pathImage);
                FileImageInfo fileImageInfo = new FileImageInfo(file.getName(), file.getPath());
                imageItem.add(imageItem.size() - 1, fileImageInfo);
            }
            sendStateAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onBackPressed() {
        // In the face-panel state, Back only hides the input area and keeps the screen open.
        if (curViewState == 3) {
            processViewState(1);
        } else {
            String content = et_description.getText().toString();
            // The discard prompt appears only for unsent text or pictures; with neither, or while
            // a send is running, Back behaves normally.
            if (!isSubmiting && (!TextUtils.isEmpty(content) || ((mSelectPath != null) && (mSelectPath.size() > 0)))) {
                IDialog.getInstance().showChooseDialog(this, null, "退出此次编辑?", new DialogCallBack() {
                    @Override
                    public void onClick(int what) {
                        if (what == DialogInterface.BUTTON_POSITIVE) {
                            SendDynamicActivity.this.finish();
                        }
                    }
                });
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * 压缩所有图片
     */
    private void compressAllPic() {
        // The reference is read once, so a replacement made during the loop does not change the
        // list being processed.
        List<String> paths = mCompressPath;
        if(paths == null || paths.size()<=0){
            return;
        }
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            File outFile = new File(getThumbnailPath(new File(path)));
            // Existing thumbnails are skipped; because names come from file content, the same
            // picture chosen again is not recompressed.
            if(!outFile.exists()){
                // The screen's pixel size is passed as the width and height bounds for resizing.
                DisplayMetrics displayMetrics=UIUtil.getDisplayMetrics(this);

                // The image is written under a tmp_ name and renamed afterwards, so uploadImage's
                // exists() check finds the thumbnail only once it is fully written.
                File tmpFile = new File(outFile.getParent(), "tmp_" + outFile.getName());
                ImageUtils.resizeImageFile(new File(path), tmpFile,displayMetrics.widthPixels,displayMetrics.heightPixels,524288);
                tmpFile.renameTo(outFile);
            }

        }
    }

    public static String getThumbnailPath(File file) {
        // The name is the MD5 of the file's bytes plus the original extension, inside the app
        // image directory.
        String ext = FileUtils.getFileExtension(file.getAbsolutePath());
        String md5Name = "";
        try {
            md5Name = FileMd5Util.getFileMD5String(file);
        } catch (IOException e) {
            e.printStackTrace();
            // If hashing fails, the current time in milliseconds becomes the name, so repeated
            // calls for that file give different paths.
            md5Name = "" + System.currentTimeMillis();
        }
        return DanceFileUtil.getImageDir() + File.separator + md5Name + "." + ext;
    }
}
