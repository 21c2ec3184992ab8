/*
 * Collects a nickname, a region and an optional avatar as the last registration step, then
 * registers the account using the phone code, verification code and password carried in the
 * launching intent. Tapping the avatar opens an image selector; images of at least 500x500 are
 * cropped, and crop output is resized before it becomes the avatar file. On finish, an avatar file
 * is uploaded first (upload token, then file) and its URL goes to registration; without one,
 * registration runs directly. Meanwhile the shared location helper, polled through handler message
 * 2, fills the address field from the device position. The registration reply is handled under
 * request code 5.
 */
package com.dralevo.squaredance.login_register.new_version_login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.AreaAddressManager;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.api.ImageSize;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.db.DbManager;
import com.dralevo.squaredance.dialog.AddressCallback;
import com.dralevo.squaredance.dialog.AddressPickerPopup;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ProgressCallback;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.listener.LocationCallback;
import com.dralevo.squaredance.location.LocationHelper;
import com.dralevo.squaredance.location.LocationReceiver;
import com.dralevo.squaredance.util.DeviceUtil;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.FileUtils;
import com.dralevo.squaredance.util.ImageCropper;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ImageUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.squaredance.utils.DanceFileUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.TrackingConstants;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 信息设置界面
 */
public class PhoneNoInforSetting_Activity extends ToolBarBaseActivity implements Handler.Callback, View.OnClickListener, LocationCallback {
    /**
     * Avatar to upload. It is either the picked image itself or the resized crop output; while
     * null or missing on disk, registration is sent without a head URL.
     */
    private File headFile;
    private ImageView headImage, step2Icon, step3Icon;
    private EditText nicknameInput;
    private Button finishButton;
    private LinearLayout rootLayout;
    private RelativeLayout addressLayout;
    private TextView addressView;
    private TextView tipText;
    private TextView step2Text, step3Text;
    /**
     * Crop destination, or the original picked image when the cropper could not be started; read
     * back in the request-code-1 branch of onActivityResult.
     */
    private Uri cropUri;
    private String nickname;
    private String addressText;
    /**
     * handleMessage treats a longitude of 0 as "no fix yet", so an exact zero from a real fix
     * would look the same.
     */
    private double longitude;
    private double latitude;
    /**
     * Region codes sent with registration. Both the address picker and the location lookup write
     * them, so whichever finishes last wins.
     */
    private String province;
    private String city;
    private String district;


    /**
     * Built once on the first address tap and shown again on later taps, so the same callback
     * stays attached.
     */
    private AddressPickerPopup addressPicker;
    private Intent intent;
    private String inviteCode;

    @Override
    protected void initView() {
        setContentView(R.layout.new_infors_setting_act);
        toolBar.setHeaderTitlesSimple("返回", "信息设置", null);
        initRegisterSteps();
        headImage = (ImageView) findViewById(R.id.iv_head);
        nicknameInput = (EditText) findViewById(R.id.et_nickname);
        rootLayout = (LinearLayout) findViewById(R.id.ll_parent);
        addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
        addressView = (TextView) findViewById(R.id.tv_address);
        tipText = (TextView) findViewById(R.id.tvtest);
        finishButton = (Button) findViewById(R.id.btnRegister_finish);
        // Starts disabled; only the text watchers in initListener enable it.
        finishButton.setEnabled(false);
    }

    private void initRegisterSteps() {
        step2Text = (TextView) findViewById(R.id.tv_register_step_2);
        step3Text = (TextView) findViewById(R.id.tv_register_step_3);
        step2Icon = (ImageView) findViewById(R.id.iv_register_step_2);
        step3Icon = (ImageView) findViewById(R.id.iv_register_step_3);
        // Recolors the step 2 and step 3 header entries and sets their icons, marking them as
        // reached.
        step2Text.setTextColor(getResources().getColor(R.color.gray_dark));
        step2Icon.setImageResource(R.mipmap.login_icon_codes);
        step3Text.setTextColor(getResources().getColor(R.color.gray_dark));
        step3Icon.setImageResource(R.mipmap.login_icon_supplement);

    }


    @Override
    protected void initData() {

        // May be null when the previous screen sent no invite code; it is passed to register as
        // is.
        inviteCode = getIntent().getStringExtra("str_invite");
        Logger.d(this.getClass().getSimpleName(), "注册完成str_invite=>" + inviteCode);

    }

    @Override
    protected void initListener() {
        headImage.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);


        nicknameInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s, so nickname always holds the trimmed current text
                // for the click checks.
                nickname = nicknameInput.getText().toString().trim();
                // The button is enabled when either field has text, not both. For example,
                // nickname "Ann" with an empty address enables it, and the click then shows the
                // empty-area tip.
                if (TextUtils.isEmpty(nickname) && TextUtils.isEmpty(addressText)) {
                    if (finishButton.isEnabled())
                        finishButton.setEnabled(false);
                } else {
                    if (!finishButton.isEnabled())
                        finishButton.setEnabled(true);
                }
                // Any edit clears the previous validation message.
                tipText.setText("");
            }
        });

        addressView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Also fires when the picker or the location lookup sets the text, so addressText
                // follows programmatic updates too.
                addressText = addressView.getText().toString().trim();
                if (TextUtils.isEmpty(addressText) && TextUtils.isEmpty(nickname)) {
                    if (finishButton.isEnabled())
                        finishButton.setEnabled(false);
                } else {
                    if (!finishButton.isEnabled())
                        finishButton.setEnabled(true);
                }
                tipText.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
                openImagePicker();
                break;
            case R.id.rl_address:
                // The picker is only opened when a network connection is reported; otherwise a
                // toast is shown and nothing else happens.
                if (DeviceUtils.isNetworkConnected()) {
                    if (addressPicker == null) {
                        addressPicker = DialogFactory.getInstance().showAddressPopup(this, rootLayout, -3, true, new AddressCallback() {
                            @Override
                            public void onAddressSelected(int which, String fullPath, String provinceCode, String cityCode, String districtCode) {
                                // Only which == -1 applies the selection; any other value leaves
                                // the address and codes unchanged.
                                switch (which) {
                                    case -1:
                                        addressView.setText(fullPath);
                                        province = provinceCode;
                                        city = cityCode;
                                        district = districtCode;
                                        break;
                                }
                            }
                        });
                    } else {
                        addressPicker.show();
                    }
                } else {
                    ToastUtils.showShortToast(this, R.string.network_unavailable);
                }
                break;
            case R.id.btnRegister_finish:
                // Checks run in order: nickname, then address, then emoji in the nickname. The
                // first failure stops the click without sending anything.
                if (TextUtils.isEmpty(nickname)) {
                    tipText.setText(getString(R.string.infor_nick_empty));
                    break;
                }
                if (TextUtils.isEmpty(addressView.getText().toString().trim())) {
                    tipText.setText(getString(R.string.infor_erea_empty));
                    break;
                }

                if (DeviceUtils.containsEmoji(nickname)) {
                    ToastUtils.showShortToast(this, R.string.search_zhibo_text);
                    break;
                }

                // With a usable avatar the upload chain ends by calling registerAccount with the
                // URL; otherwise registration runs immediately with a null head URL.
                if (headFile != null && headFile.exists()) {
                    uploadAvatar(headFile, nickname);
                } else {
                    registerAccount(nickname, null);
                }

                break;
        }
    }

    private void uploadAvatar(File file, final String nickname) {
        // This dialog is dismissed in every failure branch here, or handed to uploadFile, which
        // dismisses it on both outcomes.
        final Dialog dialog = DialogFactory.getInstance().showProgress(this, "正在上传请稍后");
        ApiManager.getInstance().getSquareApi().requestUploadToken(new ResultCallback() {
            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showShortToast(PhoneNoInforSetting_Activity.this, "上传失败，请重试");
                dialog.dismiss();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(int code, String msg, Object data) {
                MapEntity tokenBean = (MapEntity) data;
                if (tokenBean.isSuccess()) {
                    Map<String, String> map = tokenBean.res_data;
                    String token = map.get("upload_token");
                    String prefixUrl = map.get("access_prefix_url");
                    // Both the token and the access prefix must be non-empty; if either is
                    // missing, the upload is abandoned with a server error toast.
                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(prefixUrl)) {
                        uploadFile(token, prefixUrl, dialog, nickname, file);
                    } else {
                        ToastUtils.showShortToast(PhoneNoInforSetting_Activity.this, "服务器异常");
                        dialog.dismiss();
                    }
                } else {
                    ToastUtils.showShortToast(PhoneNoInforSetting_Activity.this, "服务器异常");
                    dialog.dismiss();
                }
            }
        }, null, "1", "0", null);

    }

    private void uploadFile(String token, final String prefixUrl, final Dialog dialog, final String nickname, File file) {
        ApiManager.getInstance().getSquareApi().uploadImage(new ProgressCallback() {
            @Override
            public void onProgress(double percent) {

            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showShortToast(PhoneNoInforSetting_Activity.this, "上传失败，请重试");
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int code, String msg, Object data) {
                // The head URL is the access prefix joined directly to the text returned in msg.
                // For example, prefix "P/" and msg "k.jpg" give "P/k.jpg". No separator is added.
                String headUrl = prefixUrl + msg;
                dialog.dismiss();
                registerAccount(nickname, headUrl);
            }
        }, file, token);
    }

    private void registerAccount(String nick_name, String head_url) {
        intent = getIntent();
        // Phone code, verification code and password come from the launching intent; missing
        // extras reach register as null.
        String valiCode = intent.getStringExtra("vali_code");
        String PhoneCode = intent.getStringExtra("PhoneCode");
        String newPwd = intent.getStringExtra("newPwd");
        String device_id = DeviceUtils.getDeviceId(this);
        // province, city and district may still be null if neither the picker nor the location
        // lookup has set them. This activity is passed to register, and its reply is handled by
        // onSuccess and onFailure below.
        ApiManager.getInstance().getPrimaryProvider().register(this, valiCode, PhoneCode, newPwd, device_id, nick_name, inviteCode, head_url, province, city, district);
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object object) {
        super.onSuccess(requestCode, msg, object);
        Logger.d(this.getClass().getSimpleName(), "信息设置=>" + msg);
        dismissProgressDialog();
        switch (requestCode) {
            case 5:
                MapEntity mapEntity = (MapEntity) object;
                if (mapEntity.isSuccess()) {
                    // Two tracking events and a login_success bus event are sent before the
                    // payload is checked, so they fire even if res_data turns out to be null.
                    MobclickAgent.onEvent(this, TrackingConstants.Codes.zlszcg);
                    MobclickAgent.onEvent(this, TrackingConstants.Codes.dlzccg);
                    EventBus.getDefault().post(new EventEntity("login_success", "loginSuccess"));
                    Map<String, String> result = mapEntity.res_data;
                    String userid = result != null ? result.get("user_id") : null;
                    if (result != null) {
                        // Login info is saved and the database reset before MainActivity starts,
                        // so the main screen opens with the new user's data. finish() keeps this
                        // screen off the back stack.
                        MyApplication.getInstance().saveLoginInfo(result);
                        DbManager.resetDb();
                        Intent intent = new Intent(this, MainActivity.class).putExtra("current_index", 0);
                        intent.putExtra("user_id", userid);
                        startActivity(intent);
                        finish();
                    } else {
                        tipText.setText("服务器异常");
                    }
                } else {
                    // Shows the server's own message as the tip, so the user can correct the input
                    // and tap again.
                    dismissProgressDialog();
                    tipText.setText(mapEntity.msg);
                }
                break;

        }
    }

    @Override
    public void onFailure(int requestCode, String msg) {
        super.onFailure(requestCode, msg);
        dismissProgressDialog();
        switch (requestCode) {
            case 5:
                dismissProgressDialog();
                // Any failure for request code 5 shows a generic network error toast; the user can
                // tap finish again.
                ToastUtils.showLongToast(this, R.string.network_error);
                break;
        }
    }


    private void openImagePicker() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("select_count_mode", 0);
        // Request code 0 matches the first branch of onActivityResult.
        startActivityForResult(intent, 0);
    }

    /**
     * Images narrower or shorter than these limits skip cropping. For example, 400x800 is used
     * directly, while 600x600 goes to the cropper.
     */
    int minWidth = 500;
    int minHeight = 500;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 && resultCode == RESULT_OK) {
            // Get the result list of select image paths
            List<String> path = data.getStringArrayListExtra("select_result");
            if (path != null && path.size() > 0) {
                Logger.d(this.getClass().getSimpleName(), "paths.get(0)=>" + path.get(0));
                File file = new File(path.get(0));
                ImageSize imageSize = ImageUtils.readImageSize(path.get(0));
                Logger.d(this.getClass().getSimpleName(), "imageSize=>" + imageSize);
                // A null size means the file could not be read as an image; a toast is shown and
                // the avatar is left unchanged.
                if (imageSize != null) {
                    if (imageSize.width < minWidth || imageSize.height < minHeight) {
                        //可以直接使用图片
                        Logger.d(this.getClass().getSimpleName(), " =>小图不Crop直接显示");
                        headFile = file;
                        // The original file becomes the avatar as is, with no crop or resize.
                        ImageLoader.loadCircle(this, "file://" + path.get(0), headImage);
                    } else {
                        Uri sharedFile = Uri.fromFile(file);
                        // The crop target is named by the current time in milliseconds, so
                        // repeated crops do not overwrite each other.
                        String cropPath = DanceFileUtil.getImageDir() + File.separator + System.currentTimeMillis() + ".jpg";
                        cropUri = Uri.fromFile(new File(cropPath));
                        try {
                            ImageCropper.startCrop(this, sharedFile, cropUri, false, 1, 1, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.report(e);
                            // If the cropper throws, the original image is sent through the same
                            // path as a finished crop. The request-code-1 branch does not read
                            // data, so passing null is fine.
                            cropUri = sharedFile;
                            onActivityResult(1, Activity.RESULT_OK, null);
                        }
                    }
                } else {
                    ToastUtils.showShortToast(this, R.string.pic_error);
                }
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Reached after a crop completes or from the fallback above; cropUri is read here, so
            // it must already be set.
            String cropedPath = FileUtils.getFilePathFromUri(this, cropUri);
            File cropedFile = new File(cropedPath);
            File cacheDir = DanceFileUtil.getImageDir();
            // The cache name is derived from the md5 of the cropped file's name, so the same
            // source name always maps to the same cache file.
            headFile = new File(cacheDir, DeviceUtils.md5(cropedFile.getName()) + ".jpg");
            // Passes 1000 by 1000 and 1024 * 1024 (1,048,576) as limits, then shows the resized
            // file as a circular avatar.
            ImageUtils.resizeImageFile(cropedFile, headFile, 1000, 1000, 1024 * 1024);
            ImageLoader.loadCircle(this, Uri.fromFile(headFile).toString(), headImage);
        }

    }

    public LocationReceiver locationListener = new LocationReceiver();
    private LocationHelper locationClient;
    /**
     * Message 2 on this handler drives the location polling in handleMessage.
     */
    private Handler handler = new Handler(this);
    public boolean isLocating = false;

    @Override
    protected void onStop() {
        // Drops any pending poll so handleMessage cannot restart the client after the screen
        // stops.
        handler.removeMessages(2);
        locationClient.unregisterListener(locationListener);
        locationClient.stop();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

        locationClient = ((MyApplication) getApplication()).locationHelper;
        // The helper belongs to the application and may be running for another screen, so it is
        // stopped before this listener and the default option are applied.
        locationClient.stop();
        locationListener.setCallback(this);
        locationClient.registerListener(locationListener);
        locationClient.setOption(locationClient.getDefaultOption());
        // Starts the polling loop right away rather than after a delay.
        handler.sendEmptyMessage(2);

    }

    @Override
    public void onLocationSelected(double latitude, double longitude, String province, String city, String district) {
        this.latitude = latitude;
        this.longitude = longitude;
        // Coordinates are also copied to the application object for use outside this screen.
        MyApplication.getInstance().latitude = latitude;
        MyApplication.getInstance().longitude = longitude;
        Logger.d("latitude3 回调3 =>" + latitude + "\nlongitude=>" + longitude + "\nprovince=>" + province + "\ncity=>" + city + "\ndistrict=>" + district);
        final String province_top = province;
        final String city_top = city;
        final String district_top = district;
        // Converts the location's names into region ids; the names themselves are kept in finals
        // for the display text.
        AreaAddressManager.getInstance().locateArea(province_top, city_top, district_top, new AreaAddressManager.AreaCallback() {
            @Override
            public void onLocated(String provinceId, String cityId, String districtId) {
                PhoneNoInforSetting_Activity.this.province = provinceId;
                PhoneNoInforSetting_Activity.this.city = cityId;
                PhoneNoInforSetting_Activity.this.district = districtId;
                StringBuilder builder = new StringBuilder();
                // Text is only shown when both province and city ids resolved; the district name
                // is added only when its id also resolved. For example, ids P, C and an empty
                // district give "province city ". Setting the text triggers the address watcher,
                // which enables the finish button.
                if (!TextUtils.isEmpty(PhoneNoInforSetting_Activity.this.province)) {
                    builder.append(province_top).append(" ");
                    if (!TextUtils.isEmpty(PhoneNoInforSetting_Activity.this.city)) {
                        builder.append(city_top).append(" ");
                        if (!TextUtils.isEmpty(PhoneNoInforSetting_Activity.this.district)) {
                            builder.append(district_top);
                        }
                        addressView.setText(builder);
                    }
                }
            }

            @Override
            public void onFailed() {

            }
        });
        // Listening stops after the first fix. Because longitude is now non-zero, the next poll
        // will stop the client.
        locationClient.unregisterListener(locationListener);
        locationClient.stop();

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                // While no fix exists and the client is running, it checks again in 2000 ms. When
                // the client is not running, it is started without scheduling another check.
                if (longitude == 0) {
                    if (locationClient.getClient().isStarted()) {
                        handler.sendEmptyMessageDelayed(2, 2000);
                    } else {
                        locationClient.start();
                    }
                } else {
                    locationClient.stop();
                }
                break;
        }
        // Returning false lets the message continue to any default handling.
        return false;
    }
}
