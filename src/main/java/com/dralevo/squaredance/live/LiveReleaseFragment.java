/*
 * Runs the setup screen shown before a live broadcast starts: the host enters a title, may pick a
 * cover image, then taps the start button or a share button. A picked cover goes through picker
 * result 1, then, for images at least 500 px on both sides, a square crop (result 2) and a resize.
 * It then goes through an upload-token request and the upload in uploadCover, which fills
 * liveCoverUrl. startLive runs device, key, title and network checks, then asks the host activity
 * to create the room. The create reply under code 3102 attaches the entity, cover, share code and
 * collected system messages to the host's intent before notifying it.
 */
package com.dralevo.squaredance.live;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.WebBannerActivity;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.ImageSize;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.circle.BaseFragment;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.CreateLiveEntity;
import com.dralevo.squaredance.entity.LiveSystemMsgEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ProgressCallback;
import com.dralevo.squaredance.live.manager.LiveRoomManager;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.FileUtils;
import com.dralevo.squaredance.util.ImageCropper;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUtils;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 直播发布
 */
public class LiveReleaseFragment extends BaseFragment implements Handler.Callback, View.OnClickListener {

    private SurfaceView cameraSurface;
    private Button startLiveButton;
    private ImageView cameraSwitchButton;
    private View backgroundView;
    private ImageView finishButton;
    private EditText titleEdit;
    private ImageView headImage;
    private TextView locationText;
    private TextView agreementText;
    private ImageView danceShareButton,weixinShareButton,weixinCircleShareButton,qqShareButton,qqCircleShareButton;


    /**
     * Flipped on every camera-switch click, alongside the host activity's own switchCamera call.
     */
    private boolean frontCamera = false;
    /**
     * Share-target code set by whichever button started the live, and passed on as the "shareType"
     * extra. It is 0 for the plain start button.
     */
    private int shareType = 0;

    /**
     * System messages received through EventBus while resumed; handed to the host as a parcelable
     * list once the room is created.
     */
    private ArrayList<Parcelable> systemMsgs = new ArrayList<Parcelable>();

    /**
     * Local image to upload: either the picked file itself (small images) or the resized copy made
     * after cropping.
     */
    private File coverFile;
    private String uploadedCoverUrl;
    /**
     * Full cover address, built only when an upload succeeds. It stays null if no cover was
     * uploaded, and createLive2 then receives null.
     */
    private String liveCoverUrl;
    /**
     * Crop destination, or the original image if the crop screen could not be launched.
     */
    private Uri coverUri;

    /**
     * Token and address prefix are filled from the upload-token reply; both must be non-empty
     * before uploadCover runs.
     */
    private String uploadToken;
    private String accessPrefixUrl;
    /**
     * Handler that calls back into this fragment; its only message hides the background overlay.
     */
    private Handler handler = new Handler(this);
    private String liveRoomId;

