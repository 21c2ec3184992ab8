/*
 * Third page of the square-dance certification flow: it collects real name, ID number and detailed
 * address, lets the user pick front and back ID photos, and submits them. The area label comes
 * from the profile's province, city and district, or else from the selection saved in UserPrefs,
 * and it is rebuilt on resume. On commit, the inputs are cleaned and checked. If the saved ID
 * photo URLs are reused, submitAuth is called directly. Otherwise the front upload's callback
 * starts the back upload, whose callback submits. The server reply arrives in onSuccess, which
 * shows a toast or opens the success screen.
 */
package com.dralevo.squaredance.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.dralevo.squaredance.listener.MessageCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.ImageLoader;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 广场舞认证，第三页，填写个人信息，并上传身份证。
 */
public class IWConfirmation_sqare_no_thirdActivity extends ToolBarBaseActivity implements View.OnClickListener {

	/**
	 * Tap targets for picking the front and back ID photos, and the previews of the chosen or
	 * saved images.
	 */
	private ImageView icon_SFZ_1;
	private ImageView icon_SFZ_2;
	private Button btn_commit;
	private TextView tv_area;
	private EditText edt_realname, edt_SFZnum, edt_detalArea;
	/**
	 * Tells onActivityResult which side a picked image belongs to: 1 is front, 2 is back. It is
	 * set right before openImagePicker, and 0 until then.
	 */
	private int selectedTag;
	
	/**
	 * Local file paths picked in this session, null until picked. Whether they are null decides
	 * which branch the commit takes.
	 */
	private String frontImagePath;
	private String backImagePath;
	private RelativeLayout rel_area;
	
	/**
	 * Cleaned inputs captured at commit time. uploadBackImage's callback reads them later, so they
	 * must be set before the upload chain starts.
	 */
	private String name, sfzNum, detailArea;
    /**
     * Last response code string from the request with id 3034, kept for logging and the branch
     * checks.
     */
    private String codeNumber;
	
	@Override
	protected void initView() {
		setContentView(R.layout.iwantconfirmation_sqare_no_third_activity);
		toolBar.setHeaderTitlesSimple("返回", "广场舞认证", null);
		initBackButton();
		icon_SFZ_1 = (ImageView) findViewById(R.id.icon_SFZ_1);
		icon_SFZ_2 = (ImageView) findViewById(R.id.icon_SFZ_2);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		rel_area = (RelativeLayout) findViewById(R.id.rel_area);
		tv_area = (TextView) findViewById(R.id.tv_area);
		edt_realname = (EditText) findViewById(R.id.edt_realname);
		edt_SFZnum = (EditText) findViewById(R.id.edt_sfznum);
		edt_detalArea = (EditText) findViewById(R.id.edt_detalarea);
	}

