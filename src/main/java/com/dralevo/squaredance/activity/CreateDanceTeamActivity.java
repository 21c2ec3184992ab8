/*
 * Lets the user pick a team avatar and type a team name, then creates the team through a chain of
 * network calls. A picked image is kept directly when it is small, or else sent through a square
 * crop and a resize, and the result ends up in headFile. Tapping create requests an upload token
 * (reply code 13) if none is held, uploads headFile with it, and in the upload callback calls
 * createGroup with the access prefix plus the returned key. The code 1000 reply then opens the
 * next screen and refreshes the cached user info. The token and prefix stay in fields, so a retry
 * skips the token request.
 */
package com.dralevo.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.ImageSize;
import com.dralevo.squaredance.api.SyncTimeRecorder;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.entity.UserInfoListEntity;
import com.dralevo.squaredance.http.ProgressCallback;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.FileUtils;
import com.dralevo.squaredance.util.ImageCropper;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.EditTextWithDel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 创建舞队
 */
public class CreateDanceTeamActivity extends BaseActivity implements View.OnClickListener {

    ImageView headImage;
    Button createButton;
    EditTextWithDel groupNameInput;
    private String groupName;
    /**
     * True when the activity was opened with the fromRegistKey extra set; decides whether a
     * created team leads to MainActivity or to the invite screen.
     */
    private boolean fromRegist;

