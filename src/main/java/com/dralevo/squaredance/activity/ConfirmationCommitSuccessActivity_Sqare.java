/*
 * Follows the same flow as the other commit-success screen: on creation it queries the user's
 * application record, here with "1" as the type argument. A successful 3035 reply is saved into
 * UserPrefs, with the status going to setSquareStatus. apply_type and apply_version use the same
 * setters as the other screen, so whichever reply arrives last sets them.
 */
package com.dralevo.squaredance.activity;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.QureyCommitEntity;
import com.dralevo.squaredance.util.Logger;

/**
 * (提交成功)
 */

public class ConfirmationCommitSuccessActivity_Sqare extends ToolBarBaseActivity {
    @Override
    protected void initView() {
        setContentView(R.layout.confirmationcommitsuccess_activity);
        toolBar.setHeaderTitlesSimple("返回", "提交成功", null);
        initBackButton();
        //网络请求,查询申请
        ApiManager.getInstance().getSquareApi().queryCommit(this, UserPrefs.getInstance().getUserInfo().getUserId(), "1");
        Logger.d("xxx：调了=>查询申请认证gcw = rank/get_auth_apply");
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
        // Only response code 3035 is read, and a reply whose isSuccess is false leaves the stored
        // values as they were.
        switch (code) {
            case 3035:
                QureyCommitEntity quertCommit = (QureyCommitEntity) data;
                if (quertCommit.isSuccess()) {
                    QureyCommitEntity.quertCommit_data res_data = quertCommit.res_data;
                    //保存当前状态码
                    int status = res_data.status;
                    UserPrefs.getInstance().setSquareStatus(status);
                    //保存当前认证类型
                    String apply_type = res_data.apply_type;
                    UserPrefs.getInstance().setApplyType(apply_type);
                    //保存申请的认证类型
                    String apply_version = res_data.apply_version;
                    UserPrefs.getInstance().setApplyVersion(apply_version);
                    Logger.d("xxx：成功了=>查询申请认证gcw = rank/get_auth_apply" + "\n" + "status=>" + status + "\n" + "apply_type=>" + apply_type + "\n" + "apply_version=>" + apply_version);
                }
                break;
        }
    }
}
