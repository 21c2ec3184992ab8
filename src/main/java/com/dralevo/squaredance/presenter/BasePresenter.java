/*
 * Base for presenters: empty lifecycle hooks for subclasses to override, plus teardown in
 * onDestroy that unsubscribes every Rx subscription registered through addSubscription and cancels
 * queued requests tagged with the concrete class name.
 */
package com.dralevo.squaredance.presenter;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.contract.BaseView;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BasePresenter implements BaseView {
    private CompositeSubscription subscriptions = new CompositeSubscription();

    protected BasePresenter() {
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // clear unsubscribes everything added so far but leaves the composite usable, so
        // addSubscription still works if the presenter is started again.
        subscriptions.clear();
        // cancel pending requests tagged with this presenter's class name
        MyApplication.getRequestQueue().cancelAll(getClass().getName());
    }

    protected void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public boolean isEmpty(CharSequence s) {
        // The literal text "null" also counts as empty, but equals matches only when s is a
        // String, so a StringBuilder holding "null" counts as non-empty.
        if (s == null || s.length() == 0)
            return true;
        else if ("null".equals(s)) {
            return true;
        } else
            return false;
    }
}