    @Override
    public void onResume() {
        super.onResume();
        // Hides the background overlay 200 ms after each resume via handleMessage. Registering
        // here and unregistering in onPause keeps the EventBus registration paired, so it is never
        // registered twice.
        handler.sendEmptyMessageDelayed(1, 200);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected View createView() {
        View contentView = inflater.inflate(R.layout.activity_live_release, null);
        cameraSurface = (SurfaceView) contentView.findViewById(R.id.camera_surface);
        startLiveButton = (Button) contentView.findViewById(R.id.btn_start_live);
        cameraSwitchButton = (ImageView) contentView.findViewById(R.id.iv_camera);
        backgroundView = contentView.findViewById(R.id.view_bg);
        finishButton = (ImageView) contentView.findViewById(R.id.iv_finish);
        titleEdit = (EditText) contentView.findViewById(R.id.et_title);
        headImage = (ImageView) contentView.findViewById(R.id.iv_head);
        locationText = (TextView) contentView.findViewById(R.id.tv_location);
        agreementText = (TextView) contentView.findViewById(R.id.tv_live_agreement);
        danceShareButton = (ImageView) contentView.findViewById(R.id.iv_dance_share);
        weixinShareButton = (ImageView) contentView.findViewById(R.id.iv_weixin_share);
        weixinCircleShareButton = (ImageView) contentView.findViewById(R.id.iv_winxin_circle_share);
        qqShareButton = (ImageView) contentView.findViewById(R.id.iv_qq_share);
        qqCircleShareButton = (ImageView) contentView.findViewById(R.id.iv_qq_circle_share);
        return contentView;
    }

    @Override
    protected void initData() {
        // Starts obtaining the live app key early, so the key check in startLive usually passes by
        // the time the user taps start.
        prepareLiveToken();

        ImageLoader.loadHead(this, UserPrefs.getInstance().getUserInfo().getAvatarAddress(), headImage);
        // Falls back to a "location failed" label when the application has no stored location.
        if (!TextUtils.isEmpty(MyApplication.getInstance().location)) {
            locationText.setText(MyApplication.getInstance().location);
        } else {
            locationText.setText("定位失败");
        }
    }

    @Override
    protected void initListener() {
        startLiveButton.setOnClickListener(this);
        cameraSwitchButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        danceShareButton.setOnClickListener(this);
        weixinShareButton.setOnClickListener(this);
        weixinCircleShareButton.setOnClickListener(this);
        qqShareButton.setOnClickListener(this);
        qqCircleShareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
                openImagePicker();
                break;
            case R.id.iv_camera:
                this.frontCamera = !frontCamera;
                ((UpLiveAnchorActivity) callback).switchCamera();
                break;
            case R.id.iv_finish:
                callback.finish();
                break;
            case R.id.iv_dance_share:
                // Each share button records its own code and then follows the same start path as
                // the plain start button.
                shareType = 64;
                startLive();
                break;
            case R.id.iv_weixin_share:
                shareType = 8;
                startLive();
                break;
            case R.id.iv_winxin_circle_share:
                shareType = 4;
                startLive();
                break;
            case R.id.iv_qq_share:
                shareType = 32;
                startLive();
                break;
            case R.id.iv_qq_circle_share:
                shareType = 16;
                startLive();
                break;
            case R.id.btn_start_live:
                shareType = 0;
                startLive();
                break;
            case R.id.tv_live_agreement:
                // Agreement page address is the mobile base URL joined with a string resource,
                // opened in the web activity.
                startActivity(new Intent(callback, WebBannerActivity.class)
                        .putExtra("info_url", ApiConfig.mobileBaseUrl + getString(R.string.live_agreement_url)));
                break;
            default:
                break;
        }
    }

    /**
     * Invoked by EventBus for each posted LiveSystemMsgEntity, only between onResume and onPause.
     * Every message is kept, duplicates included.
     */
    public void onEvent(LiveSystemMsgEntity msgEntity) {
        systemMsgs.add(msgEntity);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any message hides the overlay. Returning false lets the Handler also run its own
        // handleMessage.
        backgroundView.setVisibility(View.GONE);
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the image picker started by openImagePicker; only the first selected path
        // is used.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                List<String> imageList = data.getStringArrayListExtra("select_result");
                if (imageList != null && imageList.size() > 0) {
                    File file = new File(imageList.get(0));

                    // A null size means the image could not be read; the user gets an error toast
                    // and nothing changes.
                    ImageSize imageSize = ImageUtils.readImageSize(imageList.get(0));
                    if (imageSize != null) {
                        // If either side is under 500 px the image skips cropping. For example,
                        // 400x800 is used as-is, previewed and followed by a token request, while
                        // 800x800 goes to the crop screen.
                        if (imageSize.width < 500 || imageSize.height < 500) {
                            coverFile = file;
                            ImageLoader.loadHead(this, Uri.fromFile(coverFile).toString(), headImage);
                            ApiManager.getInstance().getSquareApi().requestUploadToken(this, UserPrefs.getInstance().getUserInfo().getUserId(), "1", "0", null);
                        } else {
                            Uri uri = Uri.fromFile(file);
                            String ext = FileUtils.getFileExtension(imageList.get(0));
                            // Crop output goes to a new timestamped file in the image directory,
                            // keeping the source extension; the 1:1 crop reports back as request
                            // 2.
                            String filePath = DanceFileUtil.getImageDir() + File.separator + System.currentTimeMillis() + "." + ext;
                            coverUri = Uri.fromFile(new File(filePath));
                            try {
                                ImageCropper.startCrop(this, uri, coverUri, false, 1, 1, 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ErrorReporter.report(e);
                                // When the crop cannot start, the original image is used and the
                                // request-2 branch runs directly. Passing null data is harmless
                                // because that branch never reads data.
                                coverUri = uri;
                                onActivityResult(2, Activity.RESULT_OK, null);
                            }
                        }
                    } else {
                        ToastUtils.showShortToast(callback, "图片出错");
                    }
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // Without a coverUri nothing happens, so a stray request-2 result is ignored.
                if (coverUri != null) {
                    String path = FileUtils.getFilePathFromUri(callback, coverUri);
                    File file = new File(path);
                    File imagesDir = DanceFileUtil.getImageDir();
                    String ext = FileUtils.getFileExtension(path);
                    // Name is the md5 of the source file name, so picking a file with the same
                    // name again overwrites the earlier resized copy.
                    this.coverFile = new File(imagesDir, DeviceUtils.md5(file.getName()) + "." + ext);
                    ImageUtils.resizeImageFile(file, coverFile, 1000, 1000, 1048576);
                    ImageLoader.loadHead(this, Uri.fromFile(coverFile).toString(), headImage);
                    // Upload waits for the token reply; uploadCover runs only once onSuccess case
                    // 13 has both values and a coverFile.
                    ApiManager.getInstance().getSquareApi().requestUploadToken(this, UserPrefs.getInstance().getUserInfo().getUserId(), "1", "0", null);
                }
            }
        }
    }

