/*
 * Base for the app's fragments: onCreateView builds the root view once through the subclass hooks
 * initView, initData and bindEvent, in that order, then keeps it so later calls return the same
 * view. It keeps the host activity cast to BaseActivity from onAttach, an HttpManager that reports
 * back to this fragment through onSuccess and onFailure, and at most one progress dialog at a
 * time. Page start and end are reported to MobclickAgent on resume and pause, and changeFragment
 * swaps the fragment shown in R.id.container_main.
 */
package com.dralevo.squaredance.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralevo.squaredance.BaseActivity;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.dialog.IDialog;
import com.dralevo.squaredance.net.HttpManager;
import com.dralevo.squaredance.net.OnRequestCallBack;
import com.dralevo.squaredance.util.Logger;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有Fragment的基类
 * 用于加载初始化View，初始化数据和绑定事件
 * abstract方法都是每个fragment要重写的方法，并且不会被其他fragment调用(重写修饰为protected)
 */

public abstract class BaseFragment extends Fragment implements OnRequestCallBack {

    // 自定义弹出框
    private Dialog progressDialog = null;

    /**
     * Taken from the runtime class, so each subclass is reported to analytics under its own simple
     * name, e.g. MessageFragment.
     */
    private final String mPageName = this.getClass().getSimpleName();
    public static final int CONNECTION_WIFI = 0;
    public static final int CONNECTION_MOBILE = 1;
    public static final int CONNECTION_NO_NET = 2;
    /**
     * Set in onAttach, so it is null before the fragment is attached.
     */
    protected BaseActivity activity;
    protected LayoutInflater inflater;
    /**
     * Once non-null, the init hooks have already run and onCreateView returns this view again.
     */
    protected View view;
    protected HttpManager httpManager;

    /**
     * 替换容器中的Fragment，并加入回退栈
     */
    protected void changeFragment(Fragment fragment, Bundle extras) {
        changeFragment(fragment, extras, true);
    }

    /**
     * 替换容器中的Fragment，isBack 为 true 时加入回退栈
     */
    protected void changeFragment(Fragment fragment, Bundle extras, boolean isBack) {
        // With null extras the target fragment keeps whatever arguments it already had.
        if (extras != null) {
            fragment.setArguments(extras);
        }
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        // A back-stack entry with no name, so pressing back undoes this replace and restores the
        // previous fragment.
        if (isBack) {
            fragmentTransaction.addToBackStack(null).replace(R.id.container_main, fragment)
                    .commit();
        } else {
            fragmentTransaction.replace(R.id.container_main, fragment)
                    .commit();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts must extend BaseActivity, or this cast throws ClassCastException.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and HttpManager are set before initView so the hooks can use them; the null
        // check means returning from the back stack reuses the view and its data without rerunning
        // the hooks.
        if (view == null) {
            this.inflater = inflater;
            httpManager = new HttpManager(this);
            view = initView();
            initData();
            bindEvent();
        }
        return view;
    }

    /**
     * 绑定事件
     */
    protected abstract void bindEvent();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化视图
     *
     * @return 布局view
     */
    protected abstract View initView();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view outlives this callback, so it is detached from its old container; a View that
        // still has a parent cannot be added to another one on the next onCreateView.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Any progress dialog is closed along with the view.
        dismissProgressDialog();
    }

    /**
     * Default callback only logs; subclasses override it and call super.
     */
    public void onFailure(int type, String msg) {
        Logger.d("onSuccess", "onFailure:" + msg);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);
        MobclickAgent.onPageStart(mPageName);
    }

    public void onSuccess(int type, String msg, Object obj) {
        Logger.d("onSuccess", "onSuccess:" + msg);
    }

    /**
     * find view
     * 从给定的 rootView 中寻找子View：(rootView.findViewById(id))
     *
     * @param layout 要查找的根View
     * @param id     子View的id
     * @return 找到的子View
     */

    protected <T> T $(View layout, int id) {
        // Unchecked cast: T is inferred from the assignment target, so a mismatched type fails
        // with ClassCastException at the caller.
        return (T) layout.findViewById(id);
    }

    public void showLogDebug(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public void showLogError(String tag, String msg) {
        Logger.e(tag, msg);
    }

    /**
     * 显示自定义等待Dialog
     *
     * @param msg 提示信息
     */
    public void showProgressDialog(String msg) {
        // While a dialog is showing this does nothing, so a second call does not change the shown
        // message.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = IDialog.getInstance().showProgressDialog(getActivity(), msg);
        }
    }

    /**
     * 显示自定义等待Dialog
     *
     * @param msg 提示信息
     */
    public void showProgressDialog(String msg, boolean cancelable) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = IDialog.getInstance().showProgressDialog(getActivity(), msg);
            // Cancelable is only applied to a newly created dialog, not to one already showing.
            progressDialog.setCancelable(cancelable);
        }
    }

    /**
     * 销毁自定义等待Dialog
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Cleared so the next show call creates a fresh dialog.
            progressDialog = null;
        }
    }

}
