/*
 * Lets a newly registered user pick a role. Tapping the common row clears the identity tip flag in
 * UserPrefs and opens MainActivity at tab index 0. Tapping the team row opens
 * CreateDanceTeamActivity, marked as reached from registration. The base activity's initView,
 * initData and initListener hooks set up the two rows, read the user_id extra and register this
 * activity as the click listener for both rows.
 */
package com.dralevo.squaredance.login_register;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.dralevo.squaredance.MainActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.activity.CreateDanceTeamActivity;
import com.dralevo.squaredance.api.UserPrefs;

public class ChooseRoleActivity extends ToolBarBaseActivity implements View.OnClickListener{
    private String userId;

    private LinearLayout commonRoleLayout;
    private LinearLayout teamRoleLayout;
    private Intent intent;

    @Override
    protected void initView() {
        setContentView(R.layout.choose_role_activity);
        toolBar.setHeaderTitlesSimple("返回", "选择角色", null);

        initBackButton();

        commonRoleLayout = (LinearLayout) findViewById(R.id.ll_common);
        teamRoleLayout = (LinearLayout) findViewById(R.id.ll_team);
    }

    @Override
    protected void initData() {
        userId = getIntent().getStringExtra("user_id");
    }

    @Override
    protected void initListener() {
        commonRoleLayout.setOnClickListener(this);
        teamRoleLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_common:
                // The tip flag is cleared only on the common path; the team path leaves it as it
                // was.
                UserPrefs.getInstance().setTipIdentity(false);
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("current_index", 0);
                // Neither branch finishes this activity, so pressing back on the next screen
                // returns here.
                startActivity(intent);
                break;
            case R.id.ll_team:
                intent = new Intent(this, CreateDanceTeamActivity.class);
                // The boolean extra under fromRegistKey tells the team screen that it was opened
                // from registration.
                intent.putExtra(CreateDanceTeamActivity.fromRegistKey,true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
