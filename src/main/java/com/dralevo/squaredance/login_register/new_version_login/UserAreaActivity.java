/*
 * Lets the user pick a province, city and district from a popup and send them to the server, then
 * opens MainActivity at the tab index this screen was started with. The picker callback fills the
 * address text and stores the three parts, and the text watcher enables the finish button only
 * while that text is non-blank. Pressing finish shows a progress dialog, sends the stored parts,
 * and dismisses the dialog on either outcome. A failed update or a rejected record only shows a
 * toast, so the user stays here.
 */
package com.dralevo.squaredance.login_register.new_version_login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.dialog.AddressCallback;
import com.dralevo.squaredance.dialog.AddressPickerPopup;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.SimpleTextWatcher;
import com.dralevo.squaredance.util.ToastUtils;

/* 填写所在地区 */
public class UserAreaActivity extends ToolBarBaseActivity implements View.OnClickListener {

	private TextView addressText, tipText;
	private Button finishButton;
	private RelativeLayout addressLayout;

	public String selectedAddress;
	private String province;
	private String city;
	private String district;
	private LinearLayout parentLayout;
	private ProgressBar progressBar;
	/**
	 * The tab index read from the "current_index" extra (0 when absent), handed back to
	 * MainActivity after a successful save.
	 */
	private int lastPage;
	/**
	 * Created on the first tap of the address row and reopened with show() on later taps.
	 */
	private AddressPickerPopup addressPicker;

	@Override
	protected void initView() {
		setContentView(R.layout.user_area_activity);
		toolBar.setHeaderTitlesSimple("返回", "所在地区", null);
		parentLayout = (LinearLayout) findViewById(R.id.ll_parent);
		addressLayout = (RelativeLayout) findViewById(R.id.rl_address);
		addressText = (TextView) findViewById(R.id.tv_address);
		tipText = (TextView) findViewById(R.id.tvtest);
		finishButton = (Button) findViewById(R.id.btn_finish);
		progressBar = (ProgressBar) findViewById(R.id.imageProgress);
		// Stays disabled until the address text becomes non-blank.
		finishButton.setEnabled(false);
	}

	@Override
	protected void initData() {
		lastPage = getIntent().getIntExtra("current_index", 0);
		Logger.d("UserAreaActivity", "lastPage = " + lastPage);
	}

	@Override
	protected void initListener() {
		finishButton.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		addressText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 地区
				selectedAddress = addressText.getText().toString().trim();
				if (TextUtils.isEmpty(selectedAddress)) {
					if (finishButton.isEnabled()) {
						finishButton.setEnabled(false);
					}
				} else {
					if (!finishButton.isEnabled()) {
						finishButton.setEnabled(true);
					}
				}
				tipText.setText("");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			// An empty address shows a tip here and sends no request.
			if (TextUtils.isEmpty(addressText.getText().toString().trim())) {
				tipText.setText(getString(R.string.infor_erea_empty));
				return;
			}

			showProgressDialog(getString(R.string.waitting), true);
			ApiManager.getInstance().getPrimaryProvider().updateAddress(new ResultCallback() {
				@Override
				public void onSuccess(int code, String result, Object data) {
					handleEditResult(code, result, (MapEntity) data);
				}

				@Override
				public void onFailure(int code, String error) {
					dismissProgressDialog();
					ToastUtils.showShortToast(UserAreaActivity.this, R.string.update_error);
				}

				public void handleEditResult(int code, String result, MapEntity result_data) {
					dismissProgressDialog();
					Logger.i("address _edit_info 修改信息=>" + result);
					switch (code) {
					// Only code 21 is acted on: a successful record opens MainActivity, a rejected
					// one toasts the server's msg, and a null record only leaves the dialog
					// dismissed.
					case 21:
						if (null != result_data) {
							if (result_data.isSuccess()) {
								startActivity(new Intent(UserAreaActivity.this, MainActivity.class).putExtra("current_index", lastPage));
								Logger.i("address => 编辑成功address->" + province + "-" + city + "-" + district);
							} else {
								ToastUtils.showShortToast(UserAreaActivity.this, result_data.msg);
							}
						}
						break;
					}
				}
			}, province, city, district);
			break;
		case R.id.rl_address:
			// Without a network connection the picker is not opened and a toast is shown instead.
			if (DeviceUtils.isNetworkConnected()) {
				if (addressPicker == null) {
					addressPicker = DialogFactory.getInstance().showAddressPopup(this, parentLayout, -3, true, new AddressCallback() {
						@Override
						public void onAddressSelected(int code, String address, String selectedProvince, String selectedCity, String selectedDistrict) {
							switch (code) {
							// Only code -1 carries a selection; any other code leaves the text and
							// the stored parts unchanged.
							case -1:
								addressText.setText(address);
								province = selectedProvince;
								city = selectedCity;
								district = selectedDistrict;
								break;
							default:
								break;
							}
						}
					});
				} else {
					addressPicker.show();
				}
			} else {
				ToastUtils.showShortToast(UserAreaActivity.this, R.string.network_unavailable);
			}
			break;
		default:
			break;
		}

	}

}
