/*
 * First promotion step, which decides whether an award photo is needed before moving on. It
 * requests the current user's info. Under request code 26 it reads rank and member count, calls
 * applyPromotion for rank + 1, and shows the member-count rule for that rank. canProceed records
 * whether the count meets the rule. Under 3033 the promotion auth id is stored in UserPrefs. A
 * picked photo is uploaded and submitted with that id, and the activity then moves to
 * IWantJinJi_secondActivity.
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
import com.dralevo.squaredance.entity.JinjiEntity;
import com.dralevo.squaredance.entity.UserInfoListEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.listener.MessageCallback;
import com.dralevo.squaredance.util.ImageLoader;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class IWantJinJi_oneActivity extends ToolBarBaseActivity implements ResultCallback {

	private TextView memberCountView;
	private ImageView photoView;
	String memberCount;
	private int rank;
	/**
	 * True only after user info shows the member threshold for the current rank is met; it lets
	 * the finish button advance without a photo.
	 */
	private boolean canProceed;

	private TextView messageView;
	private String photoPath;

	@Override
	protected void initView() {
		setContentView(R.layout.iwantjinji_second_activity);
		toolBar.setHeaderTitlesSimple("返回", "排舞晋级", null);
		initBackButton();
		memberCountView = (TextView) findViewById(R.id.tv_dancer_num);
		photoView = (ImageView) findViewById(R.id.icon_uploadphoto);
		messageView = (TextView) findViewById(R.id.msg_text);
		// Reset before the user-info request, so until the response arrives the finish button asks
		// for a photo.
		canProceed = false;

		ApiManager.getInstance().getPrimaryProvider().requestUserInfo(this, UserPrefs.getInstance().getUserInfo().getUserId());
	}


	@Override
	protected void initData() {

	}

	@Override
	protected void initListener() {

	}

	/**
	 * A picked photo is always uploaded, whatever canProceed is. Without a photo, the button
	 * advances only when canProceed is true.
	 */
	public void OnClick(View view) {
		switch (view.getId()) {
			case R.id.btn_finish:
				///晋级完成
				if (canProceed && photoPath == null) {
					Intent intent = new Intent();
					intent.setClass(this, IWantJinJi_secondActivity.class);
					startActivity(intent);
					finish();
				} else if (!canProceed && photoPath == null) {
					Toast.makeText(this, "请上传获奖照片", Toast.LENGTH_LONG).show();
				} else if (photoPath != null) {
					uploadPhoto(photoPath);
				} else {
					Toast.makeText(this, "请上传获奖照片", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.icon_uploadphoto:
				openImagePicker();
				break;
		}
	}

	@Override
	public void onSuccess(int requestCode, String msg, Object data) {
		super.onSuccess(requestCode, msg, data);
		switch (requestCode) {
			case 26:
				UserInfoListEntity userInfoListEntity = (UserInfoListEntity) data;

				if (userInfoListEntity.isSuccess()) {
					List<UserInfoListEntity.UserInfo> userInfoList = userInfoListEntity.res_data.user_ids;
					// Only the first entry of user_ids is read.
					rank = userInfoList.get(0).dv_rank;
					memberCount = String.valueOf(userInfoList.get(0).member_count);
					// Requests the next rank as a string; for example rank 3 sends "4".
					int rankNumber = rank + 1;
					ApiManager.getInstance().getSquareApi().applyPromotion(this, UserPrefs.getInstance().getUserInfo().getUserId(), String.valueOf(rankNumber), "2");
				}

				memberCountView.setText(memberCount);
				// Thresholds per current rank: 2 needs 500 members, 3 needs 1000, 4 needs 1500 and
				// 5 needs 2000. For example, rank 4 with 1600 members passes 1600 >= 1500 and sets
				// canProceed. Rank 6 only shows the top-level note; other ranks leave the message
				// and canProceed unchanged.
				switch (rank) {
					case 6:
						messageView.setText("注：您已经是最高等级教练");
						break;
					case 5:
						if (Integer.parseInt(memberCount) >= 2000) {
							canProceed = true;
							messageView.setText("注：已达到学员数要求2000人，获奖证明可选传  ");
						} else {
							canProceed = false;
							messageView.setText("注：当前学员数不足2000人，请上传获奖证书照片");
						}
						break;
					case 4:
						if (Integer.parseInt(memberCount) >= 1500) {
							canProceed = true;
							messageView.setText("注：已达到学员数要求1500人，获奖证明可选传  ");
						} else {
							canProceed = false;
							messageView.setText("注：当前学员数不足1500人，请上传获奖证书照片");
						}
						break;
					case 3:
						if (Integer.parseInt(memberCount) >= 1000) {
							canProceed = true;
							messageView.setText("注：已达到学员数要求1000人，获奖证明可选传  ");
						} else {
							canProceed = false;
							messageView.setText("注：当前学员数不足1000人，请上传获奖证书照片");
						}
						break;
					case 2:
						if (Integer.parseInt(memberCount) >= 500) {
							canProceed = true;
							messageView.setText("注：已达到学员数要求500人，获奖证明可选传  ");
						} else {
							canProceed = false;
							messageView.setText("注：当前学员数不足500人，请上传获奖证书照片");
						}
						break;

				}
				break;

			// The id saved here is read by submitAuth in this step and in
			// IWantJinJi_secondActivity.
			case 3033:
				JinjiEntity jinjiEntity = (JinjiEntity) data;
				if (jinjiEntity.isSuccess()) {
					String auth_id = jinjiEntity.res_data.auth_id;
					UserPrefs.getInstance().setJinjiAuthId(auth_id);
				}
				break;
		}
	}


	/**
	 * 打开图片选择器
	 */
	private void openImagePicker() {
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
		final Dialog progressDialog = DialogFactory.getInstance().showProgress(this, "正在上传请稍后");

		ApiManager.getInstance().getSquareApi().uploadImage(IWantJinJi_oneActivity.this, new MessageCallback() {
			@Override
			public void onFinished() {
				progressDialog.dismiss();
			}

			@Override
			public void onFinishedWithResult(String value) {
				progressDialog.dismiss();
				// Navigation follows right after submitAuth is issued, not after its response;
				// onSuccess here has no 3034 case.
				ApiManager.getInstance().getSquareApi().submitAuth(IWantJinJi_oneActivity.this, UserPrefs.getInstance().getJinjiAuthId(), "4", value, null, null, 1, 0, null, null, null, null, null, null);

				Intent intent = new Intent();
				intent.setClass(IWantJinJi_oneActivity.this, IWantJinJi_secondActivity.class);
				startActivity(intent);
				finish();
			}
		}, new File(path));
	}

}
