/*
 * Runs the screen where an anchor prepares a live broadcast: it shows the camera preview, the
 * user's avatar as the default cover and the last known location, and it starts the anchor live
 * screen. Picking a cover runs chooseImage, then onActivityResult (with an optional 1:1 crop),
 * then an upload-token request. The token response is handled in onSuccess type 13, which calls
 * uploadCover, and a successful upload fills imageUrl. checkAndStartLive reads imageUrl,
 * cameraSwitched and shareType, so a start before the upload finishes passes a null cover URL. A
 * delayed handler message hides the cover view shortly after each resume.
 */
package com.dralevo.squaredance.live;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.live.LiveRecorderManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.WebBannerActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api.ImageSize;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ProgressCallback;
import com.dralevo.squaredance.live.manager.LiveRoomManager;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageCropper;
import com.dralevo.squaredance.util.FileUtils;
import com.dralevo.squaredance.util.ImageUtils;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.util.ToastUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 直播发布界面
 */
public class LiveReleaseActivity extends BaseLiveActivity implements Handler.Callback, View.OnClickListener, LiveRecorderManager.OnStatusCallback {

    private SurfaceView cameraSurface;

    private TextView locationText;

    private Button startButton;

    private ImageView headImage;

    private ImageView cameraButton;

    private View coverView;

    private EditText titleEdit;

    private ImageView finishButton;

    private TextView agreementText;

    /**
     * Flipped on every camera-button press and handed to the anchor live screen, so an even number
     * of presses leaves it false again.
     */
    private boolean cameraSwitched = false;

    /**
     * Each share button sets its own value just before starting: 64, 8, 4, 32 or 16, each a
     * distinct single bit. The plain start button resets it to 0.
     */
    private int shareType = 0;//0:无分享
    /**
     * 选择图片回调
     */
    private static final int REQUEST_SELECT_IMAGE = 0x01;
    /**
     * 裁剪图片回调
     */
    private static final int REQUEST_CROP_IMAGE = 0x02;

    /**
     * Uses this activity as the callback, and every message it delivers only hides coverView.
     */
    private Handler handler = new Handler(this);

    //图片上传文件标识
    private static final String SPACE_COVER = "1";
    /**
     * Both identifiers are passed unchanged to each requestUploadToken call, for the cropped and
     * the uncropped cover alike.
     */
    private static final String HEAD_BACK_COVER = "0";
    private String fileKey;
    private String uploadToken;
    /**
     * Filled from the upload-token response and later prefixed to the returned file key to build
     * imageUrl.
     */
    private String accessPrefixUrl;
    /**
     * Stays null until a cover upload succeeds, and is then the prefix plus the key, for example
     * prefix "P/" and key "k1" give "P/k1".
     */
    private String imageUrl;

