/*
 * Collects the square-dance certification form: front and back ID-card photos, real name, ID-card
 * number, detailed address, and an area chosen on another screen. The area line starts from the
 * profile's province, city and district in initData, and is rebuilt from the selected area in
 * UserPrefs on every resume. Picked photos are kept as local paths. On submit with two new photos,
 * uploadFrontImage runs, its callback starts uploadBackImage, and that callback sends submitAuth
 * with both URLs now stored in UserPrefs. If both URLs were already stored and no new photo was
 * picked, submitAuth is sent at once. The server's code, handled in onSuccess, either shows its
 * message or opens the success screen.
 */
package com.dralevo.squaredance.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.listener.MessageCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 我要认证  广场舞认证
 */
public class IWConfirmation_sqare_ThirdActivity extends ToolBarBaseActivity implements View.OnClickListener {
    private ImageView icon_sfz1;
    private ImageView icon_sfz2;
    private RelativeLayout rel_area;
    private TextView tv_area;
    private EditText edt_realname;
    private EditText edt_sfznum;
    private EditText edt_detalarea;
    /**
     * Local path of the newly picked front photo. It is null until one is picked, and a null value
     * here and in backImagePath is what lets submit reuse the URLs already stored.
     */
    private String frontImagePath;
    private String backImagePath;
    /**
     * Set just before the picker opens, because both photos use request code 1 and
     * onActivityResult needs this value to know which side came back.
     */
    private int currFlag;//1：正面  2：反面
    /**
     * Kept as fields because the upload callbacks read them later, when they build the submitAuth
     * call.
     */
    private String realname;
    private String sfznum;
    private String detailarea;
    /**
     * Holds the response code as a string; onSuccess parses it again for each comparison.
     */
    private String resultCode;

    @Override
    protected void initView() {
        setContentView(R.layout.iwantconfirmation_third_activity);

        toolBar.setHeaderTitlesSimple("返回", "广场舞认证", null);

        initBackButton();

        icon_sfz1 = (ImageView) findViewById(R.id.icon_SFZ_1);
        icon_sfz2 = (ImageView) findViewById(R.id.icon_SFZ_2);
        rel_area = (RelativeLayout) findViewById(R.id.rel_area);
        tv_area = (TextView) findViewById(R.id.tv_area);
        edt_realname = (EditText) findViewById(R.id.edt_realname);
        edt_sfznum = (EditText) findViewById(R.id.edt_sfznum);
        edt_detalarea = (EditText) findViewById(R.id.edt_detalarea);
    }

