/*
 * Shows a fixed confirmation screen and, as soon as its view is built, asks the server for the
 * current user's application record, passing "2" as the type argument. The reply comes back
 * through the base activity's onSuccess callback. A successful reply under response code 3035
 * copies status, apply_type and apply_version into the shared UserPrefs singleton, so other
 * screens can read them later.
 */
package com.dralevo.squaredance.activity;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.QureyCommitEntity;
import com.dralevo.squaredance.util.Logger;

/**
 * 提交成功
 */

public class ConfirmationCommitSuccessActivity extends ToolBarBaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.confirmationcommitsuccess_activity);
        toolBar.setHeaderTitlesSimple("返回", "提交成功", null);
        initBackButton();
        //网络请求,查询申请
        ApiManager.getInstance().getSquareApi().queryCommit(this, UserPrefs.getInstance().getUserInfo().getUserId(), "2");
        Logger.d("xxx：调了=>查询申请认证pw = rank/get_auth_apply");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        super.onSuccess(code, message, data);
        // Only code 3035 is handled; for any other code nothing is saved here beyond what the
        // superclass does.
        switch (code) {
            case 3035:
                QureyCommitEntity quertCommit = (QureyCommitEntity) data;
                if (quertCommit.isSuccess()) {
                    QureyCommitEntity.quertCommit_data res_data = quertCommit.res_data;
                    //保存当前状态码
                    int status = res_data.status;
                    // The status is stored with setStatus, whereas the square variant of this
                    // screen stores its status with setSquareStatus.
                    UserPrefs.getInstance().setStatus(status);
                    //保存当前认证类型
                    String apply_type = res_data.apply_type;
                    UserPrefs.getInstance().setApplyType(apply_type);
                    //保存申请的认证类型
                    String apply_version = res_data.apply_version;
                    UserPrefs.getInstance().setApplyVersion(apply_version);
                    Logger.d("xxx：成功了=>查询申请认证pw = rank/get_auth_apply" + "\n" + "status" + status + "\n" + "apply_type" + apply_type + "\n" + "apply_version" + apply_version);
                }
                break;
        }
    }

    @Override
    public void onFailure(int statusCode, String error_msg) {
        super.onFailure(statusCode, error_msg);
    }
}
