/*
 * Final step of certification, which gathers two ID-card images, a real name, an ID number and an
 * address and submits them with submitAuth under the stored auth id. The region comes from
 * AreaInformationActivity through UserPrefs and is shown again in onResume. On commit, images
 * already uploaded earlier are reused when no new ones were picked. Otherwise the front image is
 * uploaded, then the back, and the back-image callback submits. Each returned URL is saved in
 * UserPrefs. A 3034 result with code "0" opens ConfirmationCommitSuccessActivity.
 */
package com.dralevo.squaredance.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.listener.MessageCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class IWantConfirmation_thirdActivity extends ToolBarBaseActivity implements View.OnClickListener, ResultCallback {

	private ImageView frontIdView;
	private ImageView backIdView;

	private RelativeLayout areaLayout;
	private TextView areaText;

	private EditText realNameEdit;
	private EditText idNumberEdit;
	private EditText detailAddressEdit;

	/**
	 * Local paths of newly picked images. Both null selects the direct-submit branch in OnClick,
	 * and both set selects the upload chain.
	 */
	private String frontIdPath;
	private String backIdPath;
	/**
	 * 1 for front and 2 for back. It is set before opening the picker because both sides share
	 * request code 1, and onActivityResult uses it to route the result.
	 */
	private int pickTarget;

	/**
	 * Holds the server code string of the last 3034 result. Inside onActivityResult it is shadowed
	 * by that method's int resultCode parameter.
	 */
	private String resultCode;
	/**
	 * Kept as fields rather than locals because uploadBackImage's callback reads them when it
	 * submits, after OnClick has returned.
	 */
	private String realName;
	private String idNumber;

	private String detailAddress;

	@Override
	protected void initView() {
		setContentView(R.layout.iwantconfirmation_third_activity);
		toolBar.setHeaderTitlesSimple("返回", "排舞认证", null);
		initBackButton();

		frontIdView = (ImageView) findViewById(R.id.icon_SFZ_1);
		backIdView = (ImageView) findViewById(R.id.icon_SFZ_2);
		areaLayout = (RelativeLayout) findViewById(R.id.rel_area);
		areaText = (TextView) findViewById(R.id.tv_area);

		realNameEdit = (EditText) findViewById(R.id.edt_realname);
		idNumberEdit = (EditText) findViewById(R.id.edt_sfznum);
		detailAddressEdit = (EditText) findViewById(R.id.edt_detalarea);
	}

	/**
	 * AreaInformationActivity is started without asking for a result, so the new selection only
	 * comes back through UserPrefs and is redrawn here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showAreaInfo();
	}

	@Override
	protected void initData() {
		// Earlier URLs are shown only when both sides exist; a single stored side is not
		// displayed.
		if (UserPrefs.getInstance().getIconUrlSfz1() != null && UserPrefs.getInstance().getIconUrlSfz2() != null) {
			ImageLoader.loadDefault(this, UserPrefs.getInstance().getIconUrlSfz1(), frontIdView);
			ImageLoader.loadDefault(this, UserPrefs.getInstance().getIconUrlSfz2(), backIdView);
		}
		// Builds "province city district " from the profile, each part followed by a space. The
		// city is left out when it equals the province, and the district is added only when a city
		// is present. Example: province A, city A, district B gives "A B ".
		if (!TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getProvinceName())) {
			StringBuilder sb = new StringBuilder();
			sb.append(UserPrefs.getInstance().getUserInfo().getProvinceName()).append(" ");
			if (!TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getCityName())) {
				//当省市相同时候不显示市名
				if (!UserPrefs.getInstance().getUserInfo().getProvinceName().equals(UserPrefs.getInstance().getUserInfo().getCityName())) {
					sb.append(UserPrefs.getInstance().getUserInfo().getCityName()).append(" ");
				}
				if (!TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getDistrictName())) {
					sb.append(UserPrefs.getInstance().getUserInfo().getDistrictName()).append(" ");
				}
			}
			areaText.setText(sb);
		} else if (!TextUtils.isEmpty(UserPrefs.getInstance().getSelectedProvince())) {
			// Without a profile province, the text comes from the region selected in UserPrefs
			// through showAreaInfo.
			if ((UserPrefs.getInstance().getSelectedProvince() != UserPrefs.getInstance().getUserInfo().getProvinceName()) || (UserPrefs.getInstance().getSelectedCity() != UserPrefs.getInstance().getUserInfo().getCityName()) ||
					(UserPrefs.getInstance().getSelectedDistrict() != UserPrefs.getInstance().getUserInfo().getDistrictName())) {
				//如果和当前用户地址有改变 就显示改变后的地址
				showAreaInfo();
			}
		}
		else {
			// With no province in either source only a toast is shown, and the area text keeps its
			// layout value.
			Toast.makeText(this, "请选择地址", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void initListener() {
		// Only the area row uses this class's onClick; the image views and the commit button go
		// through OnClick.
		areaLayout.setOnClickListener(this);
	}

	/**
	 * Same format as initData but using the selected region. With no selected province it does
	 * nothing, so text set earlier stays.
	 */
	private void showAreaInfo() {
		if (!TextUtils.isEmpty(UserPrefs.getInstance().getSelectedProvince())) {
			StringBuilder sb = new StringBuilder();
			sb.append(UserPrefs.getInstance().getSelectedProvince()).append(" ");
			if (!TextUtils.isEmpty(UserPrefs.getInstance().getSelectedCity())) {
				//当省市相同时候不显示市名
				if (!UserPrefs.getInstance().getSelectedProvince().equals(UserPrefs.getInstance().getSelectedCity())) {
					sb.append(UserPrefs.getInstance().getSelectedCity()).append(" ");
				}
				if (!TextUtils.isEmpty(UserPrefs.getInstance().getSelectedDistrict())) {
					sb.append(UserPrefs.getInstance().getSelectedDistrict()).append(" ");
				}
			}
			areaText.setText(sb);
		}
	}


	public void OnClick(View view) {
		switch (view.getId()) {
			case R.id.icon_SFZ_1:
				pickTarget = 1;
				openImagePicker();
				break;
			case R.id.icon_SFZ_2:
				pickTarget = 2;
				openImagePicker();
				break;
			case R.id.btn_commit:

				// Each field is trimmed and passed through removeSpecialChars before any check, so
				// the values submitted are the cleaned ones.
				realName = realNameEdit.getText().toString().trim();
				realName = DeviceUtils.removeSpecialChars(realName);
				detailAddress = detailAddressEdit.getText().toString().trim();
				detailAddress = DeviceUtils.removeSpecialChars(detailAddress);
				String idNumberString = idNumberEdit.getText().toString().trim();
				idNumberString = DeviceUtils.removeSpecialChars(idNumberString);
				// The ID number is checked first, so a malformed number shows its own message even
				// when other fields are empty.
				if (DeviceUtils.isIdCardNumber(idNumberString)) {
					idNumber = idNumberString;
					if (DeviceUtils.isNetworkConnected()) {
						// Reuses the stored URLs only when both exist and nothing new was picked.
						// If exactly one new image was picked, neither branch matches and the
						// incomplete-form message appears.
						if (UserPrefs.getInstance().getIconUrlSfz1() != null && UserPrefs.getInstance().getIconUrlSfz2() != null && frontIdPath == null && backIdPath == null &&
								realName.length() > 0 && idNumber.length() > 0 && detailAddress.length() > 0) {
							// The province, city and district ids are read from the UserPrefs
							// selection at submit time, not from the text shown.
							ApiManager.getInstance().getSquareApi().submitAuth(IWantConfirmation_thirdActivity.this, UserPrefs.getInstance().getAuthId(), "3", UserPrefs.getInstance().getIconUrlSfz1(), UserPrefs.getInstance().getIconUrlSfz2(), null, 3, 1, realName, idNumber, UserPrefs.getInstance().getSelectedProvinceId(), UserPrefs.getInstance().getSelectedCityId(), UserPrefs.getInstance().getSelectedDistrictId(), detailAddress);
						} else if (frontIdPath != null && backIdPath != null && realName.length() > 0 && idNumber.length() > 0 && detailAddress.length() > 0) {
							// Starts the chain; the back upload and submitAuth follow from the
							// upload callbacks.
							uploadFrontImage(frontIdPath);
						} else {
							Toast.makeText(IWantConfirmation_thirdActivity.this, "请将资料填写完整", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(IWantConfirmation_thirdActivity.this, "网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(IWantConfirmation_thirdActivity.this, "请填写正确身份证号", Toast.LENGTH_SHORT).show();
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
					// A pick made before any image view was tapped leaves pickTarget at 0, and the
					// result is ignored.
					if (pickTarget == 1) {
						frontIdPath = images.get(0);
						ImageLoader.loadDefault(this, "file://" + frontIdPath, frontIdView);
					} else if (pickTarget == 2) {
						backIdPath = images.get(0);
						ImageLoader.loadDefault(this, "file://" + backIdPath, backIdView);
					}
				}
			}
		}
	}

	/**
	 * The URL is stored as side 1 before the chain continues, so a later visit can reuse it even
	 * if the back upload never completes.
	 */
	private void uploadFrontImage(String path) {

		final Dialog progressDialog = DialogFactory.getInstance().showProgress(this, "正在上传请稍后");

		ApiManager.getInstance().getSquareApi().uploadImage(IWantConfirmation_thirdActivity.this, new MessageCallback() {
			@Override
			public void onFinished() {
				progressDialog.dismiss();
			}

			@Override
			public void onFinishedWithResult(String value) {
				progressDialog.dismiss();
				ImageLoader.loadDefault(this, value, frontIdView);
				UserPrefs.getInstance().setIconUrlSfz1(value);

				//这个位置嵌套，上传身份证另一面
				if (backIdPath != null) {
					uploadBackImage(backIdPath);
				}
			}
		}, new File(path));
	}

	/**
	 * Last link of the chain. submitAuth reads both URLs back from UserPrefs and uses the form
	 * values OnClick captured.
	 */
	private void uploadBackImage(String path) {

		final Dialog progressDialog = DialogFactory.getInstance().showProgress(this, "正在上传请稍后");

		ApiManager.getInstance().getSquareApi().uploadImage(IWantConfirmation_thirdActivity.this, new MessageCallback() {
			@Override
			public void onFinished() {
				progressDialog.dismiss();
			}

			@Override
			public void onFinishedWithResult(String value) {
				progressDialog.dismiss();
				ImageLoader.loadDefault(this, value, backIdView);

				UserPrefs.getInstance().setIconUrlSfz2(value);

				ApiManager.getInstance().getSquareApi().submitAuth(IWantConfirmation_thirdActivity.this, UserPrefs.getInstance().getAuthId(), "3", UserPrefs.getInstance().getIconUrlSfz1(), UserPrefs.getInstance().getIconUrlSfz2(), null, 3, 1, realName, idNumber, UserPrefs.getInstance().getSelectedProvinceId(), UserPrefs.getInstance().getSelectedCityId(), UserPrefs.getInstance().getSelectedDistrictId(), detailAddress);
			}
		}, new File(path));
	}

	@Override
	public void onSuccess(int requestCode, String msg, Object data) {
		super.onSuccess(requestCode, msg, data);
		Log.i("datalog", "data = " + data);
		// Only 3034 is handled. Code "0" is success; "1", "2" and "3" show the server message; any
		// other code does nothing.
		switch (requestCode) {
			case 3034:
				BaseEntity baseEntity = (BaseEntity) data;
				resultCode = baseEntity.code;
				if (resultCode.equals("2")) {
					Toast.makeText(this, baseEntity.msg, Toast.LENGTH_SHORT).show();
				} else if (resultCode.equals("3")) {
					Toast.makeText(this, baseEntity.msg, Toast.LENGTH_SHORT).show();
				} else if (resultCode.equals("1")) {
					Toast.makeText(this, baseEntity.msg, Toast.LENGTH_SHORT).show();
				} else if (resultCode.equals("0")) {
					Toast.makeText(this, "上传成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(this, ConfirmationCommitSuccessActivity.class);
					startActivity(intent);
					finish();
				}
				break;
		}
	}

	@Override
	public void onFailure(int requestCode, String msg) {
		super.onFailure(requestCode, msg);
		// Shows the server message as given, so failures here read differently from the fixed text
		// of the second step.
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// Opens the region picker; the choice is read back in onResume.
		Intent intent1 = new Intent();
		intent1.setClass(this, AreaInformationActivity.class);
		startActivity(intent1);
	}
}