    @Override
    protected void initData() {
        // Earlier photos are previewed only when both URLs are stored; if either one is missing,
        // neither is shown.
        if (UserPrefs.getInstance().getIconUrlSfz1() != null && UserPrefs.getInstance().getIconUrlSfz2() != null) {
            ImageLoader.loadDefault(this, UserPrefs.getInstance().getIconUrlSfz1(), icon_sfz1);
            ImageLoader.loadDefault(this, UserPrefs.getInstance().getIconUrlSfz2(), icon_sfz2);
        }

        // The city is skipped when it equals the province, and the district is added only when a
        // city exists. Example: province "广东", city "广州", district "天河" gives "广东 广州 天河 ";
        // province and city both "北京" with district "朝阳" gives "北京 朝阳 ".
        if (!TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getProvinceName())) {
            StringBuilder sb = new StringBuilder();
            sb.append(UserPrefs.getInstance().getUserInfo().getProvinceName() + " ");
            if (!TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getCityName())) {
                if (!UserPrefs.getInstance().getUserInfo().getProvinceName().equals(UserPrefs.getInstance().getUserInfo().getCityName())) {
                    sb.append(UserPrefs.getInstance().getUserInfo().getCityName() + " ");
                }
                if (!TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getDistrictName())) {
                    sb.append(UserPrefs.getInstance().getUserInfo().getDistrictName() + " ");
                }
            }
            tv_area.setText(sb);
        } else {
            // With no province in the profile, the selected area in UserPrefs is the fallback; if
            // that is empty too, the user is only asked to choose an address.
            if (!TextUtils.isEmpty(UserPrefs.getInstance().getSelectedProvince())) {
                if (UserPrefs.getInstance().getSelectedProvince() != UserPrefs.getInstance().getUserInfo().getProvinceName()
                        || UserPrefs.getInstance().getSelectedCity() != UserPrefs.getInstance().getUserInfo().getCityName()
                        || UserPrefs.getInstance().getSelectedDistrict() != UserPrefs.getInstance().getUserInfo().getDistrictName()) {
                    refreshAreaText();
                }
            } else {
                Toast.makeText(IWConfirmation_sqare_ThirdActivity.this, "请选择地址", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back, so returning from AreaInformationActivity shows
        // the new choice. When no province is selected, the existing text is left unchanged.
        refreshAreaText();
    }

    @Override
    protected void initListener() {

        // onClick below opens the area picker whatever view was tapped, so the area row is the
        // only view registered with this listener.
        rel_area.setOnClickListener(this);
    }

    /**
     * Uses the same joining rules as initData, but reads the selected province, city and district.
     * It does nothing when no province is selected.
     */
    private void refreshAreaText() {
        if (!TextUtils.isEmpty(UserPrefs.getInstance().getSelectedProvince())) {
            StringBuilder sb = new StringBuilder();
            sb.append(UserPrefs.getInstance().getSelectedProvince() + " ");
            if (!TextUtils.isEmpty(UserPrefs.getInstance().getSelectedCity())) {
                if (!UserPrefs.getInstance().getSelectedProvince().equals(UserPrefs.getInstance().getSelectedCity())) {
                    sb.append(UserPrefs.getInstance().getSelectedCity() + " ");
                }
                if (!TextUtils.isEmpty(UserPrefs.getInstance().getSelectedDistrict())) {
                    sb.append(UserPrefs.getInstance().getSelectedDistrict() + " ");
                }

            }
            tv_area.setText(sb);
        }
    }

    /**
     * Dispatches by view id. Each photo view sets currFlag and opens the picker with request code
     * 1. The commit button validates the form and chooses between direct submit and upload.
     */
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.icon_SFZ_1:
                currFlag = 1;
                // Opens the picker in single-select mode with the camera option shown; the first
                // returned path is the one used.
                Intent intent = new Intent(IWConfirmation_sqare_ThirdActivity.this, MultiImageSelectorActivity.class);
                // 是否显示拍摄图片
                intent.putExtra("show_camera", true);
                // 选择模式
                intent.putExtra("select_count_mode", 0);
                startActivityForResult(intent, 1);
                break;
            case R.id.icon_SFZ_2:
                currFlag = 2;
                Intent intent2 = new Intent(IWConfirmation_sqare_ThirdActivity.this, MultiImageSelectorActivity.class);
                // 是否显示拍摄图片
                intent2.putExtra("show_camera", true);
                // 选择模式
                intent2.putExtra("select_count_mode", 0);
                startActivityForResult(intent2, 1);
                break;
            case R.id.btn_commit:
                // All three inputs are trimmed and passed through DeviceUtils.removeSpecialChars
                // before any check, so an input made only of removed characters counts as empty.
                realname = DeviceUtils.removeSpecialChars(edt_realname.getText().toString().trim());
                detailarea = DeviceUtils.removeSpecialChars(edt_detalarea.getText().toString().trim());
                String inputSfznum = DeviceUtils.removeSpecialChars(edt_sfznum.getText().toString().trim());

                // An invalid number stops the submit with a toast. sfznum keeps whatever value it
                // held before.
                if (DeviceUtils.isIdCardNumber(inputSfznum)) {
                    sfznum = inputSfznum;
                } else {
                    Toast.makeText(this, "请填写正确身份证号", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Checked before any upload or submit, so nothing is sent while offline.
                if (!DeviceUtils.isNetworkConnected()) {
                    Toast.makeText(this, "网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                }
                //当之前的图片已存在时，并且用户填写完资料，直接提交
                if (UserPrefs.getInstance().getIconUrlSfz1() != null && UserPrefs.getInstance().getIconUrlSfz2() != null
                        && (frontImagePath == null) && (backImagePath == null)
                        && realname.length() > 0 && sfznum.length() > 0 && detailarea.length() > 0) {
                    // Uses the same arguments as the submit in uploadBackImage, reading the URLs
                    // straight from UserPrefs. return ends the click handling here.
                    ApiManager.getInstance().getSquareApi().submitAuth(IWConfirmation_sqare_ThirdActivity.this, UserPrefs.getInstance().getSquareAuthId(), "3", UserPrefs.getInstance().getIconUrlSfz1(), UserPrefs.getInstance().getIconUrlSfz2(), null, 3, 1, realname, sfznum, UserPrefs.getInstance().getSelectedProvinceId(),
                            UserPrefs.getInstance().getSelectedCityId(), UserPrefs.getInstance().getSelectedDistrictId(), detailarea);
                    return;
                }
                // Both new photos are needed for the upload path. Example: both URLs are stored
                // and only a new front photo is picked. The condition above fails because
                // frontImagePath is set, this one fails because backImagePath is null, and the
                // incomplete-form toast is shown.
                if (frontImagePath != null && backImagePath != null && realname.length() > 0 && sfznum.length() > 0 && detailarea.length() > 0) {
                    uploadFrontImage(frontImagePath);
                } else {
                    Toast.makeText(this, "请将资料填写完整", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Cancelled or failed picks change nothing, so an earlier path and its preview
                // stay.
                if (resultCode == RESULT_OK) {
                    //返回多选图片路径
                    List<String> path = data.getStringArrayListExtra("select_result");
                    //文件判空
                    if (path != null && path.size() > 0) {
                        File imageFile = new File(path.get(0));
                        switch (currFlag) {
                            case 1:
                                frontImagePath = path.get(0);
                                ImageLoader.loadDefault(IWConfirmation_sqare_ThirdActivity.this, "file://" + frontImagePath, icon_sfz1);
                                break;
                            case 2:
                                backImagePath = path.get(0);
                                ImageLoader.loadDefault(IWConfirmation_sqare_ThirdActivity.this, "file://" + backImagePath, icon_sfz2);
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传正面图片，成功后再上传反面图片
     */
    private void uploadFrontImage(String imagePath) {
        // The progress dialog is dismissed in both callbacks, so it closes whichever one runs.
        final Dialog progressDialog = DialogFactory.getInstance().showProgress(this, "正在上传请稍后");
        ApiManager.getInstance().getSquareApi().uploadImage(IWConfirmation_sqare_ThirdActivity.this, new MessageCallback() {
            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }

            @Override
            public void onFinishedWithResult(String iconUrl) {
                progressDialog.dismiss();
                // The server URL replaces the local preview and is saved in UserPrefs, where the
                // final submit and a later initData read it.
                ImageLoader.loadDefault(this, iconUrl, icon_sfz1);
                UserPrefs.getInstance().setIconUrlSfz1(iconUrl);
                // Chains the back upload only after the front URL arrives, so the two uploads
                // never run at the same time.
                if (backImagePath != null) {
                    uploadBackImage(backImagePath);
                }
            }
        }, new File(imagePath));
    }

    /**
     * 上传反面图片，成功后提交认证资料
     */
    private void uploadBackImage(String imagePath) {
        final Dialog progressDialog = DialogFactory.getInstance().showProgress(this, "正在上传请稍后");
        ApiManager.getInstance().getSquareApi().uploadImage(IWConfirmation_sqare_ThirdActivity.this, new MessageCallback() {
            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }

            @Override
            public void onFinishedWithResult(String iconUrl) {
                progressDialog.dismiss();
                ImageLoader.loadDefault(this, iconUrl, icon_sfz2);
                UserPrefs.getInstance().setIconUrlSfz2(iconUrl);
                // Sends both URLs from UserPrefs with the name, ID-card number and address
                // captured at click time, plus the selected area ids.
                ApiManager.getInstance().getSquareApi().submitAuth(IWConfirmation_sqare_ThirdActivity.this, UserPrefs.getInstance().getSquareAuthId(), "3", UserPrefs.getInstance().getIconUrlSfz1(), UserPrefs.getInstance().getIconUrlSfz2(), null, 3, 1, realname, sfznum, UserPrefs.getInstance().getSelectedProvinceId(),
                        UserPrefs.getInstance().getSelectedCityId(), UserPrefs.getInstance().getSelectedDistrictId(), detailarea);
            }
        }, new File(imagePath));
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object result) {
        super.onSuccess(requestCode, msg, result);
        switch (requestCode) {
            // Codes 1, 2 and 3 only show the server message. Code 0 opens the success screen and
            // finishes this one, so back does not return to the form. Any other number does
            // nothing, and a non-numeric code makes Integer.parseInt throw.
            case 3034:
                final BaseEntity baseEntity = (BaseEntity) result;

                resultCode = baseEntity.code;
                if (Integer.parseInt(resultCode) == 2) {
                    Toast.makeText(this, baseEntity.msg, Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(resultCode) == 3) {
                    Toast.makeText(this, baseEntity.msg, Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(resultCode) == 1) {
                    Toast.makeText(this, baseEntity.msg, Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(resultCode) == 0) {
                    //成功上传照片后,跳转到申请提交的界面
                    Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(this, ConfirmationCommitSuccessActivity_Sqare.class);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The form is not finished here, so onResume refreshes the area text when the picker
        // closes.
        Intent intent = new Intent();
        intent.setClass(this, AreaInformationActivity.class);
        startActivity(intent);
    }
}
