/*
 * Runs the splash screen: on start it registers the device if prefs say it is not registered, and
 * it starts a one-second countdown that leads to the guide or the main page. Registration and
 * countdown run independently. navigateNext is the only exit, and it ignores every call after the
 * first.
 */
package com.dralevo.squaredance.presenter;

import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.api.scheduling.SchedulerProvider;
import com.dralevo.squaredance.api3.UserApi;
import com.dralevo.squaredance.contract.TextContract;
import com.dralevo.squaredance.entity.BaseEntity;
import com.dralevo.squaredance.http.ResultCallback;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;

public class SplashScreenPresenter extends BasePresenter implements TextContract.TextBaseView, ResultCallback {
    private final TextContract.TextContentView view;
    private final UserApi model;
    private final UserPrefs prefs;
    private final SchedulerProvider schedulers;

    /**
     * navigated makes navigation happen once, since the interval keeps emitting and its error path
     * also navigates. countdownStarted stops a repeated onStart from starting a second interval.
     */
    private boolean navigated;
    private boolean countdownStarted;

    public SplashScreenPresenter(TextContract.TextContentView view, UserApi model, SchedulerProvider schedulers,
                                 UserPrefs prefs) {
        this.view = view;
        this.model = model;
        this.prefs = prefs;
        this.schedulers = schedulers;
    }

    @Override
    public void onStart() {
        super.onStart();
        fetchAppConfig();
        startCountdown();
    }

    public void navigateNext() {
        if (!navigated) {
            navigated = true;
            // Users who have not yet entered the guide see it first; everyone else goes to the
            // main page.
            if (!prefs.isEnterGuide()) {
                view.toGuidePage();
            } else {
                view.toMainPage();
            }
        }
    }

    private void fetchAppConfig() {
        // Requested on each start until a successful reply sets the flag in handleResult.
        // onFailure does nothing, so the next start tries again.
        if (!prefs.isRegisterDevice()) {
            model.registerDevice(this);
        }
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object obj) {
        handleResult(requestCode, msg, (BaseEntity) obj);
    }

    @Override
    public void onFailure(int requestCode, String msg) {

    }

    private void startCountdown() {
        if (!countdownStarted) {
            countdownStarted = true;
            runCountdown();
        }
    }

    // 保存设备号到本地
    public void handleResult(int requestCode, String msg, BaseEntity entity) {
        if (entity.isSuccess()) {
            prefs.setRegisterDevice(true);
        }
    }

    /**
     * 倒计时
     */
    private void runCountdown() {
        // Emits 0, 1, 2 and so on once per second on the computation scheduler, delivered on the
        // main thread. Tick 0, after about one second, shows "1s" (1 - 0). Tick 1, after about two
        // seconds, navigates, and later ticks hit the navigated guard.
        addSubscription(Observable.interval(1, TimeUnit.SECONDS, schedulers.computationScheduler()).
                observeOn(schedulers.mainScheduler())
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        navigateNext();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        onTick(aLong);
                    }

                    public void onTick(Long timer) {
                        if (timer < 1) {
                            view.showCountdown((1 - timer) + "s");
                        } else {
                            navigateNext();
                        }
                    }
                }));
    }
}
