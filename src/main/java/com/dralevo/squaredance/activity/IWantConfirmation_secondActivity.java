/*
 * Second step of the dance certification flow, which collects one certificate image and submits it
 * against an auth id. On setup it reads the grade from the launching Intent and calls applyAuth. A
 * successful ApplyConfirmationEntity result under request code 3036 stores the auth id in
 * UserPrefs and sets authApplied. The next button uploads the picked image, and the upload
 * callback either retries applyAuth or calls submitAuth with the uploaded value. A successful
 * result under 3034 opens IWantConfirmation_thirdActivity, which reads the same auth id from
 * UserPrefs.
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
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.listener.MessageCallback;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class IWantConfirmation_secondActivity extends ToolBarBaseActivity implements ResultCallback {

	private TextView gradeText;
	private ImageView uploadIcon;

	/**
	 * Filled from the launching Intent in initView; grade is the value sent to both applyAuth
	 * calls.
	 */
	String gradeName;
	int grade;
	int certificateFlag;
	/**
	 * Local path of the picked certificate; stays null until the picker returns an image, and the
	 * next button refuses to upload while it is null.
	 */
	private String imagePath;
	/**
	 * Becomes true only after a successful 3036 result. The upload callback checks it, so an
	 * upload that finishes before the auth id arrives is not submitted.
	 */
	private boolean authApplied;

	@Override
	protected void initView() {
		setContentView(R.layout.iwantconfirmation_second_activity);
		toolBar.setHeaderTitlesSimple("返回", "排舞认证", null);
		initBackButton();

		gradeText = (TextView) findViewById(R.id.tv_Grade);

		uploadIcon = (ImageView) findViewById(R.id.icon_uploadConfirmation);

		Intent intent = getIntent();
		gradeName = intent.getStringExtra("currentGrade");
		// A missing extra gives grade 0, which is then sent to applyAuth unchanged.
		grade = intent.getIntExtra("intGrade", 0);
		certificateFlag = intent.getIntExtra("isCertificate", 0);
		String.valueOf(certificateFlag);
		gradeText.setText("请上传" + gradeName + "证书");

		// Requesting the auth id at setup lets it be stored while the user is still picking an
		// image; the retry in uploadConfirmation uses the same arguments.
		ApiManager.getInstance().getSquareApi().applyAuth(this, "1", grade, "2");
		Logger.d("xxx：调了申请认证pw=> rank/apply_auth/v2\n" + "intGrade" + grade);
	}


	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {

	}


	/**
	 * Dispatches by view id: the icon opens the picker, and btn_next uploads only once an image
	 * path exists.
	 */
	public void OnClick(View view) {
		switch (view.getId()) {
			case R.id.icon_uploadConfirmation:
				openImagePicker();
				break;
			case R.id.btn_next:
				if (imagePath == null) {
					Toast.makeText(this, "请上传证书", Toast.LENGTH_LONG).show();
				} else {
					uploadConfirmation(imagePath);
				}

				break;
		}
	}

	@Override
	public void onFailure(int requestCode, String msg) {
		super.onFailure(requestCode, msg);
		Toast.makeText(this, "认证失败，请重试", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onSuccess(int requestCode, String msg, Object data) {
		super.onSuccess(requestCode, msg, data);
		switch (requestCode) {
			case 3036:
				ApplyConfirmationEntity applyConfirmationEntity = (ApplyConfirmationEntity) data;
				// On a failed apply result, authApplied stays false and nothing is shown here; the
				// missing id is handled later in the upload callback.
				if (applyConfirmationEntity.isSuccess()) {
					String auth_id = applyConfirmationEntity.res_data.auth_id;
					UserPrefs.getInstance().setAuthId(auth_id);
					authApplied = true;
					Logger.d("xxx:setAuth_id=>", auth_id);
				}
				break;
			// Finishing after starting the third step takes this screen off the back stack; on
			// failure the user stays here and can tap next again.
			case 3034:
				if (((BaseEntity) data).isSuccess()) {
					Intent intent = new Intent();
					intent.setClass(IWantConfirmation_secondActivity.this, IWantConfirmation_thirdActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(this, "认证失败，请重试", Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	/**
	 * 打开图片选择器
	 */
	private void openImagePicker() {
		// Single-select mode with the camera enabled; request code 1 is the one onActivityResult
		// checks.
		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// 是否显示拍摄图片
		intent.putExtra("show_camera", true);
		// 设置选择模式
		intent.putExtra("select_count_mode", 0);
		// 打开图片选择器
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择结果回调
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				// Only the first returned path is kept. A cancelled pick is not RESULT_OK, so it
				// leaves the earlier imagePath and preview unchanged.
				List<String> images = data.getStringArrayListExtra("select_result");
				if (images != null && images.size() > 0) {
					new File(images.get(0));
					imagePath = images.get(0);
					ImageLoader.loadDefault(this, "file://" + imagePath, uploadIcon);
				}
			}
		}
	}

	private void uploadConfirmation(String path) {
		// Both callbacks dismiss this dialog, so it closes whether or not the upload returns a
		// value.
		final Dialog progressDialog = DialogFactory.getInstance().showProgress(this, "正在上传请稍后");

		ApiManager.getInstance().getSquareApi().uploadImage(IWantConfirmation_secondActivity.this, new MessageCallback() {
			@Override
			public void onFinished() {
				progressDialog.dismiss();
			}

			@Override
			public void onFinishedWithResult(String value) {
				progressDialog.dismiss();
				// Without an auth id the uploaded value is discarded: applyAuth is requested again
				// and an error is shown. The user must tap next again, which uploads the file a
				// second time.
				if (!authApplied) {
					ApiManager.getInstance().getSquareApi().applyAuth(IWantConfirmation_secondActivity.this, "1", grade, "2");
					Toast.makeText(IWantConfirmation_secondActivity.this, "认证失败，请重试", Toast.LENGTH_LONG).show();
					return;
				}

				// The auth id comes from UserPrefs; the third step opens on the submit response.
				ApiManager.getInstance().getSquareApi().submitAuth(IWantConfirmation_secondActivity.this, UserPrefs.getInstance().getAuthId(), "2", value, null, null, 2, 0, null, null, null, null, null, null);
				Logger.d("xxx:getAuth_id=>", UserPrefs.getInstance().getAuthId());
			}
		}, new File(path));
	}

}
