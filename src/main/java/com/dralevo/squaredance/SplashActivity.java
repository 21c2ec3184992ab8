/*
 * A passive view for SplashScreenPresenter, which is given this activity, a message service, the
 * default config and UserPrefs in createPresenter. The presenter calls back through the
 * TextContentView methods to load the splash image, show the countdown text, show or hide the
 * image and the loading dialog, and finally choose between toGuidePage and toMainPage. initData
 * and initListener are empty, so all timing and decisions come from the presenter.
 */
package com.dralevo.squaredance;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.DanceBaseActivity;
import com.dralevo.squaredance.api.ServiceFactory;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.contract.BaseView;
import com.dralevo.squaredance.contract.TextContract;
import com.dralevo.squaredance.login_register.GuideAcitivity;
import com.dralevo.squaredance.presenter.SplashScreenPresenter;
import com.dralevo.squaredance.util.ImageLoader;
import com.dralevo.squaredance.util.ToastUtils;

/**
 * Splash screen: counts down and registers the device (via SplashScreenPresenter); opens the guide on first launch, the home screen afterwards.
 */
public class SplashActivity extends DanceBaseActivity implements TextContract.TextContentView {

    private ImageView splashImage;
    private TextView countdownText;

    @Override
    protected BaseView createPresenter() {
        // The activity passes itself as the view, so every UI change below is triggered from the
        // presenter.
        return new SplashScreenPresenter(this, ServiceFactory.createMessageService(), ServiceFactory.getDefaultConfig(),
                UserPrefs.getInstance());
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_splash);
        splashImage = findView(R.id.iv_splash);
        countdownText = findView(R.id.tv_countdown);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void toGuidePage() {
        startActivity(new Intent(this, GuideAcitivity.class));
        // Finishing removes the splash from the back stack, so Back on the next screen does not
        // return here.
        finish();
    }

    @Override
    public void toMainPage() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void showCountdown(String text) {
        // Receives ready-made text; no formatting happens here.
        countdownText.setText(text);
    }

    @Override
    public void loadUrl(String url) {
        ImageLoader.load(this, url, splashImage);
    }

    @Override
    public void showContent() {
        splashImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideContent() {
        // GONE rather than INVISIBLE, so the image also gives up its layout space.
        splashImage.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    @Override
    public void showLoading(boolean isShow) {
        if (isShow) {
            showProgressDialog(null);
        } else {
            dismissProgressDialog();
        }
    }
}
