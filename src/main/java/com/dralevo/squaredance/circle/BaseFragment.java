/*
 * Fragment base class that builds its view once and reuses it, creating an HttpManager that
 * reports back through the ResultCallback methods here. The first onCreateView stores the
 * inflater, creates the presenter, then calls createView, initData and initListener in that order.
 * Later calls return the same cached view. onDestroyView detaches that view, dismisses any loading
 * dialog and cancels queued requests tagged with this class's name. onResume and onPause report
 * page start and end to MobclickAgent under the simple class name.
 */
package com.dralevo.squaredance.circle;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.http.HttpManager;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.Logger;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements ResultCallback {
    public final String className = this.getClass().getSimpleName();
    protected View rootView;
    private Dialog loadingDialog = null;
    protected BaseActivity callback;
    /**
     * Passed to both onPageStart and onPageEnd, so each page start and end is reported under the
     * same name.
     */
    private final String pageName = this.getClass().getSimpleName();
    protected LayoutInflater inflater;
    protected HttpManager presenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity; any other Activity throws ClassCastException here.
        this.callback = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls skip this block, so the presenter is created and the three init hooks run
        // only for the first view, with inflater set before createView uses it.
        if (rootView == null) {
            this.inflater = inflater;
            presenter = new HttpManager(this);
            rootView = this.createView();
            this.initData();
            this.initListener();
        }
        return rootView;
    }


    protected abstract View createView();

    protected abstract void initData();

    protected abstract void initListener();

    @SuppressWarnings("unchecked")
    protected <T> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }


    @Override
    public void onFailure(int tag, String msg) {
        Logger.d("onSuccess", "onFailure:" + msg);
    }

    @Override
    public void onSuccess(int tag, String result, Object data) {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cached view still attached to its old parent would throw IllegalStateException when
        // the next onCreateView hands it back to a container.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        dismissLoadingDialog();
        // Requests only match when they were queued with this class's fully qualified name as
        // their tag.
        MyApplication.getRequestQueue().cancelAll(getClass().getName());
    }


    public void showLoadingDialog(String msg) {
        // Only one progress dialog is shown at a time; a call made while one is visible keeps the
        // existing dialog and ignores the new message.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogFactory.getInstance().showProgress(getActivity(), msg);
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }


    @Override
    public void onPause() {
        super.onPause(); // Always call the superclass method first
        // -------- 友盟数据统计 ---------
        MobclickAgent.onPause(callback);
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onResume() {
        super.onResume();// Always call the superclass method first
        // -------- 友盟数据统计 ---------
        MobclickAgent.onResume(callback);
        MobclickAgent.onPageStart(pageName);
    }

}
