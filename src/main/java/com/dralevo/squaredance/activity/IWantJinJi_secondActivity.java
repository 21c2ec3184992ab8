/*
 * Second promotion step: the user picks one completion certificate image, and the next button
 * uploads it. The upload callback submits it with the promotion auth id saved by the first step. A
 * successful 3034 result opens ConfirmationCommitSuccessActivity; a failed one shows the server
 * message and keeps the user here to retry.
 */
package com.dralevo.squaredance.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.listener.MessageCallback;
import com.dralevo.squaredance.util.ImageLoader;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class IWantJinJi_secondActivity extends ToolBarBaseActivity {

	private ImageView photoView;
	/**
	 * Local path from the picker; null until an image is chosen, and the next button refuses to
	 * upload without it.
	 */
	private String photoPath;

	@Override
	protected void initView() {
		setContentView(R.layout.woyaojinji_one);
		toolBar.setHeaderTitlesSimple("返回", "排舞晋级", null);
		initBackButton();
		photoView = (ImageView) findViewById(R.id.icon_uploadConfirmation);

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {

	}

	/**
	 * Other request codes are ignored here.
	 */
	@Override
	public void onSuccess(int requestCode, String msg, Object data) {
		super.onSuccess(requestCode, msg, data);
		if (requestCode == 3034) {
			if (((BaseEntity) data).isSuccess()) {
				Intent intent = new Intent();
				intent.setClass(IWantJinJi_secondActivity.this, ConfirmationCommitSuccessActivity.class);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(this, ((BaseEntity) data).msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Dispatches by view id: the icon opens the picker, and btn_next uploads only when a photo
	 * path exists.
	 */
	public void OnClick(View view) {
		switch (view.getId()) {
			case R.id.icon_uploadConfirmation:
				openImagePicker();
				break;
			case R.id.btn_next:
				if (photoPath == null) {
					Toast.makeText(this, "请上传结业证书", Toast.LENGTH_LONG).show();
				} else {
					uploadPhoto(photoPath);
				}
				break;
		}
	}

	/**
	 * 打开图片选择器
	 */
	private void openImagePicker() {
		// Single-select with the camera enabled, under request code 1 as checked in
		// onActivityResult.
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
				// Only the first path is kept; a cancelled pick leaves the previous photo and
				// preview as they were.
				List<String> images = data.getStringArrayListExtra("select_result");
				if (images != null && images.size() > 0) {
					new File(images.get(0));
					photoPath = images.get(0);
					ImageLoader.loadDefault(this, "file://" + photoPath, photoView);
				}
			}
		}
	}

	private void uploadPhoto(String path) {
		// Dismissed in both callbacks, so the dialog closes whether or not the upload returns a
		// value.
		final Dialog progressDialog = DialogFactory.getInstance().showProgress(this, "正在上传请稍后");

		ApiManager.getInstance().getSquareApi().uploadImage(IWantJinJi_secondActivity.this, new MessageCallback() {
			@Override
			public void onFinished() {
				progressDialog.dismiss();
			}

			@Override
			public void onFinishedWithResult(String value) {
				progressDialog.dismiss();
				// Uses the promotion auth id stored by the first step. The success screen opens
				// on the submit response.
				ApiManager.getInstance().getSquareApi().submitAuth(IWantJinJi_secondActivity.this, UserPrefs.getInstance().getJinjiAuthId(), "1", value, null, null, 2, 1, null, null, null, null, null, null);
			}
		}, new File(path));
	}

}
