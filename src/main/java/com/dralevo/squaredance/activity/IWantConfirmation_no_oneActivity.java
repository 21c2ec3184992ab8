/*
 * Shows the team's member count and collects an optional or required award photo, depending on
 * that count. initView fires an auth-apply request and a user-info request; onSuccess handles
 * their replies by request code. Code 26 fills the count and hint, and code 3036 stores the auth
 * id that later submitAuth calls read through getNoAuthId. On finish the page either moves
 * straight on to IWantConfirmation_no_secondActivity, asks for a photo, or uploads the photo,
 * submits auth type "4" and then moves on.
 */
package com.dralevo.squaredance.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.ApplyConfirmationEntity;
import com.dralevo.squaredance.listener.MessageCallback;
import com.dralevo.squaredance.util.ImageLoader;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class IWantConfirmation_no_oneActivity extends ToolBarBaseActivity {

    /**
     * 选择的照片地址
     **/
    private String pickPhoto;

    /**
     * Stays null until the code-26 reply arrives; until then the finish button does nothing.
     */
    private String dancerCount;

    //人数
    private TextView dancerText;

    private ImageView uploadImage;

    private TextView msgTv;

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        setContentView(R.layout.iwantconfirmation_no_third_activity);
        toolBar.setHeaderTitlesSimple("返回", "排舞认证", null);
        initBackButton();

        dancerText = (TextView) findViewById(R.id.tv_dancer_num);
        uploadImage = (ImageView) findViewById(R.id.icon_uploadphoto);
        msgTv = (TextView) findViewById(R.id.msg_dancer);

        // Both requests are sent as soon as the views are bound; their results come back through
        // onSuccess, matched by request code.
        ApiManager.getInstance().getSquareApi().applyAuth(IWantConfirmation_no_oneActivity.this, "0", 2, "2");
        ApiManager.getInstance().getPrimaryProvider().requestUserInfo(IWantConfirmation_no_oneActivity.this, UserPrefs.getInstance().getUserInfo().getUserId());


    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {


    }

    /**
     * 初始化监听器
     */
    @Override
    protected void initListener() {

    }

    /**
     * 点击事件监听器
     *
     * @param v View对象
     */
    public void OnClick(View v) {
        switch (v.getId()) {
            /**选择照片***/
            case R.id.icon_uploadphoto:
                openGallery();
                break;
            /**完成按钮***/
            case R.id.btn_finish:
                // A click before the member count is known is ignored silently, with no message.
                if (dancerCount == null) {
                    break;
                }
                // At 300 or more it goes straight on when no photo was picked; a picked photo is
                // uploaded. Below 300 a photo is required.
                if(Integer.parseInt(dancerCount)>=300&&pickPhoto == null){
                    Intent intent = new Intent();
                    intent.setClass(IWantConfirmation_no_oneActivity.this, IWantConfirmation_no_secondActivity.class);
                    startActivity(intent);
                    finish();
                }else if(Integer.parseInt(dancerCount)<300&&pickPhoto == null){
                    Toast.makeText(IWantConfirmation_no_oneActivity.this, "请上传获奖照片", Toast.LENGTH_LONG).show();
                }else if (pickPhoto != null) {
                    uploadAwardPhoto(pickPhoto);
                }else {
                    Toast.makeText(IWantConfirmation_no_oneActivity.this, "请上传获奖照片", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object result) {
        super.onSuccess(requestCode, msg, result);

        switch (requestCode) {

            /**获取群人数**/
            case 26:

                // The count is read from the user info held in UserPrefs, not from the result
                // object.
                dancerCount = String.valueOf(UserPrefs.getInstance().getUserInfo().getMemberCount());

                dancerText.setText(dancerCount);
                // For example, 299 shows the "must upload an award photo" hint and 300 shows the
                // "photo is optional" hint, matching the 300 threshold in OnClick.
                if(Integer.parseInt(dancerCount)>=300){
                    msgTv.setText("注：您队员人数满足要求，获奖照片可传可不传");
                }else{
                    msgTv.setText("注：您队员人数不足300人，您需要上传获奖照片");
                }
                break;


            /**保存认证申请的id**/
            case 3036:

                ApplyConfirmationEntity entity = (ApplyConfirmationEntity) result;

                // A failed apply leaves any previously stored no-auth id unchanged.
                if (entity.isSuccess()) {

                    // Stores the auth_id that all later submitAuth calls read through
                    // getNoAuthId.
                    String authId = entity.res_data.auth_id;
                    UserPrefs.getInstance().setNoAuthId(authId);

                }
                break;

        }
    }


    /**
     * 调用相册
     */
    private void openGallery() {
        Intent intent = new Intent(IWantConfirmation_no_oneActivity.this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("select_count_mode", 0);
        // Request code 1 here must match the check in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            List<String> paths = data.getStringArrayListExtra("select_result");
            if (paths != null && paths.size() > 0) {
                new File(paths.get(0));
                // A later pick replaces the earlier path, so only the last photo chosen is
                // uploaded.
                pickPhoto = paths.get(0);
                ImageLoader.loadDefault(IWantConfirmation_no_oneActivity.this, "file://" + pickPhoto, uploadImage);
            }
        }
    }

    private void uploadAwardPhoto(String path) {
        final Dialog progressDialog = DialogFactory.getInstance().showProgress(IWantConfirmation_no_oneActivity.this, "正在上传请稍后");
        ApiManager.getInstance().getSquareApi().uploadImage(IWantConfirmation_no_oneActivity.this, new MessageCallback() {
            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }

            @Override
            public void onFinishedWithResult(String url) {
                progressDialog.dismiss();

                // Submits type "4" with the uploaded URL. The next page opens right after this
                // call in the same callback, and onSuccess has no case for the submit's reply.
                ApiManager.getInstance().getSquareApi().submitAuth(IWantConfirmation_no_oneActivity.this, UserPrefs.getInstance().getNoAuthId(), "4", url, null
                , null, 1, 0, null, null, null, null, null, null);

                Intent intent = new Intent();
                intent.setClass(IWantConfirmation_no_oneActivity.this, IWantConfirmation_no_secondActivity.class);
                startActivity(intent);
                finish();
            }

        }, new File(path));
    }

}
