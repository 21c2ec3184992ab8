/*
 * Screen offering several ways to invite members to a team. initView inflates the layout and finds
 * the option rows. initData reads the "group_id" extra and, when online, requests the team's QR
 * code. initListener checks that id, so it depends on initData having run. onClick records an
 * analytics event and then opens a matching invite screen with the id as "team_id", or opens a
 * share dialog. onSuccess turns the returned url into the QR image.
 */
package com.dralevo.squaredance.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.zxing.BarcodeFormat;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.util.StringUtil;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.squaredance.util.ViewUtils;
import com.dralevo.squaredance.utils.UmengClickEvent.UmengEvent;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.zxing.QrCodeEncoder;
import com.umeng.analytics.MobclickAgent;

public class InvateTeanNumberActivity extends ToolBarBaseActivity implements
		View.OnClickListener {
	/**
	 * Team id from the "group_id" extra; it is forwarded unchanged as "team_id" to every invite
	 * screen.
	 */
	private String groupId;
	/**
	 * Static, so the value is shared by all instances and keeps the id of the most recently opened
	 * valid team.
	 */
	public static String sTeamId;
	private RelativeLayout rel_near;
	private RelativeLayout rel_phone_person;
	private RelativeLayout rel_weinxin_qq;
	private RelativeLayout rel_phone_number;
	private LinearLayout ll_search_bar;
	private ImageView iv_ewm;

	@Override
	protected void initListener() {
		// A null or empty id shows an error toast and closes the screen before any click listener
		// is attached.
		if (StringUtil.isEmpty(groupId)) {
			ToastUtils.showShortToast(this, "出错了");
			finish();
		} else {
			if (!groupId.equals(sTeamId)) {
				sTeamId = groupId;
			}

			rel_near.setOnClickListener(this);
			rel_phone_person.setOnClickListener(this);
			rel_weinxin_qq.setOnClickListener(this);
			rel_phone_number.setOnClickListener(this);
			ll_search_bar.setOnClickListener(this);
		}

	}

	@Override
	protected void initData() {
		// This is null when the extra is absent; initListener then closes the screen.
		groupId = getIntent().getStringExtra("group_id");
		Log.i("groupIdlog", "groupId = "+groupId);
		// When offline, the QR request is skipped and the code image stays blank.
		if(DeviceUtils.isNetworkConnected()){
			ApiManager.getInstance().getGroupApi().getTeamQrCode(this, groupId);
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_invate_team_number);
		toolBar.setHeaderTitlesSimple("返回", "邀请队员", null);
		initBackButton();

		rel_near = (RelativeLayout) findViewById(R.id.rel_near);
		rel_phone_person = (RelativeLayout) findViewById(R.id.rel_phone_person);
		rel_weinxin_qq = (RelativeLayout) findViewById(R.id.rel_weinxin_qq);
		rel_phone_number = (RelativeLayout) findViewById(R.id.rel_phone_number);
		ll_search_bar = (LinearLayout) findViewById(R.id.ll_search_bar);
		iv_ewm= (ImageView) findViewById(R.id.iv_ewm);
	}

	@Override
	public void onClick(View view) {
		// This stays null for the share option and for unknown ids, so no activity is started for
		// them.
		Intent i = null;
		switch (view.getId()) {
			case R.id.rel_near:
				MobclickAgent.onEvent(this, UmengEvent.WDGGSL);
				i = new Intent(this, InviteNearUserJoinTeamActivity.class);
				break;
			case R.id.rel_phone_person:
				//通过通讯录 加入
				MobclickAgent.onEvent(this, UmengEvent.WDLTXI);
			i = new Intent(this, InviteContactsJoinTeamActivity.class);
			break;
		case R.id.rel_weinxin_qq:
			//通过wx 加入
			MobclickAgent.onEvent(this, UmengEvent.WDTJ);
			// The share option opens the share dialog in place of a new screen, so it never
			// receives the "team_id" extra.
			showShareSdk();
			break;
		case R.id.rel_phone_number:
			MobclickAgent.onEvent(this, UmengEvent.WDFJ);
			i=new Intent(this, InviteMobileJoinTeamActivity.class);
			break;
		case R.id.ll_search_bar:
			MobclickAgent.onEvent(this, UmengEvent.WDTXL);
			i= new Intent(this,InviteSearchUserActivity.class);
			break;
		default:
			break;
		}
		if(i!=null){
			i.putExtra("team_id", groupId);
			startActivity(i);
		}
	}

	@Override
	public void onSuccess(int requestCode, String requestUrl, Object obj) {
		super.onSuccess(requestCode, requestUrl, obj);
		switch (requestCode) {
			// Only request code 1010 is handled; its response must be a MapEntity carrying a "url"
			// entry.
			case 1010: {
				if (obj!=null){
					MapEntity entry = (MapEntity)obj;
					if (entry.isSuccess()){
						String codeUrl=entry.res_data.get("url");
						if (!TextUtils.isEmpty(codeUrl)){
							try {
								// The QR bitmap is 200dp square, converted to pixels. Any encoding
								// error is swallowed and leaves the image unchanged.
								Bitmap bitmap = QrCodeEncoder.encode(codeUrl, BarcodeFormat.QR_CODE, ViewUtils.dpToPx(this,200f));
								iv_ewm.setImageBitmap(bitmap);
							}catch (Exception e){}
						}
					}
				}

			}
			break;
		}
	}

	public void showShareSdk() {
		// The SDK is initialised on every share before the dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(getString(R.string.youkeshare_title));
		// titleUrl
		oks.setTitleUrl(getString(R.string.share_url));

		// The text and comment both use share_text, and the title, main and site urls all use
		// share_url.
		oks.setText(getString(R.string.share_text));
		oks.setImageUrl(getString(R.string.share_image));
		oks.setUrl(getString(R.string.share_url));
		oks.setComment(getString(R.string.share_text));
		oks.setSite(getString(R.string.hponesquaredance));
		oks.setSiteUrl(getString(R.string.share_url));
		// 启动分享GUI
		oks.show(this);
	}

}
