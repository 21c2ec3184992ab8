/*
 * Has the user pick one confirmation photo; on "next" it uploads the photo, submits auth type "1"
 * with the returned URL, and opens IWantConfirmation_no_Third, closing this page.
 */
package com.dralevo.squaredance.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.listener.MessageCallback;
import com.dralevo.squaredance.util.ImageLoader;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class IWantConfirmation_no_secondActivity extends ToolBarBaseActivity {


    /**
     * 认证照片
     */
    private ImageView confirmationImage;

    /**
     * 选择的照片地址
     */
    private String confirmationPhotoPath;

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        setContentView(R.layout.iwantconfirmation_no_one_activity);
        toolBar.setHeaderTitlesSimple("返回", "排舞认证", null);
        initBackButton();
        confirmationImage = (ImageView) findViewById(R.id.icon_uploadConfirmation);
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
            case R.id.icon_uploadConfirmation:
                openGallery();
                break;
            case R.id.btn_next:
                // With no photo picked, "next" does nothing and shows no message.
                if (confirmationPhotoPath != null) {
                    uploadConfirmation(confirmationPhotoPath);
                }
                break;


        }
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object result) {
        // Only forwards to the base class; no request code is handled here.
        super.onSuccess(requestCode, msg, result);
    }


    /**
     * 调用相册
     */
    private void openGallery() {
        Intent intent = new Intent(IWantConfirmation_no_secondActivity.this, MultiImageSelectorActivity.class);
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
                // A new pick replaces the previous path and its preview.
                confirmationPhotoPath = paths.get(0);
                ImageLoader.loadDefault(IWantConfirmation_no_secondActivity.this, "file://" + confirmationPhotoPath, confirmationImage);
            }
        }
    }

    private void uploadConfirmation(String path) {
        final Dialog progressDialog = DialogFactory.getInstance().showProgress(IWantConfirmation_no_secondActivity.this, "正在上传请稍后");
        ApiManager.getInstance().getSquareApi().uploadImage(IWantConfirmation_no_secondActivity.this, new MessageCallback() {
            @Override
            public void onFinished() {
                progressDialog.dismiss();

            }

            @Override
            public void onFinishedWithResult(String url) {
                progressDialog.dismiss();
                // After upload the preview switches from the local file to the returned remote
                // URL.
                ImageLoader.loadDefault(IWantConfirmation_no_secondActivity.this, url, confirmationImage);

                // Uses the no-auth id that IWantConfirmation_no_oneActivity stored when its 3036
                // reply succeeded.
                ApiManager.getInstance().getSquareApi().submitAuth(IWantConfirmation_no_secondActivity.this, UserPrefs.getInstance().getNoAuthId(), "1",
                        url, null, null, 2, 0, null, null, null, null, null, null);

                Intent intent = new Intent();
                intent.setClass(IWantConfirmation_no_secondActivity.this, IWantConfirmation_no_Third.class);
                startActivity(intent);
                finish();

            }

        }, new File(path));
    }
}