	@Override
	protected void initData() {
		
		// Both saved URLs are needed before any preview is drawn, so if only one is saved, neither
		// image is shown.
		if(null != UserPrefs.getInstance().getIconUrlSfz1() && null != UserPrefs.getInstance().getIconUrlSfz2()) {
			ImageLoader.loadDefault(this, UserPrefs.getInstance().getIconUrlSfz1(), icon_SFZ_1);
			ImageLoader.loadDefault(this, UserPrefs.getInstance().getIconUrlSfz2(), icon_SFZ_2);
		}
		
		// The profile province takes precedence. Each part gets a trailing space, and a city equal
		// to the province is skipped: province A, city A, district B gives "A B ". The district is
		// only added when a city is present.
		if (!TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getProvinceName())) {
            StringBuilder cityStr = new StringBuilder();
            cityStr.append(UserPrefs.getInstance().getUserInfo().getProvinceName()).append(" ");
            if (!TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getCityName())) {

                if (!UserPrefs.getInstance().getUserInfo().getProvinceName().equals(UserPrefs.getInstance().getUserInfo().getCityName())) {
                    cityStr.append(UserPrefs.getInstance().getUserInfo().getCityName()).append(" ");
                }

                if (!TextUtils.isEmpty(UserPrefs.getInstance().getUserInfo().getDistrictName())) { //区域
                    cityStr.append(UserPrefs.getInstance().getUserInfo().getDistrictName()).append(" ");
                }
            }
            tv_area.setText(cityStr);
        } else if (!TextUtils.isEmpty(UserPrefs.getInstance().getSelectedProvince())) {
            if (UserPrefs.getInstance().getSelectedProvince() != UserPrefs.getInstance().getUserInfo().getProvinceName() ||
                    UserPrefs.getInstance().getSelectedCity() != UserPrefs.getInstance().getUserInfo().getCityName() ||
                    UserPrefs.getInstance().getSelectedDistrict() != UserPrefs.getInstance().getUserInfo().getDistrictName()) {
                refreshAreaText();
            }
        } else {
            // Neither source has a province, so only a toast is shown and the label keeps its
            // layout text.
            Toast.makeText(this,"请选择地址",Toast.LENGTH_SHORT).show();
        }
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws after returning from AreaInformationActivity so a new pick shows. When a
        // selected province is saved, its text replaces whatever the label held.
        refreshAreaText();
    }

    
    @Override
    protected void initListener() {
    	icon_SFZ_1.setOnClickListener(this);
    	icon_SFZ_2.setOnClickListener(this);
    	btn_commit.setOnClickListener(this);
    	rel_area.setOnClickListener(this);
    }

    /**
     * Builds the label with the same rules as initData, but from the selected values. It does
     * nothing when no province is selected, leaving the current text in place.
     */
    private void refreshAreaText() {
        if (!TextUtils.isEmpty(UserPrefs.getInstance().getSelectedProvince())) {
            StringBuilder cityStr = new StringBuilder();
            cityStr.append(UserPrefs.getInstance().getSelectedProvince()).append(" ");

            if (!TextUtils.isEmpty(UserPrefs.getInstance().getSelectedCity())) {

                if (!UserPrefs.getInstance().getSelectedProvince().equals(UserPrefs.getInstance().getSelectedCity())) {
                    cityStr.append(UserPrefs.getInstance().getSelectedCity()).append(" ");
                }
                if (!TextUtils.isEmpty(UserPrefs.getInstance().getSelectedDistrict())) {
                    cityStr.append(UserPrefs.getInstance().getSelectedDistrict()).append(" ");
                }
            }
            tv_area.setText(cityStr);
        }
    }
	
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
			case R.id.icon_SFZ_1: {
				selectedTag = 1;
                // selectedTag must be set before the picker opens, because the result handler
                // reads it to route the image.
                openImagePicker();      
                
			}break;
			case R.id.icon_SFZ_2: {
				selectedTag = 2;
				openImagePicker();
			}break;
			case R.id.btn_commit:
				// Each field is trimmed and passed through removeSpecialChars before any check, so
				// the length checks below see the cleaned text.
				name = DeviceUtils.removeSpecialChars(edt_realname.getText().toString().trim());
				detailArea = DeviceUtils.removeSpecialChars(edt_detalArea.getText().toString().trim());
				String inputSfzNum = DeviceUtils.removeSpecialChars(edt_SFZnum.getText().toString().trim());
               
                // An invalid ID stops the commit here. Nothing is uploaded, and sfzNum keeps its
                // earlier value.
                if (DeviceUtils.isIdCardNumber(inputSfzNum)) {     //判断输入的身份证是否符合标准
                    sfzNum = inputSfzNum;
                } else {
                	Toast.makeText(this,"请填写正确身份证号",Toast.LENGTH_SHORT).show();
                	break;
                }
               
				if(!DeviceUtils.isNetworkConnected()){
					Toast.makeText(this,"网络不可用，请检查网络",Toast.LENGTH_SHORT).show();
					break;
				}
				
				// Saved URLs are reused only when neither side has a new local photo. If only the
				// front was re-picked, the first branch fails on frontImagePath and the second
				// fails on backImagePath, so the "fill in everything" toast appears.
				if (null != UserPrefs.getInstance().getIconUrlSfz1() && null != UserPrefs.getInstance().getIconUrlSfz2() && null == frontImagePath && null == backImagePath && name.length() > 0 && sfzNum.length() > 0 && detailArea.length() > 0) {
                    // The auth id comes from getSquareNoAuthId, and the area ids come from the
                    // saved selection rather than the profile.
                    ApiManager.getInstance().getSquareApi().submitAuth(this, UserPrefs.getInstance().getSquareNoAuthId(), "3", UserPrefs.getInstance().getIconUrlSfz1(), UserPrefs.getInstance().getIconUrlSfz2(), null, 3, 1,
                            name, sfzNum, UserPrefs.getInstance().getSelectedProvinceId(), UserPrefs.getInstance().getSelectedCityId(), UserPrefs.getInstance().getSelectedDistrictId(), detailArea);
				} else if (null != frontImagePath && null != backImagePath && name.length() > 0 && sfzNum.length() > 0 && detailArea.length() > 0) {
					
					// Only the front upload starts here. The back upload and the submit follow
					// from its success callback.
					uploadFrontImage(frontImagePath);
                    
				} else {
					Toast.makeText(this,"请将资料填写完整",Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.rel_area:
				// Opened without a result request; the chosen area is read back from UserPrefs in
				// onResume.
				Intent intent = new Intent();
				intent.setClass(this, AreaInformationActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}


 	private void openImagePicker() {

		Intent intent = new Intent(this, MultiImageSelectorActivity.class);
		// 是否显示拍摄图片
		intent.putExtra("show_camera", true);
		// 选择模式
		intent.putExtra("select_count_mode", 0);

		// Request code 1 is the value onActivityResult matches.
		startActivityForResult(intent, 1);

	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, or a cancelled pick, leaves both paths unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Get the result list of select image paths
                List<String> path = data.getStringArrayListExtra("select_result");

                if (path != null && path.size() > 0) {

                    File fileImg = new File(path.get(0));
                    // When selectedTag is neither 1 nor 2, the pick is ignored.
                    if (selectedTag == 1) {
					
                    	frontImagePath = path.get(0);
						ImageLoader.loadDefault(this,
								"file://" + frontImagePath, icon_SFZ_1);
						return;
                    } else if(selectedTag == 2){
                    	backImagePath = path.get(0);
						ImageLoader.loadDefault(this,
								"file://" + backImagePath, icon_SFZ_2);
						return;
					}  
                }
            }
        }
    }
    
    private void uploadFrontImage(String path) {
    	
    	// The dialog is dismissed in both callbacks, so the dialog from each upload step is closed
    	// by its own callback.
    	final Dialog dialog = DialogFactory.getInstance().showProgress(this, "正在上传请稍后");
		
		ApiManager.getInstance().getSquareApi().uploadImage(this, new MessageCallback() {
			
			@Override
			public void onFinishedWithResult(String imgUrl) {
				dialog.dismiss();
				ImageLoader.loadDefault(this,
						imgUrl, icon_SFZ_1);
				// Saved to UserPrefs because the final submitAuth in uploadBackImage reads both
				// URLs from there, not from a parameter.
				UserPrefs.getInstance().setIconUrlSfz1(imgUrl);
				// The only caller checks backImagePath first. This guard also keeps a null path
				// out of the back upload.
				if (null != backImagePath) {
					uploadBackImage(backImagePath);
				} 
			}
			
			@Override
			public void onFinished() {
				// On this path only the dialog is closed. No back upload or submit follows, and no
				// message is shown.
				dialog.dismiss();
				
			}
		}, new File(path));
		
	}
    
    private void uploadBackImage(String path) {
    	final Dialog dialog = DialogFactory.getInstance().showProgress(this, "正在上传请稍后");
		
		ApiManager.getInstance().getSquareApi().uploadImage(this, new MessageCallback() {
			
			@Override
			public void onFinishedWithResult(String imgUrl) {
				dialog.dismiss();
				ImageLoader.loadDefault(this,
						imgUrl, icon_SFZ_2);
				UserPrefs.getInstance().setIconUrlSfz2(imgUrl);
                
                // Runs only after both uploads succeeded. It sends the two saved URLs with name,
                // sfzNum and detailArea from the commit.
                ApiManager.getInstance().getSquareApi().submitAuth(IWConfirmation_sqare_no_thirdActivity.this, UserPrefs.getInstance().getSquareNoAuthId(), "3", UserPrefs.getInstance().getIconUrlSfz1(), UserPrefs.getInstance().getIconUrlSfz2(), null, 3, 1,
                        name, sfzNum, UserPrefs.getInstance().getSelectedProvinceId(), UserPrefs.getInstance().getSelectedCityId(), UserPrefs.getInstance().getSelectedDistrictId(), detailArea);
			}
			
			@Override
			public void onFinished() {
				dialog.dismiss();
				
			}
		}, new File(path));
    }

    @Override
    public void onSuccess(int requestId, String tag, Object object) {
        super.onSuccess(requestId, tag, object);
        switch (requestId) {
            case 3034:
                BaseEntity codeEntity = (BaseEntity) object;
                codeNumber = codeEntity.code;
                Log.i("codelog", codeNumber);
                // Codes 1, 2 and 3 show the server's msg. Code 0 opens the success screen and
                // finishes this page so Back does not return here. Any other code does nothing.
                if (Integer.parseInt(codeNumber) == 2) {
                	Toast.makeText(this,codeEntity.msg,Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(codeNumber) == 3) {
                	Toast.makeText(this,codeEntity.msg,Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(codeNumber) == 1) {
                	Toast.makeText(this,codeEntity.msg,Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(codeNumber) == 0) {
                	Toast.makeText(this,"上传成功",Toast.LENGTH_SHORT).show();
                	Intent i = new Intent();
                	i.setClass(this, ConfirmationCommitSuccessActivity_Sqare.class);
                	startActivity(i);
                	finish();
                }
                break;

            default:
                break;
        }
    }
}
