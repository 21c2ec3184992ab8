/*
 * Second page of coach certification: it asks for the certificate of the grade chosen earlier,
 * uploads one picked image and submits it. Opening the page calls applyAuth with the grade number.
 * The reply with request id 3036 stores the auth id in UserPrefs and sets authApplied. After an
 * upload succeeds, submitAuth runs only if authApplied is set; otherwise applyAuth is retried and
 * the user is asked to try again. The reply with request id 3034 opens the third page on success.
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
import com.dralevo.squaredance.listener.MessageCallback;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.Logger;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 广场舞认证（广场舞教练认证），第二页
 *
 */
public class IWConfirmation_sqare_secondActivity extends ToolBarBaseActivity {
	
	String gradeName;
	private TextView tv_Grade;
	private ImageView icon_upLord;

    /**
     * From the intGrade extra, default 0. It is sent with every applyAuth call.
     */
    int gradeLevel;
    int isCertificate;
    /**
     * Becomes true only on a successful reply with request id 3036, and nothing here resets it.
     */
    private boolean authApplied;

	@Override
	protected void initView() {
		setContentView(R.layout.iwantconfirmation_second_activity);
		toolBar.setHeaderTitlesSimple("返回", "广场舞认证", null);
		initBackButton();
		tv_Grade = (TextView) findViewById(R.id.tv_Grade);
		icon_upLord = (ImageView) findViewById(R.id.icon_uploadConfirmation);
		Intent i = getIntent();
		gradeName = i.getStringExtra("currentGrade");
        gradeLevel = i.getIntExtra("intGrade", 0);
        isCertificate = i.getIntExtra("isCertificate", 0);
        String str_isCertificate = String.valueOf(isCertificate);
		tv_Grade.setText("请上传" + gradeName + "证书");

        // Sent as soon as the page opens, so the auth id can be stored before the user submits.
        ApiManager.getInstance().getSquareApi().applyAuth(this,"1",gradeLevel,"1");

        Logger.d("xxx："+"调了申请认证dev=> rank/apply_auth/v2\nintGrade=>"+gradeLevel);

	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initListener() {
		
	}
	
	/**
	 * Receives clicks by View-argument signature; initListener registers nothing.
	 */
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.icon_uploadConfirmation:
			openImagePicker();
			break;
		case R.id.btn_next:
			// certificatePath stays null until an image is picked.
			if (null != certificatePath) {
				submitCertificate(certificatePath);
			} else {
				Toast.makeText(this, "请上传证书", Toast.LENGTH_LONG)
				.show();
			}
			break;
		default:
			break;
		}
	}
	
	private String certificatePath;
	
	private void openImagePicker() {

		Intent intent = new Intent(IWConfirmation_sqare_secondActivity.this, MultiImageSelectorActivity.class);
		
		// 是否显示拍摄图片
		intent.putExtra("show_camera", true);
		// 选择模式
		intent.putExtra("select_count_mode", 0);

		startActivityForResult(intent, 1);

	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Get the result list of select image paths
                List<String> path = data.getStringArrayListExtra("select_result");

                if (path != null && path.size() > 0) {

                    File fileImg = new File(path.get(0));
                    ImageView imgCard = icon_upLord;
                    // Only the first returned path is kept, and a later pick replaces it.
                    certificatePath = path.get(0);
                    ImageLoader.loadDefault(this, "file://" + path.get(0),imgCard);

                }
            }
        }
    }
	
	private void submitCertificate(String path) {
		final Dialog dialog = DialogFactory.getInstance().showProgress(IWConfirmation_sqare_secondActivity.this, "正在上传请稍后");
		ApiManager.getInstance().getSquareApi().uploadImage(this, new MessageCallback() {

			@Override
			public void onFinishedWithResult(String imgUrl) {
				dialog.dismiss();
				// Without an auth id the uploaded URL is dropped and applyAuth is retried, so the
				// user must submit again to upload once more.
				if (!authApplied) {
					ApiManager.getInstance().getSquareApi().applyAuth(IWConfirmation_sqare_secondActivity.this, "1", gradeLevel, "1");
					Toast.makeText(IWConfirmation_sqare_secondActivity.this, "认证失败，请重试", Toast.LENGTH_LONG).show();
					return;
				}
				// The uploaded URL is passed directly rather than stored, along with the auth id
				// saved from the reply with request id 3036.
				ApiManager.getInstance().getSquareApi().submitAuth(IWConfirmation_sqare_secondActivity.this, UserPrefs.getInstance().getSquareAuthId(), "2", imgUrl, null, null, 2, 0,
						null, null, null, null, null, null);
                Logger.d("xxx:getSqare_auth_id=>",UserPrefs.getInstance().getSquareAuthId());
			}

			@Override
			public void onFinished() {
				dialog.dismiss();
			}
		}, new File(path));

	}
	
	// 申请广场舞认证请求成功后的结果
	@Override
	public void onSuccess(int requestId, String tag, Object object) {
		super.onSuccess(requestId, tag, object);
		switch (requestId) {
		case 3036:
			ApplyConfirmationEntity sqareAuth = (ApplyConfirmationEntity) object;
			// A reply that is not successful leaves authApplied false, which blocks submission.
			if (sqareAuth.isSuccess()) {
				String sqare_auth_id = sqareAuth.res_data.auth_id;
				UserPrefs.getInstance().setSquareAuthId(sqare_auth_id);
				authApplied = true;
                Logger.d("xxx:sqare_auth_id=>",sqare_auth_id);
                   
			}
			break;
		// The submit response: the third step opens only when the server took the certificate.
		case 3034:
			if (((BaseEntity) object).isSuccess()) {
				Intent i = new Intent();
				i.setClass(IWConfirmation_sqare_secondActivity.this, IWConfirmation_sqare_ThirdActivity.class);
				startActivity(i);
				finish();
			} else {
				Toast.makeText(this,"认证失败，请重试",Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}
	
	// 请求失败的结果
    @Override
    public void onFailure(int requestId, String tag) {
       super.onFailure(requestId, tag);
        // Shown for every failed request, including the applyAuth sent when the page opens.
        Toast.makeText(this,"认证失败，请重试",Toast.LENGTH_LONG).show();
    }
}
