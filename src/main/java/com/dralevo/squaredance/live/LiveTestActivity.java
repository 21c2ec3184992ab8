/*
 * Offers test entry points that open each live screen through LiveNavigator with empty or sample
 * arguments, and requests live authorization as soon as the screen's data is initialised.
 */
package com.dralevo.squaredance.live;

import android.view.View;

import com.dralevo.squaredance.ToolBarBaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.live.manager.LiveRoomManager;

/**
 * 直播测试界面
 */
public class LiveTestActivity extends ToolBarBaseActivity {

    public void toAnchorLive(View view) {
        // Each handler ignores its View argument and only forwards fixed test values.
        LiveNavigator.toAnchorLive(this, null,"测试",false,0);
    }

    public void toUserLive(View view) {
        LiveNavigator.toUserLive(this, null, null);
    }

    public void toUserPCLive(View view) {
        LiveNavigator.toUserPCLive(this);
    }

    public void toReleaseLive(View view) {
        LiveNavigator.toReleaseLive(this);
    }

    public void toFinishLive(View view) {
        LiveNavigator.startLiveFinish(this, "", 1, null, null, null, null, null, null,null,0);
    }

    public void toUserBack(View view) {
        LiveNavigator.toUserBack(this, null, null, null);
    }

    public void toUserBackPC(View view) {
        LiveNavigator.toUserBackPC(this);
    }

    public void toAuth(View view) {
        LiveRoomManager.getInstance().requestAppKey("YOUR_QUPAI_APP_KEY", "YOUR_QUPAI_APP_SECRET", UserPrefs.getInstance().getUserInfo().getUserId());
    }

    @Override
    protected void initView() {

        setContentView(R.layout.activity_live_test);

    }

    @Override
    protected void initData() {
        // Passing null is harmless because toAuth never reads its View.
        toAuth(null);
    }

    @Override
    protected void initListener() {


    }
}
