/*
 * Shows the signed-in user's profile (avatar, nickname, area, phone binding and medal pictures)
 * and lets each row be edited. onResume fills the rows from the UserPrefs cache, then asks the
 * server for fresh user info to draw the medal gallery. An avatar change runs as a chain: picker
 * result (request 1), an optional crop and resize (request 2), an upload token (response 13),
 * uploadAvatar, and finally the avatar update (response 23). The fields pendingFile, uploadToken,
 * accessPrefixUrl, uploadKey and tmpUri carry state between these steps. Area selection returns
 * under request 3 with result code 4, and area data (response 27) is written to a file on a
 * background thread.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.activity.temp.MyMedalActivity;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.ImageSize;
import com.dralevo.squaredance.api.SyncTimeRecorder;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.UserInfoListEntity;
import com.dralevo.squaredance.http.ProgressCallback;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.login_register.new_version_login.InputPhoneNoActivity;
import com.dralevo.squaredance.util.FileUtils;
import com.dralevo.squaredance.util.ImageCropper;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUrlUtils;
import com.dralevo.squaredance.util.ImageUtils;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.view.photoview.ViewPagerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own row clicks, and also receives the results of API calls that are given this
 * activity as the callback through the onSuccess and onFailure overrides below.
 */
public class BaseInfoActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout headLayout;
    RelativeLayout nickNameLayout;
    RelativeLayout areaLayout;
    RelativeLayout nickPhoneLayout;
    RelativeLayout medalLayout;
    ImageView headImage;
    TextView nickNameText;
    TextView areaText;
    TextView nickPhoneText;
    ImageView moreIcon;

    /**
     * Captured once in initData and read by fillUserInfo and onClick; the writes in this class go
     * through UserPrefs.getInstance().getUserInfo() instead.
     */
    UserPrefs.UserInfoStore userProfile;
    /**
     * Set only when an area response has a non-empty list, and cleared in onDestroy.
     */
    JSONObject responseJson;
    /**
     * Compared with the version in the area response; when it is empty or differs, the area file
     * is rewritten.
     */
    String currentVersion;

    /**
     * Where the cropped avatar is written; saved in onSaveInstanceState so the request-2 branch
     * can still find it if the activity is recreated while another screen is in front.
     */
    private Uri tmpUri;
    /**
     * Key returned by a successful upload; accessPrefixUrl plus this key forms the new avatar URL,
     * both when asking for the update and when handling response 23.
     */
    private String uploadKey;
    /**
     * Cached after the first successful token response; while it is non-empty, later avatar
     * changes skip the token request and upload at once.
     */
    private String uploadToken;
    private String accessPrefixUrl;
    /**
     * Image waiting for upload; non-null means an avatar upload is in progress, which is why token
     * results and failures show avatar messages only when it is set.
     */
    private File pendingFile;
    private LinearLayout galleryLayout;
    private int[] placeholderIds = new int[]{
            R.mipmap.user_pic_gift_2,
            R.mipmap.pic_tu4,
            R.mipmap.pic_tu4,
            R.mipmap.pic_tu4
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the crop destination saved in onSaveInstanceState, so a crop result delivered
        // after recreation still resolves its file.
        if(savedInstanceState!=null){
            tmpUri = savedInstanceState.getParcelable("tmpUri");
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_baseinfo);
        headLayout = findView(R.id.rl_head);
        nickNameLayout = findView(R.id.rl_nick_name);
        areaLayout = findView(R.id.rl_area);
        nickPhoneLayout = findView(R.id.rl_nick_phone);
        headImage = findView(R.id.riv_head);
        nickNameText = findView(R.id.tv_nick_name);
        areaText = findView(R.id.tv_area);
        nickPhoneText = findView(R.id.tv_nick_phone);
        moreIcon = (ImageView) findViewById(R.id.info_iv_more);
        medalLayout = findView(R.id.rl_medal);
        galleryLayout = findView(R.id.ll_gallery);
    }

    /**
     * Rebuilds the gallery from scratch on each call, so repeated onResume refreshes do not stack
     * duplicates. An entry that is null or has an empty address still adds an item with no image,
     * which keeps the item count equal to the list size.
     */
    private void showGallery(List<UserInfoListEntity.VideoPic> picList) {
        galleryLayout.removeAllViews();
        int horizontalMargin = getResources().getDimensionPixelOffset(R.dimen.d_5dp);
        for (int i = 0; i < picList.size(); i++) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.horizontal_items, null);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_pic);
            ViewUtils.setMargins(imageView, horizontalMargin, 0, horizontalMargin, 0);
            UserInfoListEntity.VideoPic picture = picList.get(i);
            Logger.d("BaseInfoActivity", "pic=>" + picture);
            if (picture != null) {
                if (!TextUtils.isEmpty(picture.picture_address)) {
                    // Loads a scaled copy, built by ImageUrlUtils with the width argument 35, and
                    // draws it as a circle.
                    ImageLoader.loadCircle(this, ImageUrlUtils.appendScaledWidth(picture.picture_address, 35), imageView);
                }
            }
            galleryLayout.addView(itemView);
        }
    }

    @Override
    protected void initData() {
        userProfile = UserPrefs.getInstance().getUserInfo();
    }

    @Override
    protected void initListener() {
        headLayout.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        nickPhoneLayout.setOnClickListener(this);
        medalLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached values appear at once, for example after returning from the nickname or phone
        // screens; the network request then only updates the medal gallery.
        fillUserInfo();
        requestUserInfo();
    }

    private void requestUserInfo() {
        // Uses its own anonymous callback, so response 22 is handled here and never reaches this
        // activity's onSuccess override.
        ApiManager.getInstance().getPrimaryProvider().requestUserInfo(new ResultCallback() {
            @Override
            public void onFailure(int httpCode, String error) {
                ToastUtils.showShortToast(BaseInfoActivity.this, R.string.network_error);
            }

            @Override
            public void onSuccess(int responseCode, String string, Object obj) {
                // 22: 用户信息查询
                if (responseCode == 22) {
                    SyncTimeRecorder recorder = SyncTimeRecorder.getInstance();
                    UserPrefs.getInstance().getUserInfo();
                    // The refresh time is recorded as soon as response 22 arrives, before the
                    // entity is checked for success.
                    recorder.setLastRefreshTime(System.currentTimeMillis());
                    // Catches a wrong result type, a missing res_data or an empty user_ids list
                    // (get(0) throws on empty) and reports it instead of crashing.
                    try {
                        UserInfoListEntity entity = (UserInfoListEntity) obj;
                        if (entity.isSuccess()) {
                            UserInfoListEntity.UserInfo userInfo = entity.res_data.user_ids.get(0);
                            if (userInfo.medal_picture_list != null && userInfo.medal_picture_list.size() > 0) {
                                List<UserInfoListEntity.VideoPic> picture_list = userInfo.medal_picture_list;
                                Logger.d("BaseInfoActivity", "picture_list=>" + picture_list);
                                // The gallery is redrawn only for one to three pictures; with four
                                // or more, or with none, the gallery keeps whatever it showed
                                // before.
                                if (picture_list.size() <= 3) {
                                    showGallery(picture_list);
                                }
                            }
                        } else {
                            ToastUtils.showShortToast(BaseInfoActivity.this, entity.msg);
                        }
                    } catch (Exception e) {
                        ErrorReporter.report(e);
                    }
                }
            }
        });
    }

    /**
     * 设置用户信息
     */
    private void fillUserInfo() {

        nickNameText.setText(userProfile.getNickName());
        if (!TextUtils.isEmpty(userProfile.getAvatarAddress())) {
            ImageLoader.loadCircle(this, ImageUrlUtils.stripQuery(userProfile.getAvatarAddress()), headImage);
        }
        // Builds the area label from province, city and district. For example, "P", "C", "D" gives
        // "P C D", while a city equal to its province is skipped, so "P", "P", "D" gives "P D".
        // The district is added only when the city is non-empty, and with no province the row
        // shows the prompt "选择".
        if (!TextUtils.isEmpty(userProfile.getProvinceName())) {
            StringBuilder sb = new StringBuilder();
            sb.append(userProfile.getProvinceName()).append(" ");
            if (!TextUtils.isEmpty(userProfile.getCityName())) {
                if (!userProfile.getProvinceName().equals(userProfile.getCityName())) {
                    sb.append(userProfile.getCityName()).append(" ");
                }
                if (!TextUtils.isEmpty(userProfile.getDistrictName())) {
                    sb.append(userProfile.getDistrictName());
                }
            }
            areaText.setText(sb);
        } else {
            areaText.setText("选择");
        }

        // A bound number is shown in gray with the arrow hidden; an unbound account shows the
        // prompt in the primary color with the arrow as a cue to tap.
        if (!TextUtils.isEmpty(userProfile.getPhoneNumber())) {
            nickPhoneText.setText(userProfile.getPhoneNumber());
            nickPhoneText.setTextColor(getResources().getColor(R.color.textcolor_gray));
            moreIcon.setVisibility(View.GONE);
        } else {
            nickPhoneText.setText(R.string.no_binding);
            nickPhoneText.setTextColor(getResources().getColor(R.color.colorPrimary));
            moreIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_head:
                // With no avatar yet, the picker opens directly. Otherwise a bottom list offers
                // item 0 to view the large avatar and item 1 to edit it.
                if (TextUtils.isEmpty(userProfile.getAvatarAddress())) {
                    openImagePicker();
                } else {
                    final List<String> items = new ArrayList<>();
                    items.add("查看大头像");
                    items.add("编辑");
                    DialogFactory.getInstance().showBottomList(this, items, new DialogClickListener() {
                        @Override
                        public void onClick(int which) {
                            switch (which) {
                                case 0:
                                    // 以列表的形式预览头像
                                    ArrayList<String> paths = new ArrayList<>();
                                    paths.add(userProfile.getAvatarAddress());
                                    Intent intent = new Intent(BaseInfoActivity.this, ViewPagerActivity.class);
                                    // Passes a one-element path list holding the current avatar
                                    // address, with type 0.
                                    intent.putExtra("type", 0);
                                    intent.putStringArrayListExtra("paths", paths);
                                    startActivity(intent);
                                    break;
                                case 1:
                                    openImagePicker();
                                    break;
                            }
                        }
                    });
                }
                break;
            case R.id.rl_nick_name:
                startActivity(new Intent(this, NicknameEditActivity.class));
                break;
            case R.id.rl_nick_phone:
                // Reads the phone from UserPrefs rather than userProfile. Once a number is bound,
                // the row is disabled so later taps do nothing; otherwise the phone entry screen
                // opens with type 2.
                if (!StringUtil.isBlank(UserPrefs.getInstance().getUserInfo().getPhoneNumber())) {
                    nickPhoneLayout.setEnabled(false);
                } else {
                    Intent intent1 = new Intent(this, InputPhoneNoActivity.class);
                    intent1.putExtra("type", 2);
                    startActivity(intent1);
                }
                break;
            case R.id.rl_area:
                // Area choice needs network. The screen is started with request code 3, and
                // onActivityResult acts only on result code 4.
                if (!DeviceUtils.isNetworkConnected()) {
                    ToastUtils.showShortToast(this, R.string.network_unavailable);
                    return;
                }
                Intent intent1 = new Intent();
                intent1.setClass(this, AreaInformationActivity.class);
                startActivityForResult(intent1, 3);
                break;
            case R.id.rl_medal:
                Intent intent = new Intent(this, MyMedalActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Checks network first, then that external storage state is "mounted". pendingFile is cleared
     * before the picker opens so an earlier image cannot be uploaded by a late token response; the
     * result comes back under request code 1.
     */
    private void openImagePicker() {
        if (!DeviceUtils.isNetworkConnected()) {
            ToastUtils.showShortToast(this, R.string.network_unavailable);
        } else if (!"mounted".equals(Environment.getExternalStorageState())) {
            ToastUtils.showShortToast(this, R.string.sdcard_unavailable);
        } else {
            pendingFile = null;
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", true);
            intent.putExtra("select_count_mode", 0);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Only the first selected path is used.
                List<String> path = data.getStringArrayListExtra("select_result");
                if (path != null && path.size() > 0) {
                    File temp = new File(path.get(0));
                    ImageSize size = ImageUtils.readImageSize(path.get(0));
                    Logger.d("size:" + size);
                    if (size != null) {
                        // If either side is under 500 px, the image is uploaded as is: 400x800
                        // goes straight to upload, while 600x800 goes to the cropper. The crop
                        // output is named by the current time in milliseconds with the source
                        // extension, inside the image directory.
                        if (size.width < 500 || size.height < 500) {
                            Logger.d("直接上传");
                            pendingFile = temp;//缓存头像，等待网络返回获取上传token的时候再使用
                            showProgressDialog(getString(R.string.waitting));
                            // Without a cached token, the upload waits for response 13 in
                            // onSuccess; with one, it starts now.
                            if (TextUtils.isEmpty(uploadToken)) {
                                ApiManager.getInstance().getSquareApi().requestUploadToken(this, userProfile.getUserId(), "1", "0", null);
                            } else {
                                uploadAvatar();
                            }
                        } else {
                            Uri outputUri = Uri.fromFile(temp);
                            String fileExtension = FileUtils.getFileExtension(path.get(0));
                            String filePath = DanceFileUtil.getImageDir() + File.separator + System.currentTimeMillis() + "." + fileExtension;
                            tmpUri = Uri.fromFile(new File(filePath));
                            // If the cropper throws, tmpUri is pointed at the original image and
                            // the request-2 branch is run directly with null data, so the image is
                            // still resized and uploaded, just uncropped.
                            try {
                                ImageCropper.startCrop(BaseInfoActivity.this, outputUri, tmpUri, false, 1, 1, 2);
                            } catch (Exception e) {
                                ErrorReporter.report(e);
                                e.printStackTrace();
                                tmpUri = outputUri;
                                this.onActivityResult(2, RESULT_OK, null);
                            }
                        }
                    } else {
                        ToastUtils.showShortToast(this, "图片出错");
                    }
                }
            }
        }else if (requestCode == 2) {
            // Resolves the crop output path from tmpUri and writes a resized copy into the image
            // directory, named by the md5 of the source file name plus its extension, with limits
            // 1500, 1500 and 1024 * 1024. That copy becomes pendingFile, and the token step then
            // follows the same path as a direct upload.
            if (resultCode == RESULT_OK) {
                String path = FileUtils.getFilePathFromUri(this, tmpUri);
                File temp = new File(path);
                File file = DanceFileUtil.getImageDir();
                String extension = FileUtils.getFileExtension(path);
                pendingFile = new File(file, DeviceUtils.md5(temp.getName()) + "." + extension);
                ImageUtils.resizeImageFile(temp, pendingFile, 1500, 1500, 1024 * 1024);
                showProgressDialog(getString(R.string.waitting));

                if (TextUtils.isEmpty(uploadToken)) {
                    ApiManager.getInstance().getSquareApi().requestUploadToken(this, userProfile.getUserId(), "1", "0", null);
                } else {
                    uploadAvatar();
                }
            }
        }
        // A separate if rather than else-if; request codes 1, 2 and 3 are distinct, so at most one
        // branch runs.
        if (requestCode == 3) {
            if (resultCode == 4) {
                String selectProvince_id = data.getExtras().getString("selectProvince_id");
                String selectCity_id = data.getExtras().getString("selectCity_id");
                String selectDistrict_id = data.getExtras().getString("selectDistrict_id");
                String selectProvince = data.getExtras().getString("selectProvince");
                String selectCity = data.getExtras().getString("selectCity");
                String selectDistrict = data.getExtras().getString("selectDistrict");

                //缓存用户区域信息
                UserPrefs.getInstance().getUserInfo().setProvinceName(selectProvince);
                // The names are cached whether or not the ids are present. The server update and
                // the new label happen only when all three ids are non-null, and the label follows
                // the same rules as fillUserInfo.
                UserPrefs.getInstance().getUserInfo().setCityName(selectCity);
                UserPrefs.getInstance().getUserInfo().setDistrictName(selectDistrict);

                if (selectProvince_id != null && selectCity_id != null && selectDistrict_id != null) {
                    ApiManager.getInstance().getPrimaryProvider().updateAddress(BaseInfoActivity.this, selectProvince_id, selectCity_id, selectDistrict_id);
                    if (!TextUtils.isEmpty(selectProvince)) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(selectProvince).append(" ");
                        if (!TextUtils.isEmpty(selectCity)) {
                            if (!selectProvince.equals(selectCity)) {
                                sb.append(selectCity).append(" ");
                            }
                            if (!TextUtils.isEmpty(selectDistrict)) {
                                sb.append(selectDistrict);
                            }
                        }
                        areaText.setText(sb);
                    } else {
                        areaText.setText("选择");
                    }
                }
            }
        }
    }

    /**
     * Uploads pendingFile with the cached token and ignores progress. On failure it clears
     * pendingFile and hides the dialog. On success it stores the returned key and asks the server
     * to set the avatar to accessPrefixUrl plus that key; the progress dialog stays up until
     * response 23 or onFailure arrives.
     */
    private void uploadAvatar() {
        ApiManager.getInstance().getSquareApi().uploadFile(new ProgressCallback() {
            @Override
            public void onProgress(double progress) {

            }

            @Override
            public void onFailure(int httpCode, String error) {
                pendingFile = null;
                ToastUtils.showShortToast(BaseInfoActivity.this, "头像上传失败");
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(int responseCode, String string, Object obj) {
                uploadKey = string;
                String avatarNewUrl = accessPrefixUrl + uploadKey;
                ApiManager.getInstance().getPrimaryProvider().updateAvatar(BaseInfoActivity.this, avatarNewUrl);
            }
        }, pendingFile, uploadToken);
    }

    @Override
    public void onSuccess(int responseCode, String string, Object obj) {
        super.onSuccess(responseCode, string, obj);
        // A null result shows a server error for every response code, before any case is examined.
        if (obj == null) {
            ToastUtils.showShortToast(this, R.string.server_error);
        } else {
            switch (responseCode) {
                // 省市区数据
                case 27:
                    // For a successful response with a non-empty list, the raw JSON string is
                    // written to the area file on a new thread, deleting any old file first. Write
                    // errors are reported, and the stream is closed in finally.
                    if (obj != null && ((BaseEntity) obj).isSuccess()) {
                        try {
                            JSONObject jsonObj = new JSONObject(string);
                            JSONArray jsonArray = jsonObj.getJSONArray("list");
                            if (jsonArray.length() > 0) {
                                responseJson = jsonObj;
                                String version = jsonObj.getString("version");
                                if (TextUtils.isEmpty(currentVersion) || !currentVersion.equals(version)) {
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            File file = null;
                                            file = DanceFileUtil.getAreaFile();
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            FileOutputStream outputStream = null;
                                            try {
                                                outputStream = new FileOutputStream(file);
                                                Logger.d("原始字节长度:" + string.getBytes().length);
                                                // Encodes the string with the platform charset,
                                                // decodes those bytes as UTF-8 and encodes again
                                                // with the platform charset; both byte lengths are
                                                // logged for comparison.
                                                byte[] bytes = new String(string.getBytes(), "utf-8").getBytes();
                                                Logger.d("utf-8字节长度:" + bytes.length);
                                                outputStream.write(bytes);
                                                outputStream.flush();
                                            } catch (Exception e) {
                                                ErrorReporter.report(e);
                                            } finally {
                                                if (outputStream != null) {
                                                    try {
                                                        outputStream.close();
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                            }
                                        }
                                    }.start();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.report(e);
                        }
                    }
                    break;
                // 获取上传token
                case 13:
                    // Stores the token and URL prefix. The upload starts only when both are
                    // non-empty and an image is pending; a token response with nothing pending
                    // just fills the cache.
                    MapEntity mapEntity = (MapEntity) obj;
                    if (mapEntity.isSuccess()) {
                        Map<String, String> map = mapEntity.res_data;
                        uploadToken = map.get("upload_token");
                        accessPrefixUrl = map.get("access_prefix_url");
                        // Logs "***" instead of the token value, so the token never appears in the
                        // log.
                        Logger.d("token = " + (TextUtils.isEmpty(uploadToken) ? "" : "***") + ",access_prefix_url:" + accessPrefixUrl);
                        if (!TextUtils.isEmpty(uploadToken) && !TextUtils.isEmpty(accessPrefixUrl)) {
                            if (pendingFile != null) {
                                uploadAvatar();
                            }
                        } else {
                            if (pendingFile != null) {
                                dismissProgressDialog();
                                ToastUtils.showShortToast(this, "服务器异常");
                            }
                        }
                    } else {
                        // The dialog is always dismissed here, but the server message is shown
                        // only if an avatar upload was waiting.
                        dismissProgressDialog();
                        if (pendingFile != null) {
                            ToastUtils.showShortToast(this, mapEntity.msg);
                        }
                    }
                    break;
                // 更新头像
                case 23:
                    // On success, caches the new avatar URL and reloads the header image. It then
                    // moves the uploaded file to the path DanceFileUtil derives from the
                    // query-stripped new URL, so the local copy can be found by that URL, and
                    // clears pendingFile.
                    dismissProgressDialog();
                    BaseEntity baseEntity = (BaseEntity) obj;
                    if (baseEntity.isSuccess()) {
                        String avatarNewUrl = accessPrefixUrl + uploadKey;
                        UserPrefs.getInstance().getUserInfo().setAvatarAddress(avatarNewUrl);
                        ImageLoader.loadCircle(this, ImageUrlUtils.stripQuery(userProfile.getAvatarAddress()), headImage);
                        //因为地址有变化,所以需要将文件移动位置
                        if (pendingFile != null) {
                            File file = DanceFileUtil.getAvatarImage(ImageUrlUtils.stripQuery(avatarNewUrl));
                            Logger.d("移动到毛玻璃需要的位置");
                            FileUtils.renameFile(pendingFile.getAbsolutePath(), file.getAbsolutePath());
                            pendingFile = null;
                        }
                    } else {
                        ToastUtils.showShortToast(this, baseEntity.msg);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hides the dialog for any failed request, and shows the avatar failure message only while an
     * upload is pending.
     */
    @Override
    public void onFailure(int httpCode, String error) {
        super.onFailure(httpCode, error);
        dismissProgressDialog();
        if (pendingFile != null) {
            ToastUtils.showShortToast(this, "头像上传失败");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when set; onCreate reads it back under the same "tmpUri" key.
        if(tmpUri!=null){
            outState.putParcelable("tmpUri",tmpUri);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the last area response when the activity is destroyed.
        responseJson = null;
    }

}
