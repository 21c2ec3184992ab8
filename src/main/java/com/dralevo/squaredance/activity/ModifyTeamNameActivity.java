/*
 * Lets the user rename a dance team: the field is filled from the group_name extra, and on submit
 * the trimmed name is checked for emptiness and emoji and then sent with groupId to
 * updateGroupInfo. On a successful reply, the new name is returned to the caller as the result and
 * the screen closes; otherwise the server's message or a network error is shown.
 */
package com.dralevo.squaredance.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.MapEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.LogUtils2;
import com.dralevo.squaredance.util.ToastUtils;

public class ModifyTeamNameActivity extends ToolBarBaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private Button submitButton;
    private String groupId;
    private String groupName;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_modify_team_name);
        toolBar.setHeaderTitlesSimple(getString(R.string.title_left), getString(R.string.title_modify_team_name), null);
        initBackButton();
        nameEdit = findView(R.id.et_group_name);
        submitButton = findView(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        groupId = getIntent().getStringExtra("group_id");
        groupName = getIntent().getStringExtra("group_name");
        // When a name is present, the cursor is placed after the filled-in text so editing starts
        // at the end.
        if (!TextUtils.isEmpty(groupName)) {
            nameEdit.setText(groupName);
            nameEdit.setSelection(groupName.length());
        }
    }

    @Override
    protected void initListener() {
        // The submit button is the only view with this listener, so onClick does not check the
        // view id.
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Trimmed, so a name of only spaces counts as empty. It is final so the callback can
        // return it.
        final String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShortToast(this, "请输入舞队名称");
        } else {
            if (DeviceUtils.containsEmoji(name)) {
                ToastUtils.showShortToast(this, "包含非法字符");
            } else {
                // Uses its own callback instead of this activity, so the reply is handled only
                // inside this block.
                ApiManager.getInstance().getGroupApi().updateGroupInfo(new ResultCallback() {
                    @Override
                    public void onFailure(int type, String result) {
                        ToastUtils.showShortToast(ModifyTeamNameActivity.this, "网络错误");
                    }

                    @Override
                    public void onSuccess(int type, String msg, Object result) {
                        MapEntity data = (MapEntity) result;
                        if (data.isSuccess()) {
                            ToastUtils.showShortToast(ModifyTeamNameActivity.this, "修改成功");
                            // RESULT_OK carries the trimmed name under group_name, so the caller
                            // can update its display without reloading.
                            setResult(Activity.RESULT_OK, new Intent().putExtra("group_name", name));
                            LogUtils2.logDebug(groupId, name);
                            finish();
                        } else {
                            ToastUtils.showShortToast(ModifyTeamNameActivity.this, data.msg);
                        }
                    }
                }, groupId, name, null, null);
            }
        }
    }

}