    /**
     * Intent extra name that callers use to set fromRegist.
     */
    public static String fromRegistKey = "fromRegist";
    private String headImageUrl;
    /**
     * Filled by the code 13 reply and reused by later taps; while it is empty, a create tap
     * requests a new token first.
     */
    private String uploadToken;
    /**
     * Prefix joined with the upload key to form the avatar URL sent to createGroup.
     */
    private String accessPrefixUrl;
    /**
     * Final avatar file to upload. It is null until an image has been picked, and create refuses
     * to go on while it is null.
     */
    private File headFile;
    /**
     * Output of the crop and input for compressHeadImage. It is saved in instance state so it
     * survives the activity being recreated while the cropper is open.
     */
    private Uri tmpUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring tmpUri lets the request 2 result still find the cropped file after recreation.
        if (savedInstanceState != null) {
            tmpUri = savedInstanceState.getParcelable("tmpUri");
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_create_dance_team);
        createButton = (Button) findView(R.id.btn_create);
        groupNameInput = (EditTextWithDel) findView(R.id.et_group_name);
        headImage = (ImageView) findView(R.id.riv_head);
    }

    @Override
    protected void initData() {
        // Stays disabled until afterTextChanged sees a non-empty name.
        createButton.setEnabled(false);

        fromRegist = getIntent().getBooleanExtra(fromRegistKey, false);

    }

    @Override
    protected void initListener() {
        createButton.setOnClickListener(this);
        groupNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Reads the whole field rather than just the changed range. When filterInput
                // removes anything, the text is replaced and the cursor moved to the end. setText
                // fires this watcher again, which stops changing the text once the filter leaves
                // it unchanged.
                String s = groupNameInput.getText().toString();
                String input = StringUtil.filterInput(s);
                if (!s.equals(input)) {
                    groupNameInput.setText(input);
                    groupNameInput.setSelection(groupNameInput.length());
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
                // groupName keeps the raw text, spaces included; it is trimmed only when sent to
                // createGroup.
                groupName = s.toString();
                createButton.setEnabled(!TextUtils.isEmpty(groupName));
            }
        });
        headImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.riv_head:
                openImagePicker();
                break;
            case R.id.btn_create:
                // The checks run in this order: avatar chosen, network up, no emoji, non-empty
                // trimmed name. The first one to fail shows its toast and stops the tap.
                if (headFile == null) {
                    ToastUtils.showShortToast(this, "请选择舞队头像");
                    return;
                }

                if (!DeviceUtils.isNetworkConnected()) {
                    ToastUtils.showShortToast(this, R.string.network_unavailable);
                    return;
                }

                String inputName = groupNameInput.getText().toString().trim();
                if (DeviceUtils.containsEmoji(inputName)) {
                    ToastUtils.showShortToast(this, "包含非法字符");
                    return;
                }
                if (TextUtils.isEmpty(inputName)) {
                    ToastUtils.showShortToast(this, "请输入舞队名");
                    return;
                }

                // The dialog stays up across the token request and the upload; the failure paths
                // and the code 1000 reply dismiss it.
                showProgressDialog(getString(R.string.waitting));
                // A token from an earlier tap is reused; otherwise the code 13 reply in onSuccess
                // starts the upload.
                if (TextUtils.isEmpty(uploadToken)) {
                    ApiManager.getInstance().getSquareApi().requestUploadToken(this,UserPrefs.getInstance().getUserInfo().getUserId(),"1","0",null);
                } else {
                    uploadHeadImage();
                }
                break;
        }
    }

    /**
     * Uploads headFile with the stored token. On success the returned key is appended to
     * accessPrefixUrl, so prefix "p/" and key "a.jpg" give "p/a.jpg", and that URL goes to
     * createGroup. createGroup's reply comes back as code 1000 in this activity's onSuccess. On
     * failure the dialog is dismissed so the user can tap again.
     */
    private void uploadHeadImage() {
        ApiManager.getInstance().getSquareApi().uploadImage(new ProgressCallback() {
            @Override
            public void onProgress(double percent) {

            }

            @Override
            public void onFailure(int statuCode, String error_msg) {
                ToastUtils.showShortToast(CreateDanceTeamActivity.this, "头像上传失败");
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(int statuCode, String key, Object result) {
                headImageUrl = key;

                String url = accessPrefixUrl + headImageUrl;
                ApiManager.getInstance().getGroupApi().createGroup(CreateDanceTeamActivity.this, groupName.trim(), "groupdesc", url);
            }
        }, headFile, uploadToken);
    }


    @Override
    public void onSuccess(int code, String message, Object data) {
        super.onSuccess(code, message, data);

        // A null payload ends the flow for any code, so the progress dialog is dismissed here as
        // well.
        if (data == null) {
            ToastUtils.showShortToast(this, R.string.server_error);
            dismissProgressDialog();
            return;
        }
        switch (code) {
            case 13:
                MapEntity result = (MapEntity) data;
                if (result.isSuccess()) {
                    Map<String, String> tokenMap = result.res_data;

                    uploadToken = tokenMap.get("upload_token");
                    accessPrefixUrl = tokenMap.get("access_prefix_url");
                    Logger.d("token = " + uploadToken + ",access_prefix_url:" + accessPrefixUrl);
                    // Both values must be non-empty before the upload starts. If either is
                    // missing, the dialog is dismissed and a server error is shown, but only while
                    // headFile is set.
                    if(!TextUtils.isEmpty(uploadToken)&&!TextUtils.isEmpty(accessPrefixUrl)){
                        if (headFile != null) {
                            uploadHeadImage();
                        }
                    }else {
                        if (headFile != null) {
                            dismissProgressDialog();
                            ToastUtils.showShortToast(this, "服务器异常");
                        }
                    }

                } else {
                    // A failed token reply always dismisses the dialog, but its message is shown
                    // only when an avatar is pending.
                    dismissProgressDialog();
                    if (headFile != null) {
                        ToastUtils.showShortToast(this, result.msg);
                    }
                }
                break;
            case 1000:
                // Code 1000 is the createGroup reply and ends the waiting state whatever the
                // outcome.
                dismissProgressDialog();

                MapEntity createGroup = (MapEntity) data;
                if (createGroup.isSuccess()) {
                    UserPrefs.UserInfoStore userInfo = UserPrefs.getInstance().getUserInfo();
                    String user_type = userInfo.getUserType();
                    String groupId = ((MapEntity) data).res_data != null ? ((MapEntity) data).res_data.get("group_id") : null;
                    // A success without a group_id is treated as an error and shows the reply's
                    // message.
                    if (!TextUtils.isEmpty(groupId)) {
                        UserPrefs.getInstance().setGuide2(false);
                        // Posts EVENT_KEY_REQ_NET_INFO on the default EventBus for subscribers
                        // elsewhere, after the guide flag is reset.
                        EventBus.getDefault().post(new EventEntity("EVENT_KEY_REQ_NET_INFO", ""));

                        // From registration the user goes to MainActivity with the new team_id and
                        // this activity stays open; otherwise the invite screen opens and this one
                        // finishes.
                        if (fromRegist) {
                            UserPrefs.getInstance().setTipIdentity(false);
                            Intent intent = new Intent(this, MainActivity.class);
                            intent.putExtra("team_id", groupId);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, InviteTeamMemberActivity.class);
                            intent.putExtra("team_id", groupId);
                            startActivity(intent);
                            finish();
                        }

                        // A stored user type of "1" becomes "3" once a team is created; other
                        // types are left as they are.
                        if ("1".equals(user_type)) {
                            userInfo.setUserType("3");
                        }

                    } else {
                        ToastUtils.showShortToast(this, createGroup.msg);
                    }

                    // Runs after any successful create reply, even one without a group id, to
                    // refresh the stored live permit.
                    loadUserInfo();

                } else {
                    ToastUtils.showShortToast(this, createGroup.msg);
                }
                break;
        }
    }

    /**
     * Fetches the user's info and, on code 22, copies live_permit from the first user in the list
     * into the stored user info. A failed cast or an empty list throws inside the try, and the
     * exception is reported rather than crashing the screen.
     */
    private void loadUserInfo() {
        ApiManager.getInstance().getPrimaryProvider().requestUserInfo(new ResultCallback() {
            @Override
            public void onSuccess(int statuCode, String result, Object object) {
                switch (statuCode) {
                    case 22:
                        // The refresh time is recorded before the reply is checked, so it is set
                        // even when isSuccess is false.
                        SyncTimeRecorder.getInstance().setLastRefreshTime(System.currentTimeMillis());
                        UserPrefs.UserInfoStore userInfoStore = UserPrefs.getInstance().getUserInfo();

                        try {
                            UserInfoListEntity data = (UserInfoListEntity) object;
                            if (data.isSuccess()) {
                                UserInfoListEntity.UserInfo userInfo = data.res_data.user_ids.get(0);
                                userInfoStore.setLivePermit(userInfo.live_permit);
                                Logger.d("CreateDanceTeamActivity","live_permit5=>" + userInfo.live_permit);
                            } else {
                                ToastUtils.showShortToast(CreateDanceTeamActivity.this, data.msg);
                            }
                        } catch (Exception e) {
                            ErrorReporter.report(e);
                        }


                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ToastUtils.showShortToast(CreateDanceTeamActivity.this, R.string.network_error);
            }
        });
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        // Every failure dismisses the dialog, and only codes 1000 and 13 also show a connection
        // error toast.
        super.onFailure(statusCode, error_msg);
        dismissProgressDialog();
        switch (statusCode) {
            case 1000:
            case 13:
                ToastUtils.showShortToast(this, R.string.connect_server_error);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the image picker. An image under 500 in either dimension is used as it is,
        // with no crop or resize. Anything else goes to a 1:1 crop that writes a new timestamped
        // file in the image directory and returns under request 2. For example, 400x800 is used
        // directly, while 800x800 is cropped.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                List<String> list = data.getStringArrayListExtra("select_result");
                if (list != null && list.size() > 0) {
                    final File imgFile = new File(list.get(0));
                    ImageSize imageSize = ImageUtils.readImageSize(list.get(0));
                    if (imageSize != null) {
                        if (imageSize.width < 500 || imageSize.height < 500) {
                            headFile = imgFile;
                            ImageLoader.loadCircle(this, Uri.fromFile(headFile).toString(), headImage);
                        } else {
                            Uri outputUri = Uri.fromFile(imgFile);

                            String ext = FileUtils.getFileExtension(list.get(0));
                            String outputpath = DanceFileUtil.getImageDir() + File.separator + System.currentTimeMillis() + "." + ext;
                            tmpUri = Uri.fromFile(new File(outputpath));
                            try {
                                ImageCropper.startCrop(this, outputUri, tmpUri, false, 1, 1, 2);

                            } catch (Exception e) {
                                ErrorReporter.report(e);
                                e.printStackTrace();

                                // If the cropper cannot start, the original image becomes tmpUri
                                // and the request 2 path runs directly, so the image is still
                                // resized, just without a crop.
                                tmpUri = outputUri;
                                onActivityResult(2, Activity.RESULT_OK, null);
                            }

                        }
                    } else {
                        // An image whose size cannot be read is rejected with a toast.
                        ToastUtils.showShortToast(this, "图片出错");
                    }
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                compressHeadImage();
            }

        }
    }

    /**
     * Turns the crop result into the upload file in the image directory, replacing any earlier
     * headFile and updating the preview. Nothing is uploaded until create is tapped.
     */
    private void compressHeadImage() {
        String filePathFromUri = FileUtils.getFilePathFromUri(this, tmpUri);
        File srcFile = new File(filePathFromUri);
        File imagesDir = DanceFileUtil.getImageDir();
        String ext = FileUtils.getFileExtension(filePathFromUri);
        Logger.d("等下点提交再上传");
        // The name is the md5 of the source file name plus its extension, so the same source name
        // always maps to the same output file.
        headFile = new File(imagesDir, DeviceUtils.md5(srcFile.getName()) + "." + ext);
        ImageUtils.resizeImageFile(srcFile, headFile, 1000, 1000, 1048576);
        ImageLoader.loadCircle(this, Uri.fromFile(headFile).toString(), headImage);
    }

    /**
     * Network and mounted external storage are both checked before the selector opens. The
     * selector allows the camera, uses select_count_mode 0, and returns under request code 1.
     */
    private void openImagePicker() {
        if (!DeviceUtils.isNetworkConnected()) {
            ToastUtils.showShortToast(this, R.string.network_unavailable);
            return;
        }
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            ToastUtils.showShortToast(this, R.string.sdcard_unavailable);
            return;
        }
        Intent imgIntent = new Intent(this, MultiImageSelectorActivity.class);

        imgIntent.putExtra("show_camera", true);
        imgIntent.putExtra("select_count_mode", 0);
        startActivityForResult(imgIntent, 1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when set; onCreate reads it back under the same key.
        if (tmpUri != null) {
            outState.putParcelable("tmpUri", tmpUri);
        }
    }
}
