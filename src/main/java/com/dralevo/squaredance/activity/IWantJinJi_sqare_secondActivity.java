/*
 * Second step of the square-dance promotion: it applies for the next level, takes a certificate
 * image and submits it. Calls are chained through the shared onSuccess callback. Opening the
 * screen requests user info (26), and that reply applies for rank + 1. The application reply
 * (3033) stores authId. The finish button then uploads the picked image, submits it with authId,
 * and the submit reply (3034) opens the success page. authId and localFilePath are the state
 * shared between these steps, and both must be set before a submission can start.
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
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.entity.JinjiEntity;
import com.dralevo.squaredance.entity.UserInfoListEntity;
import com.dralevo.squaredance.listener.MessageCallback;
import com.dralevo.squaredance.util.ImageLoader;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class IWantJinJi_sqare_secondActivity extends ToolBarBaseActivity implements View.OnClickListener {
    private ImageView uploadIconView;
    private Button finishButton;
    /**
     * Path of the picked certificate image; null until the picker returns one, and finish refuses
     * to upload while it is null.
     */
    private String localFilePath;
    /**
     * Current level from the user-info reply, used only to work out the level being applied for.
     */
    private int rank;
    /**
     * Application id from the promotion reply; submitAuth needs it, and it stays null until a
     * successful 3033 reply.
     */
    String authId;

    @Override
    protected void initView() {
        setContentView(R.layout.iwantjinji_sqare_second_activity);
        toolBar.setHeaderTitlesSimple("返回", "广场舞晋级", null);

        uploadIconView = (ImageView) findViewById(R.id.icon_uploadConfirmation);
        finishButton = (Button) findViewById(R.id.btn_finish);

        ApiManager.getInstance().getPrimaryProvider().requestUserInfo(this, UserPrefs.getInstance().getUserInfo().getUserId());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        uploadIconView.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override

    public void onSuccess(int requestCode, String msg, Object data) {
        super.onSuccess(requestCode, msg, data);
        switch (requestCode) {
            case 26:
                //请求服务器进级
                UserInfoListEntity userInfoListEntity = (UserInfoListEntity) data;
                if (userInfoListEntity.isSuccess()) {
                    List<UserInfoListEntity.UserInfo> userIds = userInfoListEntity.res_data.user_ids;
                    rank = Integer.parseInt(userIds.get(0).rank);
                    // The application targets the next level: a user at rank 3 applies with "4".
                    int r = rank + 1;
                    ApiManager.getInstance().getSquareApi().applyPromotion(this, UserPrefs.getInstance().getUserInfo().getUserId(), String.valueOf(r), "1");
                }
                break;
            // 3033 is the reply to applyPromotion. If it fails, authId stays null and finish does
            // not submit but applies again.
            case 3033:
                JinjiEntity jinjiEntity = (JinjiEntity) data;
                if (jinjiEntity.isSuccess()) {
                    authId = jinjiEntity.res_data.auth_id;
                }
                break;
            // 3034 is the reply to submitAuth; on success this screen finishes, so back does not
            // return to the submitted form.
            case 3034:
                if (((BaseEntity) data).isSuccess()) {
                    Intent i = new Intent();
                    i.setClass(IWantJinJi_sqare_secondActivity.this, ConfirmationCommitSuccessActivity_Sqare.class);
                    startActivity(i);
                    finish();
                } else {
                    Toast.makeText(this, ((BaseEntity) data).msg, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void openImagePicker() {
        Intent intent = new Intent(IWantJinJi_sqare_secondActivity.this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("select_count_mode", 0);
        // Request code 1 is the one onActivityResult checks for the picker's result.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Only the first returned path is used; a null or empty list leaves any earlier
                // choice in place.
                List<String> picList = data.getStringArrayListExtra("select_result");
                if (null != picList && picList.size() > 0) {
                    File file = new File(picList.get(0));
                    localFilePath = picList.get(0);
                    ImageLoader.loadDefault(this, "file://" + localFilePath, uploadIconView);
                }
            }
        }
    }

    private void uploadCertificate(String localFilePath) {
        // The dialog is final so both upload callbacks can dismiss it.
        final Dialog dialog = DialogFactory.getInstance().showProgress(this, "正在上传请稍后");
        ApiManager.getInstance().getSquareApi().uploadImage(this, new MessageCallback() {
            @Override
            public void onFinished() {
                dialog.dismiss();
            }

            @Override
            public void onFinishedWithResult(String url) {
                dialog.dismiss();
                // Submission uses the uploaded URL. The success page opens on the submit reply.
                ApiManager.getInstance().getSquareApi().submitAuth(IWantJinJi_sqare_secondActivity.this, authId, "4", url, null, null, 2, 1, null, null, null, null, null, null);
            }
        }, new File(localFilePath));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish: {
                if (authId == null) {
                    // Asks again: the rank reply sends a new promotion application.
                    ApiManager.getInstance().getPrimaryProvider().requestUserInfo(this, UserPrefs.getInstance().getUserInfo().getUserId());
                    Toast.makeText(this, "晋级申请未完成，请稍后重试", Toast.LENGTH_LONG).show();
                    break;
                }
                // Checked only after authId exists, so an upload never starts without an
                // application to attach it to.
                if (localFilePath != null) {
                    uploadCertificate(localFilePath);
                } else {
                    Toast.makeText(this, "请上传结业证书", Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.icon_uploadConfirmation: {
                openImagePicker();
            }
            break;

        }
    }
}
