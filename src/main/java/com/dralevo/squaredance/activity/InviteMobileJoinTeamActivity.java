/*
 * Invites one phone number to a team by SMS. The number and nickname can be prefilled from the
 * intent. A single text watcher on both inputs keeps the two fields current and enables the invite
 * button only while both are non-empty. On tap, the number is checked for format and against the
 * user's own number, and then the message is composed and handed to the SMS helper.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.InviteMobileAdapter;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.util.DeviceUtil;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.EditTextWithDel;
import com.dralevo.view.MyNotScrollListView;

import java.util.ArrayList;
import java.util.List;

public class InviteMobileJoinTeamActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

	private MyNotScrollListView listView;
	private EditTextWithDel mobileInput;
	private EditTextWithDel nicknameInput;
	private Button inviteButton;
	private String mobile;
	private String nickname;
	private InviteMobileAdapter adapter;
	String teamId;
	String smsUrl;
	String groupName;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_invite_team_mobile);
		listView = (MyNotScrollListView) findView(R.id.listview);
		mobileInput = (EditTextWithDel) findView(R.id.et_mobile);
		nicknameInput = (EditTextWithDel) findView(R.id.et_nickname);
		inviteButton = (Button) findView(R.id.btn_invite);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		nickname = intent.getStringExtra("nickname");
		teamId = intent.getStringExtra("team_id");
		smsUrl = intent.getStringExtra("MSG_SMS_URL");
		groupName = intent.getStringExtra("MSG_SMS_GROUP_NAME");
		// The adapter starts with null data; nothing on this screen fills it later.
		adapter = new InviteMobileAdapter(this, null);
		listView.setAdapter(adapter);

		if (!TextUtils.isEmpty(mobile)) {
			mobileInput.setText(mobile);
		}

		if (!TextUtils.isEmpty(nickname)) {
			nicknameInput.setText(nickname);
		}

		// The button's starting state follows the same both-non-empty rule that afterTextChanged
		// applies on each edit.
		if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(nickname)) {
			inviteButton.setEnabled(true);
		} else {
			inviteButton.setEnabled(false);
		}
	}

	@Override
	protected void initListener() {
		inviteButton.setOnClickListener(this);
		// One watcher serves both inputs, so an edit to either one refreshes both fields and the
		// button.
		mobileInput.addTextChangedListener(this);
		nicknameInput.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == inviteButton) {
			// mobile holds the latest text from the input, or the intent value if nothing has been
			// typed.
			if (!DeviceUtils.isMobileNumber(mobile)) {
				ToastUtils.showShortToast(this, "请输入正确的手机号码");
			} else {
				String localMobile = UserPrefs.getInstance().getUserInfo().getPhoneNumber();
				// The comparison is an exact string match, so the same number written with a
				// different prefix is not caught here.
				if (mobile.equals(localMobile)) {
					ToastUtils.showShortToast(this, "不能邀请当前登录的手机号");
				} else {
					List<String> phoneList = new ArrayList<>();
					phoneList.add(mobile);
					String more = this.getResources().getString(R.string.group_share_sms);
					// The message is "我在", the group name, the resource text and the link; the
					// typed nickname only gates the button and is not sent.
					final String content = "我在" + groupName + more + smsUrl;

					Logger.d("InviteContactsAdapter", "smsUrl--"+ smsUrl);
					Logger.d("InviteContactsAdapter", "nickname--"+ groupName);
					DeviceUtil.sendSms(this, content, phoneList);

				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Both fields are reread whichever input changed. For example, clearing the nickname while
		// a number is filled disables the button.
		mobile = mobileInput.getText().toString();
		nickname = nicknameInput.getText().toString();

		if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(nickname)) {
			inviteButton.setEnabled(true);
		} else {
			inviteButton.setEnabled(false);
		}
	}

}
