package com.dralevo.squaredance.contract;

/**
 * Lifecycle hooks a presenter implements; activities return one from onRecordStarted.
 */
public interface BaseView {

    void start();

    void loadData();

    void setUp();

    void update();

    void destroy();

}
