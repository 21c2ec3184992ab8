/*
 * Mirrors two UserPrefs flags into checkboxes and writes each change straight back to UserPrefs.
 * The password row and the logout button share one onClick. Logout asks for confirmation first,
 * then calls the server, and clears the local session through MyApplication only after the server
 * reports success. The activity registers with EventBus in initData and unregisters in onDestroy,
 * so onEventMainThread can resync the shake box when that preference is changed elsewhere.
 */
package com.dralevo.squaredance.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * Settings: shake-to-feedback switch, manual check-in switch, change login password, log out.
 */
public class AppSetActivity extends ToolBarBaseActivity implements View.OnClickListener {

    private CheckBox shakeCheck;
    private CheckBox signCheck;
    private TextView modifyPwdText;
    private Button logoutButton;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_app_set);
        toolBar.setHeaderTitlesSimple("返回", getString(R.string.setting), null);
        shakeCheck = findView(R.id.cb_shake);
        signCheck = findView(R.id.cb_sign);
        modifyPwdText = findView(R.id.tv_modify_pwd);
        logoutButton = findView(R.id.btn_logout);
    }

    @Override
    protected void initData() {
        // Read from UserPrefs each time the screen opens, so the boxes always start from the
        // stored values.
        shakeCheck.setChecked(UserPrefs.getInstance().isToggleButton());
        signCheck.setChecked(UserPrefs.getInstance().isToggleSign());
        // Paired with unregister in onDestroy; until then EventBus holds a reference to this
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initListener() {
        initBackButton();
        shakeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once; there is no separate save step.
                UserPrefs.getInstance().setToggleButton(isChecked);
            }
        });
        // With manual check-in on, the home screen no longer pops up the check-in dialog by itself
        signCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPrefs.getInstance().setToggleSign(isChecked);
            }
        });
        modifyPwdText.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_modify_pwd:
                // Passes type 1 as an extra; ModifyPwdSelectActivity reads it.
                startActivity(new Intent(this, ModifyPwdSelectActivity.class).putExtra("type", 1));
                break;
            case R.id.btn_logout:
                DialogFactory.getInstance().showTwoButtonDialog(this, null, getString(R.string.logout_confirm), "取消", "退出",
                        new DialogClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Only the positive ("退出") button logs out; the other button or
                                // dismissing the dialog does nothing.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    logout();
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    private void logout() {
        ApiManager.getInstance().getPrimaryProvider().logout(new ResultCallback() {
            @Override
            public void onFailure(int errorType, String errorMsg) {
                // Every failure shows the same network message, whatever errorType and errorMsg
                // hold.
                ToastUtils.showShortToast(AppSetActivity.this, R.string.network_unavailable);
            }

            @Override
            public void onSuccess(int code, String msg, Object data) {
                // The callback data is cast to BaseEntity, so the provider must deliver that type
                // here.
                BaseEntity entity = (BaseEntity) data;
                if (entity.isSuccess()) {
                    // Local logout runs only after the server accepts, so a rejected or failed
                    // request leaves the user signed in locally.
                    MyApplication.getInstance().logout();
                    // Back to the home screen (logged out)
                    startActivity(new Intent(AppSetActivity.this, MainActivity.class).putExtra("current_index", 0));
                    finish();
                } else {
                    // A server rejection shows the server's own message.
                    ToastUtils.showShortToast(AppSetActivity.this, entity.msg);
                }
            }
        });
    }

    /**
     * Syncs the switch after feedback is turned off from the shake menu
     */
    public void onEventMainThread(EventEntity event) {
        // Other event keys are ignored. setChecked fires the listener from initListener, which
        // writes the same value back to UserPrefs, so the write is harmless.
        if ("toggle_bugtag".equals(event.key)) {
            shakeCheck.setChecked(UserPrefs.getInstance().isToggleButton());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event is delivered to a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
