package com.dralevo.squaredance.contract;

/**
 * Lifecycle hooks a presenter implements; activities return one from createPresenter.
 */
public interface BaseView {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

}