    /**
     * Non-null only once a cover was chosen. onSuccess shows token errors and starts the upload
     * only when it is set.
     */
    private File coverFile;
    /**
     * Destination of the crop, chosen before the cropper starts and read back when the crop result
     * arrives.
     */
    private Uri photoUri;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_live_release);
        cameraSurface = (SurfaceView) findViewById(R.id.camera_surface);
        startButton = (Button) findViewById(R.id.btn_start_live);
        cameraButton = (ImageView) findView(R.id.iv_camera);
        coverView = (View) findView(R.id.view_bg);
        finishButton = (ImageView) findView(R.id.iv_finish);
        titleEdit = (EditText) findView(R.id.et_title);
        headImage = (ImageView) findView(R.id.iv_head);
        locationText= (TextView) findView(R.id.tv_location);
        agreementText = (TextView) findView(R.id.tv_live_agreement);
    }

    @Override
    protected void initData() {
        // Runs on every initData with the stored user's id; the result gates checkAndStartLive.
        LiveRoomManager.getInstance().requestAppKey("YOUR_QUPAI_APP_KEY",
                "YOUR_QUPAI_APP_SECRET", UserPrefs.getInstance().getUserInfo().getUserId());
        ImageLoader.getInstance().displayImage(UserPrefs.getInstance().getUserInfo().getAvatarAddress(),
                headImage, MyApplication.getInstance().getDisplayImageOptions());
        // An empty or null address shows the "location failed" text instead.
        if (!TextUtils.isEmpty(MyApplication.getInstance().locationAddress)) {
            locationText.setText(MyApplication.getInstance().locationAddress);
        }else{
            locationText.setText("定位失败");
        }
    }

    @Override
    protected void initListener() {
        startButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        findViewById(R.id.iv_dance_share).setOnClickListener(this);
        findViewById(R.id.iv_weixin_share).setOnClickListener(this);
        findViewById(R.id.iv_winxin_circle_share).setOnClickListener(this);
        findViewById(R.id.iv_qq_share).setOnClickListener(this);
        findViewById(R.id.iv_qq_circle_share).setOnClickListener(this);
    }

    @Override
    public SurfaceView getCameraSurface() {
        return cameraSurface;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Ignores msg.what and returns false, so any message simply removes the cover layer over
        // the preview.
        coverView.setVisibility(View.GONE);
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //选择图片
            case R.id.iv_head:
                chooseImage();
                break;
            //切换相机
            case R.id.iv_camera:
                // The flag is toggled before switchCamera so it always matches the camera now
                // shown.
                cameraSwitched = !cameraSwitched;
                switchCamera();
                break;
            //关闭
            case R.id.iv_finish:
                finish();
                break;
            //舞圈分享
            case R.id.iv_dance_share:
                shareType = 64;
                checkAndStartLive();
                break;
            //微信分享
            case R.id.iv_weixin_share:
                shareType = 8;
                checkAndStartLive();
                break;
            //微信朋友圈分享
            case R.id.iv_winxin_circle_share:
                shareType = 4;
                checkAndStartLive();
                break;
            //qq分享
            case R.id.iv_qq_share:
                shareType = 32;
                checkAndStartLive();
                break;
            //qq朋友圈
            case R.id.iv_qq_circle_share:
                shareType = 16;
                checkAndStartLive();
                break;
            //开始直播
            case R.id.btn_start_live:
                shareType = 0;
                checkAndStartLive();
                break;
            case R.id.tv_live_agreement:
                startActivity(new Intent(this, WebBannerActivity.class).putExtra("info_url", ApiConfig.mobileBaseUrl + getString(R.string.live_agreement_url)));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-posted on every resume, so the cover view is hidden again 200 ms after returning to
        // the screen.
        handler.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * 检测是否满足开播要求，进行开播
     */
    private void checkAndStartLive() {
        final String title = titleEdit.getText().toString();
        // Starting is refused until the authorization begun in initData has made ApiConfig.appKey
        // non-null.
        if (ApiConfig.appKey == null) {
            ToastUtils.show(this, "直播授权失败！");
            return;
        }
        if (DeviceUtils.containsEmoji(title)) {
            ToastUtils.show(this, "包含非法字符");
            return;
        }

        // Network type 1 starts at once, type 2 asks first whether to go live on mobile data, and
        // type 0 only informs. Any other value does nothing, and the type is queried again for
        // each branch.
        if(DeviceUtils.getNetworkType() == 1){
            LiveNavigator.toAnchorLive(this, title, imageUrl, cameraSwitched, shareType);
            finish();
        }else if(DeviceUtils.getNetworkType() == 2){
            // Only title is captured now. imageUrl, cameraSwitched and shareType are read when the
            // confirm button is pressed.
            DialogFactory.getInstance().showConfirm(this, null, "确定使用流量直播？", new DialogClickListener() {
                @Override
                public void onClick(int whichButton) {
                    //-1: 确定按钮
                    if (whichButton == -1) {
                        LiveNavigator.toAnchorLive(LiveReleaseActivity.this, title, imageUrl, cameraSwitched, shareType);
                        finish();
                    }
                }
            });
        }else if(DeviceUtils.getNetworkType() == 0){
            // With a null listener the dialog only informs, and nothing starts.
            DialogFactory.getInstance().showConfirm(this, null, "当前没有网络", null);
        }
    }

    private void chooseImage() {
        // Network is checked before storage, so with both unavailable only the network toast
        // appears.
        if (DeviceUtils.isNetworkConnected()) {
            if ("mounted".equals(Environment.getExternalStorageState())) {
                Intent intent = new Intent(this, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("select_count_mode", 0);
                startActivityForResult(intent, REQUEST_SELECT_IMAGE);
            } else {
                ToastUtils.show(this, R.string.sdcard_unavailable);
            }
        } else {
            ToastUtils.show(this, R.string.network_unavailable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_IMAGE:
                if (resultCode == RESULT_OK) {
                    List<String> result = data.getStringArrayListExtra("select_result");
                    // Only the first selected path is used; an empty or missing list leaves the
                    // cover unchanged.
                    if (result != null && result.size() > 0) {
                        //从图片选择界面返回，原图片文件，裁剪后的文件
                        File file = new File(result.get(0));
                        ImageSize imageSize = ImageUtils.readImageSize(result.get(0));
                        if (imageSize != null) {
                            // Both sides must be at least 500 to be cropped. For example 800x600
                            // goes to the cropper, while 400x900 is used as-is.
                            if (imageSize.width >= 500 && imageSize.height >= 500) {
                                Uri sourceFileUri = Uri.fromFile(file);
                                String extensionName = FileUtils.getFileExtension(result.get(0));
                                // The crop file is named by the current time in milliseconds and
                                // keeps the source extension, for example 1700000000000.jpg in the
                                // image directory.
                                String cropFilePath = DanceFileUtil.getImageDir() + File.separator + System.currentTimeMillis() + "." + extensionName;
                                photoUri = Uri.fromFile(new File(cropFilePath));
                                // Crops at a 1:1 ratio and reports back under REQUEST_CROP_IMAGE.
                                ImageCropper.startCrop(this, sourceFileUri, photoUri, false, 1, 1, REQUEST_CROP_IMAGE);//裁剪图片
                            } else {
                                // Small images skip cropping and resizing: the original file
                                // becomes the cover and is previewed right away.
                                coverFile = file;
                                ImageLoader.getInstance().displayImage(Uri.fromFile(coverFile).toString(), headImage, MyApplication.getInstance().getDisplayImageOptions());
                                // Only asks for a token. The upload itself starts when the type 13
                                // response arrives in onSuccess.
                                ApiManager.getInstance().getSquareApi().requestUploadToken(
                                        this, UserPrefs.getInstance().getUserInfo().getUserId(), SPACE_COVER, HEAD_BACK_COVER,null);
                            }
                        } else {
                            ToastUtils.show(this, "图片出错");
                        }
                    }
                }
                break;
            //裁剪图片完成
            case REQUEST_CROP_IMAGE:
                if (resultCode == RESULT_OK) {
                    // Guards against a crop result arriving without a recorded destination.
                    if (photoUri == null) {
                        return;
                    }
                    String realPath = FileUtils.getFilePathFromUri(this, photoUri);//裁剪文件路径
                    File file = new File(realPath);
                    File cropDirectory = DanceFileUtil.getImageDir();
                    String extensionName = FileUtils.getFileExtension(realPath);
                    // Names the cover by the md5 of the crop file name, so the same crop name
                    // always maps to the same cover file.
                    coverFile = new File(cropDirectory, DeviceUtils.md5(file.getName()) + "." + extensionName);
                    // Scales the crop into coverFile within 1000x1000, with 1024 * 1024 as the
                    // size bound given to the resizer.
                    ImageUtils.resizeImageFile(file, coverFile, 1000, 1000, 1024 * 1024);
                    ImageLoader.getInstance().displayImage(Uri.fromFile(coverFile).toString(), headImage, MyApplication.getInstance().getDisplayImageOptions());
                    ApiManager.getInstance().getSquareApi().requestUploadToken(
                            this, UserPrefs.getInstance().getUserInfo().getUserId(), SPACE_COVER, HEAD_BACK_COVER,null);
                }
                break;
        }
    }

    private void uploadCover() {
        // Uploads coverFile with the token obtained in onSuccess, and progress is not shown.
        ApiManager.getInstance().getSquareApi().uploadFile(new ProgressCallback() {
            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onFailure(int error, String msg) {
                ToastUtils.show(LiveReleaseActivity.this, getString(R.string.net_error));
            }

            @Override
            public void onSuccess(int code, String msg, Object data) {
                // The success message is taken as the stored file key and joined to
                // accessPrefixUrl to form imageUrl.
                LiveReleaseActivity.this.fileKey = msg;
                imageUrl = LiveReleaseActivity.this.accessPrefixUrl + LiveReleaseActivity.this.fileKey;
            }
        }, coverFile, uploadToken);
    }

    @Override
    public void onSuccess(int type, String msg, Object data) {
        // The base class sees every response first, and only type 13, the upload-token reply, is
        // handled here.
        super.onSuccess(type, msg, data);
        switch (type) {
            case 13:
                MapEntity dataEntity = (MapEntity) data;
                if (dataEntity.isSuccess()) {
                    Map<String, String> mapData = dataEntity.res_data;
                    uploadToken = mapData.get("upload_token");
                    accessPrefixUrl = mapData.get("access_prefix_url");

                    // A reply missing either value cannot be used for upload, and the error shows
                    // only if a cover is waiting.
                    if (TextUtils.isEmpty(uploadToken) || TextUtils.isEmpty(accessPrefixUrl)) {
                        if (coverFile != null) {
                            ToastUtils.show(LiveReleaseActivity.this, "服务器异常");
                        }
                    } else {
                        if (coverFile != null) {
                            uploadCover();
                        }
                    }

                } else {
                    // The server's message is shown only while a cover is pending, so a reply with
                    // no chosen cover stays silent.
                    if (coverFile != null) {
                        ToastUtils.show(LiveReleaseActivity.this, dataEntity.msg);
                    }
                }
                break;
        }
    }
}
