/*
 * Collects the ID card's two sides, real name, ID number, area and detailed address, and submits
 * them as an auth of type "3". initData and onResume fill the area text from UserPrefs, and
 * clicking either card image opens an image picker whose result goes into pickPhoto1 or
 * pickPhoto2, depending on pickType. On commit the input is checked, then either the stored photo
 * URLs are submitted at once or both picked photos are uploaded in sequence (front, back, then
 * submitAuth) through nested callbacks. A 3034 response with code 0 opens the success page and
 * closes this one.
 */
package com.dralevo.squaredance.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.listener.MessageCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class IWantConfirmation_no_Third extends ToolBarBaseActivity implements View.OnClickListener {

    /**
     * 提交按钮
     */
    private Button btn_commit;
    /**
     * 身份证正反面
     */
    private ImageView idcardLeft, idcardRight;
    /**
     * 选择的照片地址
     */
    private String pickPhoto1, pickPhoto2;
    /**
     * 上传的第几张图片  1为证件上传1 2为证件上传2
     */
    private int pickType;

    /**
     * 省市区的布局
     */
    private RelativeLayout areaLayout;
    /**
     * Shows the area as "province city district ", built either from the user info or from the
     * area selected in UserPrefs.
     */
    private TextView tvArea;
    /**
     * Code string from the latest 3034 response; onSuccess parses it to an int to pick the
     * outcome.
     */
    private String resultCode;
    /**
     * 真实姓名，证件号码，详细地址
     */
    private EditText edtRealname, edtIDcard, edtDetailarea;

    /**
     * Set when commit is clicked, and read later by uploadIdBack's callback, so they must hold the
     * form values before uploadIdFront starts.
     */
    private String realname,sfznum,detailarea;

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        setContentView(R.layout.iwantconfirmation_no_second_activity);
        toolBar.setHeaderTitlesSimple("返回", "排舞认证", null);
        initBackButton();
        btn_commit = (Button) findViewById(R.id.btn_commit);
        idcardLeft = (ImageView) findViewById(R.id.icon_SFZ_1);
        idcardRight = (ImageView) findViewById(R.id.icon_SFZ_2);

        areaLayout = (RelativeLayout) findViewById(R.id.rel_area);
        tvArea = (TextView) findViewById(R.id.tv_area);

        // The label is set here in code, overriding whatever text the layout gives the button.
        btn_commit.setText("下一步");

        edtRealname = (EditText) findViewById(R.id.edt_realname);
        edtIDcard = (EditText) findViewById(R.id.edt_sfznum);
        edtDetailarea = (EditText) findViewById(R.id.edt_detalarea);

    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Both stored URLs must be non-null for either preview to load; with only one stored,
        // neither card image is filled.
        if (UserPrefs.getInstance().getIconUrlSfz1() != null && UserPrefs.getInstance().getIconUrlSfz2() != null) {
            ImageLoader.loadDefault(IWantConfirmation_no_Third.this, UserPrefs.getInstance().getIconUrlSfz1(), idcardLeft);
            ImageLoader.loadDefault(IWantConfirmation_no_Third.this, UserPrefs.getInstance().getIconUrlSfz2(), idcardRight);
        }

        // The user info's area wins over the selected area. The city is skipped when it equals the
        // province, and the district is added only when the city is non-empty. For example,
        // province "广东", city "广州" and district "天河" give "广东 广州 天河 ", with a trailing space.
        if (!TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getProvinceName())) {
            StringBuilder mprovince = new StringBuilder();
            mprovince.append(UserPrefs.getInstance().getUserInfo().getProvinceName()).append(" ");
            if (!TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getCityName())) {
                if (!UserPrefs.getInstance().getUserInfo().getProvinceName().equals(UserPrefs.getInstance().getUserInfo().getCityName())) {
                    mprovince.append(UserPrefs.getInstance().getUserInfo().getCityName()).append(" ");
                }
                if (!TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getDistrictName())) {
                    mprovince.append(UserPrefs.getInstance().getUserInfo().getDistrictName()).append(" ");
                }
            }
            tvArea.setText(mprovince);
        } else if (!TextUtils.isEmpty(UserPrefs.getInstance().getSelectedProvince())) {
            if (UserPrefs.getInstance().getSelectedProvince() != UserPrefs.getInstance().getUserInfo().getProvinceName()
                    || UserPrefs.getInstance().getSelectedCity() != UserPrefs.getInstance().getUserInfo().getCityName()
                    || UserPrefs.getInstance().getSelectedDistrict() != UserPrefs.getInstance().getUserInfo().getDistrictName()) {
                refreshAreaText();
            }
        } else {
            // Neither source has a province, so only a prompt is shown and tvArea keeps its layout
            // text.
            Toast.makeText(IWantConfirmation_no_Third.this, "请选择地址", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so after returning from AreaInformationActivity the selected area
        // replaces the text initData set; with no selected province the text is left alone.
        refreshAreaText();
    }

    /**
     * 初始化监听器
     */
    @Override
    protected void initListener() {
        // Only areaLayout is wired to this activity's onClick, which ignores the view id and
        // always opens the area picker.
        areaLayout.setOnClickListener(this);
    }

    /**
     * Uses the same formatting as initData but reads the selected province, city and district; it
     * does nothing when no province is selected.
     */
    private void refreshAreaText() {
        if (!TextUtils.isEmpty(UserPrefs.getInstance().getSelectedProvince())) {
            StringBuilder mprovince = new StringBuilder();
            mprovince.append(UserPrefs.getInstance().getSelectedProvince()).append(" ");
            if (!TextUtils.isEmpty(UserPrefs.getInstance().getSelectedCity())) {
                if (!UserPrefs.getInstance().getSelectedProvince().equals(UserPrefs.getInstance().getSelectedCity())) {
                    mprovince.append(UserPrefs.getInstance().getSelectedCity()).append(" ");
                }
                if (!TextUtils.isEmpty(UserPrefs.getInstance().getSelectedDistrict())) {
                    mprovince.append(UserPrefs.getInstance().getSelectedDistrict()).append(" ");
                }
            }
            tvArea.setText(mprovince);
        }
    }

    /**
     * 点击事件监听器
     *
     * @param v View对象
     */
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.icon_SFZ_1:
                pickType = 1;
                openGallery();
                break;
            case R.id.icon_SFZ_2:
                pickType = 2;
                openGallery();
                break;
            case R.id.btn_commit:
                // Inputs are trimmed first and special characters removed, and the results are
                // kept in fields because the upload callbacks read them later.
                realname = DeviceUtils.removeSpecialChars(edtRealname.getText().toString().trim());
                detailarea = DeviceUtils.removeSpecialChars(edtDetailarea.getText().toString().trim());

                String inputsf = DeviceUtils.removeSpecialChars(edtIDcard.getText().toString().trim());
                // The ID number is checked first; on failure the method returns before the network
                // check and the completeness checks.
                if (!DeviceUtils.isIdCardNumber(inputsf)) {
                    Toast.makeText(IWantConfirmation_no_Third.this, "请填写正确身份证号", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    sfznum = inputsf;
                }

                if (!DeviceUtils.isNetworkConnected()) {
                    Toast.makeText(IWantConfirmation_no_Third.this, "网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
                    return;
                }

                // There are two valid paths: reuse both stored URLs when nothing new was picked,
                // or upload both picked photos. For example, with stored URLs and only pickPhoto1
                // picked, neither branch matches and the "fill in everything" toast is shown; an
                // empty name, ID or address also ends there.
                if (UserPrefs.getInstance().getIconUrlSfz1() != null && UserPrefs.getInstance().getIconUrlSfz2() != null &&
                        pickPhoto1 == null && pickPhoto2 == null &&realname.length()>0&&sfznum.length()>0&&detailarea.length()>0) {
                    // Argument order must match the submitAuth call in uploadIdBack.
                    ApiManager.getInstance().getSquareApi().submitAuth(IWantConfirmation_no_Third.this, UserPrefs.getInstance().getNoAuthId(), "3",

                            UserPrefs.getInstance().getIconUrlSfz1(), UserPrefs.getInstance().getIconUrlSfz2(),null,3,1,realname,sfznum,
                            UserPrefs.getInstance().getSelectedProvinceId(), UserPrefs.getInstance().getSelectedCityId(), UserPrefs.getInstance().getSelectedDistrictId(),
                            detailarea);
                } else if (pickPhoto1 != null && pickPhoto2 != null&&realname.length()>0&&sfznum.length()>0&&detailarea.length()>0) {
                    // Only the front upload starts here; the back upload and submitAuth run from
                    // its callback, so submission waits for both URLs.
                    uploadIdFront(pickPhoto1);
                }else{
                    Toast.makeText(this,"请将资料填写完整",Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    /**
     * 调用相册
     */
    private void openGallery() {
        // Uses request code 1, which onActivityResult checks; pickType, set before this call,
        // decides which card slot receives the result.
        Intent intent = new Intent(IWantConfirmation_no_Third.this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            List<String> paths = data.getStringArrayListExtra("select_result");
            if (paths != null && paths.size() > 0) {
                new File(paths.get(0));
                if (pickType == 1) {
                    pickPhoto1 = paths.get(0);
                    ImageLoader.loadDefault(IWantConfirmation_no_Third.this, "file://" + pickPhoto1, idcardLeft);
                } else if (pickType == 2) {
                    pickPhoto2 = paths.get(0);
                    ImageLoader.loadDefault(IWantConfirmation_no_Third.this, "file://" + pickPhoto2, idcardRight);
                }
            }
        }
    }

    /**
     * 上传证件照片 1
     */
    private void uploadIdFront(String path) {
        // The progress dialog is dismissed from both callbacks, so it closes whether or not a URL
        // comes back.
        final Dialog progressDialog = DialogFactory.getInstance().showProgress(IWantConfirmation_no_Third.this, "正在上传请稍后");
        ApiManager.getInstance().getSquareApi().uploadImage(IWantConfirmation_no_Third.this, new MessageCallback() {
            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }

            @Override
            public void onFinishedWithResult(String url) {
                progressDialog.dismiss();
                ImageLoader.loadDefault(IWantConfirmation_no_Third.this, url, idcardLeft);
                // The front URL is saved to UserPrefs before the back upload starts, because
                // uploadIdBack's submit reads it from there. If pickPhoto2 is null by then, the
                // chain stops without submitting.
                UserPrefs.getInstance().setIconUrlSfz1(url);
                if(pickPhoto2!=null) {
                    uploadIdBack(pickPhoto2);
                }

            }

        }, new File(path));
    }

    /**
     * 上传证件照片 2
     */
    private void uploadIdBack(String path) {
        final Dialog progressDialog = DialogFactory.getInstance().showProgress(IWantConfirmation_no_Third.this, "正在上传请稍后");
        ApiManager.getInstance().getSquareApi().uploadImage(IWantConfirmation_no_Third.this, new MessageCallback() {
            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }

            @Override
            public void onFinishedWithResult(String url) {
                progressDialog.dismiss();
                ImageLoader.loadDefault(IWantConfirmation_no_Third.this, url, idcardRight);
                // The back URL is stored the same way, so a later commit with no new picks can
                // reuse both through the first branch of OnClick.
                UserPrefs.getInstance().setIconUrlSfz2(url);

                // Submits type "3" with both stored URLs, the form fields captured at commit, and
                // the selected province, city and district ids.
                ApiManager.getInstance().getSquareApi().submitAuth(IWantConfirmation_no_Third.this, UserPrefs.getInstance().getNoAuthId(), "3",
                        UserPrefs.getInstance().getIconUrlSfz1(),UserPrefs.getInstance().getIconUrlSfz2(),null,3,1, realname,sfznum,
                        UserPrefs.getInstance().getSelectedProvinceId(), UserPrefs.getInstance().getSelectedCityId(), UserPrefs.getInstance().getSelectedDistrictId(),
                        detailarea);
            }
        }, new File(path));
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object result) {
        super.onSuccess(requestCode, msg, result);
        switch (requestCode) {

            // The result is cast to BaseEntity, and its code string decides what the user sees.
            case 3034:

                BaseEntity entity = (BaseEntity) result;

                resultCode = entity.code;

                Log.i("codelog",resultCode);
                // Codes 1, 2 and 3 only show the server's message. Code 0 shows "上传成功", opens
                // ConfirmationCommitSuccessActivity and finishes. Any other number does nothing,
                // and a non-numeric code makes parseInt throw NumberFormatException.
                if(Integer.parseInt(resultCode) == 2) {
                    Toast.makeText(IWantConfirmation_no_Third.this, entity.msg, Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(resultCode) == 3) {
                    Toast.makeText(IWantConfirmation_no_Third.this, entity.msg, Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(resultCode) == 1) {
                    Toast.makeText(IWantConfirmation_no_Third.this, entity.msg, Toast.LENGTH_SHORT).show();
                  } else if (Integer.parseInt(resultCode) == 0) {
                  Toast.makeText(IWantConfirmation_no_Third.this, "上传成功", Toast.LENGTH_SHORT).show();
                  Intent intent = new Intent();
                  intent.setClass(IWantConfirmation_no_Third.this, ConfirmationCommitSuccessActivity.class);
                  startActivity(intent);
                  finish();
                  }
                  break;
        }
    }

    @Override
    public void onClick(View view) {
        // Opens the area picker; the chosen area appears on return, through refreshAreaText in
        // onResume.
        Intent intent = new Intent();
        intent.setClass(IWantConfirmation_no_Third.this,AreaInformationActivity.class);
        startActivity(intent);
    }
}
