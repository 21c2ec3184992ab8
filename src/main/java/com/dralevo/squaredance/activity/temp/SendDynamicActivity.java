/*
 * Lets the user pick up to nine images, write a text with emoji, and publish it as a dynamic post.
 * A fresh start opens the image picker at once; the result fills defaultPaths (the whole
 * selection) and selectedPaths (the upload queue), and a background thread writes compressed
 * copies. Sending either publishes text directly or first requests an upload token, then uploads
 * images one by one from the head of selectedPaths, collecting URLs in uploadedUrls, and publishes
 * once the queue is empty. A global layout listener measures the soft keyboard and, through a
 * Handler, moves between the none, soft-keyboard (modeEmoji) and face-panel (modeKeyboard) input
 * modes.
 */
package com.dralevo.squaredance.activity.temp;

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
import com.dralevo.squaredance.adapter.ImageGridAdapter;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.FileImageInfo;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ProgressCallback;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.FileUtils;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.ImageUtils;
import com.dralevo.squaredance.util.Md5Util;
import com.dralevo.squaredance.util.SoftInputUtils;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.view.ToolBarView;
import com.dralevo.view.faceview.FaceContainer;
import com.dralevo.view.faceview.FaceInfo;
import com.dralevo.view.faceview.FaceUtils;
import com.dralevo.view.faceview.StaticRichEditText;
import com.dralevo.view.photoview.ViewPagerActivity;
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
 * Serves as the click listener for both toolbar buttons and the input toggle, and as the item
 * listener for the image grid; the publish request reports back through the inherited
 * onSuccess/onFailure callbacks.
 */
