/*
 * Second step of the no-permission certification: it applies for an auth id, then uploads a
 * certificate photo and commits it. initView sends applyAuth, and a successful response stores
 * auth_id in authId and in UserPrefs. The user picks a certificate picture through the image
 * selector. Next needs both the auth id and a picture. It uploads the picture, and the upload
 * callback sends submitAuth with the auth id and the returned URL. A successful commit response
 * opens the third step and finishes this screen.
 */
package com.dralevo.squaredance.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.ApplyConfirmationEntity;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.listener.MessageCallback;
import com.dralevo.squaredance.util.ImageLoader;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 无权限  第二步
 */
public class IWConfirmation_sqare_no_secondActivity extends ToolBarBaseActivity implements View.OnClickListener {
    /**
     * Shows the picked certificate and opens the picker when tapped.
     */
    private ImageView icon_upload;
    private Button nextNo;
    /**
     * Local path of the picked certificate; it stays null until a pick succeeds.
     */
    private String imagePath;
    /**
     * This stays null until the application response succeeds; the commit is only sent once it
     * holds a value.
     */
    String authId;

    @Override
    protected void initView() {
        setContentView(R.layout.iwantconfirmation_sqare_no_second_activity);

        toolBar.setHeaderTitlesSimple("返回", "广场舞认证", null);

        initBackButton();

        icon_upload = (ImageView) findViewById(R.id.icon_uploadConfirmation);
        nextNo = (Button) findViewById(R.id.btn_next);
        // Sent as soon as the screen opens, so the auth id is usually ready before Next is tapped.
        // The Next handler sends it again while authId is still null.
        ApiManager.getInstance().getSquareApi().applyAuth(IWConfirmation_sqare_no_secondActivity.this, "0", 2, "1");

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        icon_upload.setOnClickListener(this);
        nextNo.setOnClickListener(this);
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object result) {
        super.onSuccess(requestCode, msg, result);
        switch (requestCode) {
            // On failure authId stays null, so every tap on Next requests a new application and
            // shows the retry toast.
            case 3036:
                ApplyConfirmationEntity applyConfirmationEntity = (ApplyConfirmationEntity) result;
                if (applyConfirmationEntity.isSuccess()) {
                    authId = applyConfirmationEntity.res_data.auth_id;
                    // Also stored in UserPrefs, so code outside this screen can read the id.
                    UserPrefs.getInstance().setSquareNoAuthId(authId);
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
                break;
            case 3034:
                BaseEntity commitApply = (BaseEntity) result;
                // On success this screen is finished, so back from the third step skips it. On
                // failure the server message is shown and the user can tap Next again.
                if (commitApply.isSuccess()) {
                    Intent intent = new Intent();
                    intent.setClass(IWConfirmation_sqare_no_secondActivity.this, IWConfirmation_sqare_no_thirdActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_uploadConfirmation:
                openImagePicker();
                break;
            case R.id.btn_next:
                // Next needs the application's auth id (requested again if missing) and a picked
                // certificate picture.
                if (authId == null) {
                    // The toast asks the user to retry; nothing is uploaded on this tap, even if a
                    // picture was already picked.
                    ApiManager.getInstance().getSquareApi().applyAuth(IWConfirmation_sqare_no_secondActivity.this, "0", 2, "1");
                    Toast.makeText(this, "认证申请未完成，请稍后重试", Toast.LENGTH_LONG).show();
                } else if (imagePath != null) {
                    uploadCertificate(imagePath);
                } else {
                    Toast.makeText(this, "请上传证书", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses request code 1 with the camera option and single-select mode, which onActivityResult's
     * case 1 expects.
     */
    private void openImagePicker() {
        Intent intent = new Intent(IWConfirmation_sqare_no_secondActivity.this, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", true);
        // 选择模式
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // A new successful pick replaces imagePath and the preview; a cancelled pick keeps
                // the earlier choice.
                if (resultCode == RESULT_OK) {
                    //返回多选图片路径
                    List<String> path = data.getStringArrayListExtra("select_result");
                    //文件判空
                    if (path != null && path.size() > 0) {
                        File imageFile = new File(path.get(0));
                        imagePath = path.get(0);
                        ImageLoader.loadDefault(IWConfirmation_sqare_no_secondActivity.this, "file://" + imagePath, icon_upload);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 上传证书图片，成功后提交认证资料并进入下一步
     */
    private void uploadCertificate(String imagePath) {
        // The dialog is closed by both callbacks. When onFinished runs, nothing else happens, so
        // the user can tap Next to try the upload again.
        final Dialog progressDialog = DialogFactory.getInstance().showProgress(this, "正在上传请稍后");
        ApiManager.getInstance().getSquareApi().uploadImage(IWConfirmation_sqare_no_secondActivity.this, new MessageCallback() {
            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }

            @Override
            public void onFinishedWithResult(String iconUrl) {
                progressDialog.dismiss();
                // The next screen opens once the commit response reports success.
                ApiManager.getInstance().getSquareApi().submitAuth(IWConfirmation_sqare_no_secondActivity.this, authId, "2", iconUrl, null, null, 2, 0, null, null, null, null, null, null);
            }
        }, new File(imagePath));
    }
}