    private void startLive() {
        // Read before the checks and kept final so the mobile-data confirm listener sends the same
        // title.
        final String title = titleEdit.getText().toString();
        // Live streaming requires SDK 18 or newer, a ready camera and an available microphone,
        // checked in that order with a toast for each failure.
        if (DeviceUtils.getSdkVersion() >= 18) {
            if (((UpLiveAnchorActivity) callback).isCameraReady()) {
                if (DeviceUtils.isMicrophoneAvailable()) {
                    // A missing app key triggers another fetch and a toast asking the user to try
                    // again, since the fetch result is not awaited here.
                    if (ApiConfig.appKey == null) {
                        prepareLiveToken();
                        ToastUtils.showShortToast(callback, "直播授权失败！");
                        return;
                    }
                    if (DeviceUtils.containsEmoji(title)) {
                        ToastUtils.showShortToast(callback, "包含非法字符");
                        return;
                    }

                    // Wifi网络
                    if (DeviceUtils.getNetworkType() == 1) {
                        showLoadingDialog("请稍后...");
                        // Buttons stay disabled until the create reply under code 3102. They are
                        // re-enabled on failure, which prevents duplicate room creation.
                        setButtonsEnabled(false);
                        ((UpLiveAnchorActivity) callback).createLive2(this, title, liveCoverUrl);
                    } else if (DeviceUtils.getNetworkType() == 2) {// 移动网络
                        DialogFactory.getInstance().showConfirm(callback, null, "确定使用流量直播？", new DialogClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    showLoadingDialog("请稍后...");
                                    setButtonsEnabled(false);
                                    ((UpLiveAnchorActivity) callback).createLive2(LiveReleaseFragment.this, title, liveCoverUrl);
                                }
                            }
                        });
                    } else if (DeviceUtils.getNetworkType() == 0) {// 无网络
                        DialogFactory.getInstance().showConfirm(callback, null, "当前没有网络", null);
                    }

                } else {
                    ToastUtils.showShortToast(callback, "无法打开麦克风，请检查是否授予麦克风权限！");
                }
            } else {
                ToastUtils.showShortToast(callback, "无法打开相机，请检查是否授予摄像头权限！");
            }
        } else {
            ToastUtils.showShortToast(callback, "抱歉，您的手机系统不支持直播！");
        }
    }

    private void prepareLiveToken() {
        // A stored access token is used as the app key directly; otherwise LiveRoomManager is
        // asked to fetch one from the primary and secondary hosts.
        String key = UserPrefs.getInstance().getUserInfo().getQpAccessToken();
        if (!TextUtils.isEmpty(key)) {
            ApiConfig.appKey = key;
        } else {
            LiveRoomManager.getInstance().requestAppKey(ApiConfig.primaryHost, ApiConfig.secondaryHost, UserPrefs.getInstance().getUserInfo().getUserId());
        }
    }

    private void openImagePicker() {
        // The picker needs a network connection (the cover is uploaded) and mounted external
        // storage; each missing condition shows its own toast.
        if (!DeviceUtils.isNetworkConnected()) {
            ToastUtils.showShortToast(callback, R.string.network_unavailable);
        } else if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtils.showShortToast(callback, R.string.sdcard_unavailable);
        } else {
            Intent intent = new Intent(callback, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", true);
            // Camera entry enabled and single-selection mode; the result comes back to
            // onActivityResult as request 1.
            intent.putExtra("select_count_mode", 0);

            startActivityForResult(intent, 1);
        }
    }


    /**
     * Toggles all six controls that can start a live, so none can be used while a create request
     * is pending.
     */
    private void setButtonsEnabled(boolean enabled){
        danceShareButton.setEnabled(enabled);
        qqShareButton.setEnabled(enabled);
        qqCircleShareButton.setEnabled(enabled);
        weixinShareButton.setEnabled(enabled);
        weixinCircleShareButton.setEnabled(enabled);
        startLiveButton.setEnabled(enabled);
    }

    private void uploadCover() {
        ApiManager.getInstance().getSquareApi().uploadImage(new ProgressCallback() {

            @Override
            public void onProgress(double progress) {
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Only a toast on failure; liveCoverUrl keeps whatever value an earlier upload
                // set.
                ToastUtils.showShortToast(callback, getString(R.string.net_error));
            }

            @Override
            public void onSuccess(int statusCode, String msg, Object data) {
                // The returned message is the stored path; for example prefix "p/" and msg "a.jpg"
                // give liveCoverUrl "p/a.jpg".
                uploadedCoverUrl = msg;
                liveCoverUrl = accessPrefixUrl + uploadedCoverUrl;
            }
        }, coverFile, uploadToken);
    }

    @Override
    public void onSuccess(int what, String url, Object object) {
        // The base class sees every reply first; this switch then handles codes 13 and 3102 and
        // ignores the rest.
        super.onSuccess(what, url, object);
        switch (what) {
            case 13:
                // Code 13 carries the upload token and address prefix. Toasts appear only when a
                // cover is waiting, so a token reply with no cover stays silent.
                MapEntity uploadEntity = (MapEntity) object;
                if (uploadEntity.isSuccess()) {
                    Map<String, String> resData = uploadEntity.res_data;
                    uploadToken = resData.get("upload_token");
                    accessPrefixUrl = resData.get("access_prefix_url");
                    if (!TextUtils.isEmpty(uploadToken) && !TextUtils.isEmpty(accessPrefixUrl)) {
                        if (coverFile != null) {
                            uploadCover();
                        }
                    } else {
                        if (coverFile != null) {
                            ToastUtils.showShortToast(callback, "服务器异常");
                        }
                    }
                } else {
                    if (coverFile != null) {
                        ToastUtils.showShortToast(callback, uploadEntity.msg);
                    }
                }
                break;
            case 3102:
                dismissLoadingDialog();
                // Code 3102 is the room-creation reply; the loading dialog is dismissed whether it
                // succeeded or not.
                CreateLiveEntity liveEntity = (CreateLiveEntity) object;
                if(liveEntity.isSuccess()){
                    liveRoomId = liveEntity.res_data.live_room_id;

                    // Results go onto the host activity's existing intent, not a new one, before
                    // onLiveCreated is called.
                    Intent hostIntent = callback.getIntent();
                    hostIntent.putExtra("createLiveEntity",liveEntity);
                    hostIntent.putExtra("live_cover", liveCoverUrl);
                    hostIntent.putExtra("shareType", shareType);
                    hostIntent.putParcelableArrayListExtra("systemMsgList", systemMsgs);
                    ((UpLiveAnchorActivity)callback).onLiveCreated();
                }else {
                    // A rejected creation re-enables the buttons so the user can retry, and shows
                    // the server message.
                    setButtonsEnabled(true);
                    ToastUtils.showShortToast(callback,liveEntity.msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int what, String error) {
        super.onFailure(what, error);
        switch (what) {
            // A failed creation request re-enables the buttons and dismisses the loading dialog
            // that startLive opened.
            case 3102:
                setButtonsEnabled(true);
                dismissLoadingDialog();
                break;
            default:
                break;
        }
    }
}