public class SendDynamicActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ToolBarView toolBar;
    private GridView gridView;
    private ImageGridAdapter imageAdapter;
    /**
     * Grid model: the last entry is the "add_image" placeholder added in initData, and
     * onActivityResult inserts picked images before it, so it stays last.
     */
    private ArrayList<FileImageInfo> imageInfos;
    /**
     * Upload queue: uploadCallback removes its head after each successful upload, so it is empty
     * when publishing starts; fetchUploadToken refills it from defaultPaths.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * The full current selection; it is not consumed by uploads, is handed back to the picker, and
     * decides whether there is anything to send or to confirm on exit.
     */
    private ArrayList<String> defaultPaths = new ArrayList<>();
    private StaticRichEditText descriptionEdit;
    /**
     * Set when a send starts and cleared on each failure path; while set, back leaves without the
     * confirm dialog.
     */
    private boolean isSending;//是否发布中

    private LinearLayout rootLayout;
    private LinearLayout bottomLayout;
    private LinearLayout inputContainer;
    private ImageView inputTypeButton;
    private FaceContainer faceContainer;
    private ScrollView scrollView;


    /**
     * Last non-zero keyboard height, used to give the face panel the same height the keyboard had.
     */
    private int maxKeyboardHeight;
    private int keyboardHeight;
    int statusBarHeight;
    int screenHeight;
    int toolbarHeight;
    private Handler handler;
    /**
     * Starts at 0, which matches none of the mode constants, so the first switchInputMode call
     * always counts as a change.
     */
    private int inputMode;
    private final int modeNone = 1;
    private final int modeEmoji = 2;
    private final int modeKeyboard = 3;
    private final int modeReset = 4;

    /**
     * Image URLs built by uploadCallback, in selection order, sent with the post.
     */
    private List<String> uploadedUrls = new ArrayList<>();
    /**
     * Both values come from requestUploadToken; accessPrefixUrl plus each upload key forms the
     * image URL.
     */
    private String accessPrefixUrl;
    private String uploadToken;
    private String description;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A recreated instance finishes at once; only a fresh start opens the picker. pickImages
        // goes through switchInputMode, which reads toolBar, so the views must already be bound
        // here.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.finish();
        } else {
            pickImages();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.send_state_act);
        rootLayout = (LinearLayout) findView(R.id.ll_root);
        bottomLayout = (LinearLayout) findView(R.id.ll_bottom);
        toolBar = (ToolBarView) findView(R.id.toolbar);
        gridView = (GridView) findViewById(R.id.gridView);
        descriptionEdit = (StaticRichEditText) findViewById(R.id.et_description);
        scrollView = (ScrollView) findView(R.id.scrollview);

        faceContainer = (FaceContainer) findView(R.id.face_container);
        inputContainer = (LinearLayout) findView(R.id.ll_input_container);
        // The toggle lives inside the input container, so it is looked up there instead of through
        // the activity.
        inputTypeButton = (ImageView) inputContainer.findViewById(R.id.iv_input_type);

        setupTitleButtons();
    }

    /**
     * 设置标题栏按钮
     */
    private void setupTitleButtons() {
        // The right button sends and the left one cancels; onClick tells them apart by the ids
        // btnTitleRight and btnTitleLeft.
        toolBar.setHeaderTitlesSimple(null, null, null);
        Button leftButton = toolBar.getBtnTitleLeft();
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText("取消");
        leftButton.setOnClickListener(this);
        leftButton.setTextColor(getResources().getColor(R.color.search_normal));
        leftButton.setTextSize(17);

        Button rightButton = toolBar.getBtnTitleRight();
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("发送");
        rightButton.setOnClickListener(this);
        rightButton.setTextColor(getResources().getColor(R.color.colorPrimary));
    }


    @Override
    protected void initData() {
        statusBarHeight = ViewUtils.getStatusBarHeight(this);
        // screenHeight is the reference listenKeyboardChange subtracts the visible frame from to
        // get the keyboard height.
        screenHeight = ViewUtils.getDisplayMetrics(this).heightPixels;
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        imageInfos = new ArrayList<>();
        // Placeholder entry, used as both name and path; handleImageClick checks this fileName to
        // tell it from a real image.
        FileImageInfo info = new FileImageInfo("add_image", "add_image");
        imageInfos.add(info);
        imageAdapter = new ImageGridAdapter(this, imageInfos, defaultPaths, selectedPaths);
        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(this);
        // Messages: 1 switches to the mode in arg1; 2 and 3 show the face panel at
        // maxKeyboardHeight when in modeKeyboard and hide it otherwise; 4 gives the scroll view
        // its weight back.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        switchInputMode(msg.arg1);
                        break;
                    case 2:
                        if (inputMode == modeKeyboard) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxKeyboardHeight);
                            faceContainer.setLayoutParams(params);
                            faceContainer.setVisibility(View.VISIBLE);
                            // Reapplies the same size 300 ms later so the panel still matches once
                            // the keyboard has finished hiding.
                            sendEmptyMessageDelayed(3, 300);
                        } else {
                            faceContainer.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        if (inputMode == modeKeyboard) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxKeyboardHeight);
                            faceContainer.setLayoutParams(params);
                            faceContainer.setVisibility(View.VISIBLE);
                        } else {
                            faceContainer.setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        // Undoes the fixed pixel height set before a mode switch, so the scroll
                        // view again fills the space left over.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                        layoutParams.weight = 1.0f;
                        layoutParams.height = 0;
                        scrollView.setLayoutParams(layoutParams);
                        break;
                }
            }
        };
    }

    @Override
    protected void initListener() {
        inputTypeButton.setOnClickListener(this);
        faceContainer.setOnFaceClickListener(new FaceContainer.OnFaceClickListener() {
            @Override
            public void onDelete() {
                descriptionEdit.deleteBackward();
            }

            @Override
            public void onFaceSelected(FaceInfo faceInfo) {
                descriptionEdit.insertText(faceInfo.faceText);
            }
        });
        // A touch on the text switches to modeEmoji, which shows the soft keyboard; returning
        // false lets the edit text still get the touch for focus and cursor.
        descriptionEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int oldMode = inputMode;
                    boolean changed = switchInputMode(modeEmoji);
                    if (changed) {
                        //先固定滚动区域高度，延迟后再恢复权重
                        if (oldMode == modeKeyboard) {
                            int height = scrollView.getHeight();
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                            layoutParams.weight = 0.0f;
                            layoutParams.height = height;
                            scrollView.setLayoutParams(layoutParams);
                            handler.sendEmptyMessageDelayed(4, 300);
                        }
                    }
                }
                return false;
            }
        });
        inputTypeButton.setOnClickListener(this);
        listenKeyboardChange();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_input_type:
                // Toggles between the two input modes; in any other mode neither branch runs, but
                // the scroll view is still pinned and released below.
                if (inputMode == modeKeyboard) {
                    switchInputMode(modeEmoji);
                } else if (inputMode == modeEmoji) {
                    switchInputMode(modeKeyboard);
                }
                int height = scrollView.getHeight();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                layoutParams.weight = 0.0f;
                layoutParams.height = height;
                scrollView.setLayoutParams(layoutParams);
                handler.sendEmptyMessageDelayed(4, 300);

                break;

            case R.id.btnTitleRight:
                description = descriptionEdit.getText().toString().trim();

                // Nothing to send: empty text and no picked image.
                if (TextUtils.isEmpty(description) && (defaultPaths == null || defaultPaths.size() == 0)) {
                    ToastUtils.showLongToast(this, "请输入文本");
                    return;
                }

                if (!DeviceUtils.isNetworkConnected()) {
                    ToastUtils.showLongToast(this, R.string.network_unavailable);
                    return;
                }

                // An image-only post gets a fixed default text.
                if (TextUtils.isEmpty(description)) {
                    description="发表图片";
                }

                //若键盘或表情已调出，自动为其关闭
                switchInputMode(modeNone);

                showProgressDialog(getString(R.string.waitting));

                // An adapter count above one is taken to mean images are present, which needs a
                // token and uploads first; otherwise only text is published.
                if (imageAdapter != null && imageAdapter.getCount() > 1) {
                    isSending = true;
                    fetchUploadToken();
                } else {
                    isSending = true;
                    publishDynamic();
                }
                break;
            case R.id.btnTitleLeft:
                finish();
                break;
        }
    }

    /**
     * Returns true only when the mode really changes and the activity is not finishing; callers
     * use this to decide whether to pin the scroll view.
     */
    private synchronized boolean switchInputMode(int newMode) {
        if (inputMode != newMode && !isFinishing()) {
            // Cached lazily on the first real change, since the height is 0 before layout.
            if (toolbarHeight <= 0) {
                toolbarHeight = toolBar.getHeight();
            }
            inputMode = newMode;
            switch (inputMode) {
                case modeNone:
                    // modeNone hides both the keyboard and the whole bottom input bar.
                    SoftInputUtils.hideSoftInputFromView(descriptionEdit);
                    bottomLayout.setVisibility(View.GONE);
                    break;
                case modeEmoji:
                    bottomLayout.setVisibility(View.VISIBLE);
                    if (faceContainer != null) {
                        faceContainer.setVisibility(View.GONE);
                    }
                    // modeEmoji shows the soft keyboard and sets the toggle icon that leads to the
                    // face panel.
                    SoftInputUtils.showSoftInputFromView(descriptionEdit);
                    inputTypeButton.setImageResource(R.mipmap.icon_biaoqing);
                    break;
                case modeKeyboard:
                    bottomLayout.setVisibility(View.VISIBLE);
                    // modeKeyboard hides the soft keyboard and shows the face panel in its place.
                    SoftInputUtils.hideSoftInputFromView(descriptionEdit);
                    inputTypeButton.setImageResource(R.mipmap.icon_jianpan);
                    faceContainer.setVisibility(View.VISIBLE);
                    break;
            }
            return true;
        }
        return false;
    }

    private void listenKeyboardChange() {
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard height is the screen height minus the bottom of the visible frame.
                Rect rect = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(rect);
                statusBarHeight = rect.top;

                int tempHeight = screenHeight - rect.bottom;

                // Gaps no bigger than the status bar height count as no keyboard. Example: screen
                // 1920, bottom 1100, top 60 gives 820; bottom 1880 gives 40, which is at most 60,
                // so 0.
                if (tempHeight <= rect.top) {
                    tempHeight = 0;
                }

                // Acts only when the measured height changes, since global layout fires often.
                if (tempHeight != keyboardHeight) {
                    keyboardHeight = tempHeight;
                    if (keyboardHeight > 0) {
                        maxKeyboardHeight = keyboardHeight;
                    }
                    // Keyboard just closed: in the face-panel mode the panel is shown into the
                    // freed space after 100 ms; otherwise message 1 with modeNone hides the bottom
                    // bar.
                    if (keyboardHeight == 0) {
                        if (modeKeyboard == inputMode) {
                            handler.sendEmptyMessageDelayed(2, 100);
                        } else {
                            Message message = Message.obtain(handler, 1, modeNone, 0);
                            handler.sendMessageDelayed(message, 100);

                        }
                    }
                }
            }
        });
    }

    /**
     * Uploads the head of the queue without removing it; uploadCallback removes it on success. An
     * empty queue does nothing.
     */
    private void uploadNextImage() {
        if (selectedPaths != null && selectedPaths.size() > 0) {
            String imgPath = selectedPaths.get(0);
            File imgFile = new File(imgPath);
            //优先上传压缩后的图片
            File compressedFile = new File(getCompressedPath(imgFile));
            // The compressed copy is used only if the background compression has already written
            // it; otherwise the original file is uploaded.
            if (compressedFile.exists()) {
                ApiManager.getInstance().getSquareApi().uploadImage(uploadCallback, compressedFile, uploadToken);
            } else if (imgFile.exists()) {
                ApiManager.getInstance().getSquareApi().uploadImage(uploadCallback, imgFile, uploadToken);
            } else {
                // The head file is gone, so the whole send stops and can be started again.
                isSending = false;
                dismissProgressDialog();
                ToastUtils.showLongToast(this, "上传失败");
            }
        }
    }

    private void publishDynamic() {
        // uploadedUrls holds the uploaded image URLs. An empty list is sent as null, which
        // publishes text only.
        if (uploadedUrls.isEmpty()) {
            ApiManager.getInstance().getGroupApi().publishDynamic(this, FaceUtils.replaceFaceTextWithTags(description), null, 1, null);
        } else {
            ApiManager.getInstance().getGroupApi().publishDynamic(this, FaceUtils.replaceFaceTextWithTags(description), null, 1, uploadedUrls);
            uploadedUrls.clear();
        }
    }


    @Override
    public void onSuccess(int id, String query, Object entity) {
        super.onSuccess(id, query, entity);

        dismissProgressDialog();
        switch (id) {
            case 1002:
                BaseEntity baseEntity = (BaseEntity) entity;
                if (baseEntity.isSuccess()) {

                    // On success two analytics events are logged and a DANCE_CIRCLE_CHANGE event
                    // goes out on EventBus for any subscriber before the screen closes.
                    MobclickAgent.onEvent(this, TrackingConstants.Codes.wyqfb);
                    MobclickAgent.onEvent(this, TrackingConstants.Codes.wyqfbs);

                    EventBus.getDefault().post(new EventEntity("DANCE_CIRCLE_CHANGE", null));

                    if (!isFinishing()) {
                        finish();
                    }
                } else {
                    // A rejected post shows the server message and allows another send.
                    isSending = false;
                    dismissProgressDialog();
                    ToastUtils.showLongToast(this, baseEntity.msg);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onFailure(int id, String error) {
        super.onFailure(id, error);
        isSending = false;
        ToastUtils.showLongToast(this, R.string.network_error);
        dismissProgressDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        handleImageClick(i);
    }

    private void handleImageClick(int i) {
        // The last index is the placeholder and opens the picker; any other index previews that
        // image. Example: three images give four entries, so tapping 3 picks and tapping 1
        // previews image 1.
        if (imageInfos.size() == 9) {
            if (i == imageInfos.size() - 1) {
                if ("add_image".equals(imageInfos.get(i).fileName)) {
                    pickImages();
                } else {
                    previewImage(i);
                }
            } else {
                previewImage(i);
            }
        } else {
            if (i == imageInfos.size() - 1) {
                pickImages();
            } else {
                previewImage(i);
            }
        }
    }

    private void previewImage(int position) {
        //若键盘或表情已调出，自动为其关闭
        switchInputMode(modeNone);
        // Every entry except the trailing placeholder becomes a file URL, so the tapped position
        // is also the index into paths.
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < imageInfos.size() - 1; i++) {
            paths.add("file://" + imageInfos.get(i).filePath);
        }
        Intent intent = new Intent(this, ViewPagerActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("position", position);
        intent.putStringArrayListExtra("paths", paths);
        startActivity(intent);
    }

    private void pickImages() {
        //若键盘或表情已调出，自动为其关闭
        switchInputMode(modeNone);
        // The picker result replaces the whole selection in onActivityResult, so the current
        // selection is passed in as default_list.
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 9);
        intent.putExtra("select_count_mode", 1);
        if (defaultPaths != null && defaultPaths.size() > 0) {
            intent.putExtra("default_list", defaultPaths);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Matched in onActivityResult to accept only this picker's result.
     */
    private int requestCode = 1;


    private void fetchUploadToken() {
        // URLs from an earlier attempt are discarded so a resend does not post them twice, and
        // the upload queue is refilled with every picked image.
        uploadedUrls.clear();
        selectedPaths.clear();
        selectedPaths.addAll(defaultPaths);

        // Only callback id 13 is handled; both the token and the prefix must be non-empty before
        // the upload chain starts.
        ApiManager.getInstance().getSquareApi().requestUploadToken(new ResultCallback() {
                                                      @Override
                                                      public void onSuccess(int id, String query, Object entity) {
                                                          switch (id) {
                                                              case 13:
                                                                  MapEntity baseEntity = (MapEntity) entity;

                                                                  if (baseEntity.isSuccess()) {
                                                                      Map<String, String> map = baseEntity.res_data;

                                                                      uploadToken = map.get("upload_token");
                                                                      accessPrefixUrl = map.get("access_prefix_url");

                                                                      if (!TextUtils.isEmpty(uploadToken) && !TextUtils.isEmpty(accessPrefixUrl)) {
                                                                          uploadNextImage();
                                                                      } else {
                                                                          ToastUtils.showLongToast(SendDynamicActivity.this, "服务器异常");
                                                                          isSending = false;
                                                                          dismissProgressDialog();
                                                                      }
                                                                  } else {
                                                                      isSending = false;
                                                                      dismissProgressDialog();
                                                                      ToastUtils.showLongToast(SendDynamicActivity.this, baseEntity.msg);
                                                                  }
                                                                  break;
                                                          }
                                                      }

                                                      @Override
                                                      public void onFailure(int id, String error) {
                                                          isSending = false;
                                                          dismissProgressDialog();
                                                          ToastUtils.showLongToast(SendDynamicActivity.this, R.string.network_error);
                                                      }
                                                  }
                , UserPrefs.getInstance().getUserInfo().getUserId(),
                "1",
                "0",
                null);
    }

    /**
     * The key of the last upload, taken from the callback query and appended to accessPrefixUrl.
     */
    private String uploadKey;

    /**
     * Each success builds the image URL, records it, drops the head of the queue and either
     * uploads the next image or publishes. Example: three images give three uploads, then one
     * publish with three URLs.
     */
    ProgressCallback uploadCallback = new ProgressCallback() {
        @Override
        public void onProgress(double percent) {

        }

        @Override
        public void onSuccess(int id, String query, Object result) {
            uploadKey = query;
            String imageUrl = accessPrefixUrl + uploadKey;
            JSONObject object = (JSONObject) result;

            // Width and height from the upload result are added to the URL; if they are missing
            // the URL is kept without size.
            try {
                int imgWidth = object.getInt("width");
                int imgHeight = object.getInt("height");
                imageUrl = ImageUrlUtils.withSize(imageUrl, imgWidth, imgHeight);
            } catch (JSONException e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }

            // The URL is recorded before the head of the queue is removed, so uploadedUrls
            // stays in the same order as the selection.
            uploadedUrls.add(imageUrl);
            //删除第一个
            selectedPaths.remove(0);

            if (selectedPaths.size() == 0) {
                //等于0说明所有的图片上传完毕，发表动态
                publishDynamic();
            } else {
                uploadNextImage();
            }
        }

        @Override
        public void onFailure(int id, String error) {
            // A failed upload stops the chain; the next send clears uploadedUrls and starts from
            // the first image.
            dismissProgressDialog();
            isSending = false;
            ToastUtils.showLongToast(SendDynamicActivity.this, "上传失败");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new selection replaces both lists, and URLs from an earlier attempt are dropped.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            selectedPaths.clear();
            selectedPaths.addAll(paths);
            defaultPaths.clear();
            defaultPaths.addAll(selectedPaths);
            uploadedUrls.clear();

            // Compression runs off the main thread on the picker's own list, separate from the
            // upload queue.
            new Thread() {
                @Override
                public void run() {
                    compressImages(paths);
                }
            }.start();


            // Removes every entry except the trailing placeholder.
            while (imageInfos.size() > 1) {
                imageInfos.remove(0);
            }

            for (String path : defaultPaths) {
                File file = new File(path);
                FileImageInfo info = new FileImageInfo(file.getName(), file.getPath());
                // Inserting at size minus one keeps the placeholder last and the images in picked
                // order.
                imageInfos.add(imageInfos.size() - 1, info);
            }
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // With the face panel open, back only closes it.
        if (inputMode == modeKeyboard) {
            switchInputMode(modeNone);
        } else {
            String description = descriptionEdit.getText().toString();
            // Leaves at once while sending or when there is neither text nor an image; otherwise
            // asks first, and only the positive button finishes.
            if (isSending || TextUtils.isEmpty(description) && (defaultPaths == null || defaultPaths.size() == 0)) {
                super.onBackPressed();
            } else {
                DialogFactory.getInstance().showConfirm(
                        this,
                        null,
                        "退出此次编辑?",
                        new DialogClickListener() {
                            @Override
                            public void onClick(int whichButton) {
                                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                                    finish();
                                }
                            }
                        });
            }
        }
    }


    /**
     * Compresses the given picked images. It runs on a background thread, so it is given its own
     * list and never reads the selectedPaths upload queue.
     */
    private void compressImages(List<String> paths) {
        for (String imgPath : paths) {
            // The target is the content-named path from getCompressedPath, so an image compressed
            // before is skipped.
            File file = new File(getCompressedPath(new File(imgPath)));
            //由于将图片放在外部路径目录下，且一个图片对应唯一路径，因此不用重新命名
            if (!file.exists()) {
                DisplayMetrics displayMetrics = ViewUtils.getDisplayMetrics(this);
                // Writing to a temp file and then renaming means uploadNextImage never finds a
                // half-written file at the final path; a temp file that cannot be renamed is
                // deleted.
                File tempFile = new File(file.getParentFile(), "tmp_" + file.getName());
                // The screen width and height are passed as the size bounds for the resize.
                ImageUtils.resizeImageFile(new File(imgPath), tempFile, displayMetrics.widthPixels, displayMetrics.heightPixels, 1024 * 512);
                if (tempFile.exists() && !tempFile.renameTo(file)) {
                    tempFile.delete();
                }
            }
        }
    }


    /**
     * Names the compressed copy by the MD5 of the file contents plus the original extension in the
     * image directory, so the same image always maps to the same path, such as "<md5>.jpg".
     */
    public static String getCompressedPath(File file) {
        String ext = FileUtils.getFileExtension(file.getAbsolutePath());
        String path;
        try {
            path = Md5Util.fileMd5(file);
        } catch (IOException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            // If hashing fails the name comes from the current time, so each call returns a
            // different path; uploadNextImage then finds no copy and uploads the original.
            path = "" + System.currentTimeMillis();
        }
        return DanceFileUtil.getImageDir() + File.separator + path + "." + ext;
    }

}
