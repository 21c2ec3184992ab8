/*
 * Base activity that hooks each screen into analytics, push, Bugtags and activity-stack tracking
 * at the matching lifecycle points. In onCreate it creates an HttpManager, then runs the subclass
 * hooks initView, initData and initListener in that order. When the UserPrefs toggle is on,
 * onResume registers a ShakeDetector, and a shake opens a three-item feedback menu; the
 * bugTagsShowing flag stops a second shake from opening another menu. Touch dispatch drops an
 * ACTION_DOWN that arrives within 200 ms of the last accepted one, using a timestamp shared by
 * every activity.
 */
package com.dralevo.squaredance;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import cn.jpush.android.api.JPushInterface;

import com.bugtags.library.Bugtags;
import com.bugtags.library.BugtagsCallback;
import com.loovee.common.xmpp.core.XMPPConnection;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.bean.EventEntity;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.http.HttpManager;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.view.ShakeDetector;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements ResultCallback {

    /**
     * Time in milliseconds of the last ACTION_DOWN that isFastClick let through; it is static, so
     * a tap in one activity can block a tap in the next one within 200 ms.
     */
    private static long lastClickTime;
    public final String TAG = getClass().getSimpleName();
    /**
     * Created in onCreate before the init hooks run, so subclasses can use it from initView,
     * initData or initListener.
     */
    protected HttpManager presenter;
    /**
     * Page name sent to the analytics page start and end calls made in onCreate/onResume and
     * onPause/onDestroy.
     */
    private final String pageName = getClass().getSimpleName();
    private ShakeDetector shakeHelper;
    private Dialog progressDialog = null;
    protected boolean skipFastClickCheck;//为 true 时跳过连击过滤
    private Dialog bugTagsDialog;
    /**
     * True from the moment showBugTagsDialog builds the menu until a menu choice or the dismiss
     * listener clears it; the shake handler checks it so repeated shakes do not stack dialogs.
     */
    protected boolean bugTagsShowing = false;

    /**
     * Unchecked cast to whatever type the caller assigns; a mismatched view type fails with
     * ClassCastException at the call site, not here.
     */
    protected <T> T findView(int id) {
        return (T) findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onPageStart(pageName);
        Logger.d("当前actitity为:" + getClass().getSimpleName());
        // Paired with removeActivity in onDestroy.
        ActivityStack.getInstance().pushActivity(this);
        presenter = new HttpManager(this);
        // The three hooks run after presenter is set and always in this order, so code in
        // initListener can rely on views found in initView.
        initView();
        initData();
        initListener();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
        // Dismissing here keeps a still-visible progress dialog from outliving the activity's
        // window.
        dismissProgressDialog();
        MobclickAgent.onPageEnd(pageName);
        // Cancels pending requests on the shared queue that are tagged with this class's full
        // name.
        MyApplication.getRequestQueue().cancelAll(getClass().getName());
        onStopShakeListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);//友盟统计
        JPushInterface.onPause(this);
        Bugtags.onPause(this);
        // Unregistering here and registering again in onResume means only the foreground activity
        // reacts to shakes, and any open feedback menu is closed when the activity leaves the
        // foreground.
        onStopShakeListener();
        dismissBugTagsDialog();
    }

    /**
     * Does nothing if no detector was ever created; otherwise it unregisters the current one.
     */
    public void onStopShakeListener() {
        if (shakeHelper != null) {
            shakeHelper.unregister();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);

        //判断是否需要重连IM
        if (UserPrefs.getInstance().isLoginState() && MyApplication.getInstance().appInBackground) {
            XMPPConnection.reConnectionIm();
        }
        MyApplication.getInstance().appInBackground = false;

        Bugtags.onResume(this);
        if (UserPrefs.getInstance().isToggleButton()) {
            Logger.d(TAG, "摇一摇1=> " + UserPrefs.getInstance().isToggleButton());
            // Each resume builds a fresh ShakeDetector, and onPause has already unregistered the
            // previous one.
            initShakeHelper();
        } else {
            onStopShakeListener();
            dismissBugTagsDialog();
        }
        com.bumptech.glide.Glide.with((Context) this).resumeRequests();
    }

    /**
     * The listener opens the menu only when none is flagged as showing and the activity is not
     * finishing.
     */
    protected void initShakeHelper() {
        shakeHelper = new ShakeDetector(this);
        if (shakeHelper != null) {
            shakeHelper.setOnShakeListener(new ShakeDetector.OnShakeListener() {
                @Override
                public void onShake() {
                    if (!bugTagsShowing && !isFinishing()) {
                        showBugTagsDialog();
                        Logger.d(TAG, "打开了 2");
                    }
                }
            });
        }
    }


    protected void showBugTagsDialog() {
        Arrays.asList(getResources().getStringArray(R.array.select_type_login));
        // The toggle is checked again because it may have changed since the detector was
        // registered; when it is off, the detector is unregistered instead of showing the menu.
        if (UserPrefs.getInstance().isToggleButton()) {
            Logger.d(TAG, "摇一摇2=> " + UserPrefs.getInstance().isToggleButton());
            bugTagsShowing = true;
            // The click handler reads labels back by position, so this order decides what each row
            // does.
            final List<String> menuItems = new ArrayList<String>();
            menuItems.add("反馈问题");
            menuItems.add("关闭摇一摇反馈");
            menuItems.add("返回");
            bugTagsDialog = DialogFactory.getInstance().showListDialog(this,
                    getString(R.string.bug_tags_title), menuItems, new DialogClickListener() {

                        @Override
                        public void onClick(int position) {
                            String text = menuItems.get(position);
                            // Cases match on label text, so they must stay identical to the
                            // strings added to menuItems.
                            switch (text) {
                                case "反馈问题":
                                    // Opens the Bugtags report flow; the after-sending callback
                                    // only logs a trace.
                                    Bugtags.invoke();
                                    Bugtags.setAfterSendingCallback(new BugtagsCallback() {
                                                                        @Override
                                                                        public void a() {
                                                                            Logger.trace();

                                                                        }
                                                                    }
                                    );

                                    bugTagsShowing = false;
                                    dismissBugTagsDialog();
                                    break;
                                case "关闭摇一摇反馈":
                                    // Turns the toggle off persistently and posts a toggle_bugtag
                                    // event for subscribers. The detector stays registered until
                                    // the next pause, and the next shake reaches
                                    // showBugTagsDialog, which then stops it because the toggle is
                                    // off.
                                    UserPrefs.getInstance().setToggleButton(false);
                                    bugTagsShowing = false;
                                    EventBus.getDefault().post(new EventEntity("toggle_bugtag", ""));
                                    dismissBugTagsDialog();
                                    break;
                                case "返回":
                                    bugTagsShowing = false;
                                    dismissBugTagsDialog();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
            );
            bugTagsDialog.setCanceledOnTouchOutside(true);
        } else {
            onStopShakeListener();
            dismissBugTagsDialog();
        }
        if (bugTagsDialog != null) {
            // Clears bugTagsShowing when the dialog closes through an outside tap or the back key,
            // which bypass the menu cases; in the toggle-off branch bugTagsDialog may already be
            // null, so no listener is set.
            bugTagsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                        bugTagsShowing = false;
                    }
                }
            });
        }
    }

    /**
     * The field is nulled only when the dialog was showing; a dialog that already closed stays
     * referenced until the next showBugTagsDialog replaces it.
     */
    private void dismissBugTagsDialog() {
        if (bugTagsDialog != null && bugTagsDialog.isShowing()) {
            bugTagsDialog.dismiss();
            bugTagsDialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records whether the whole app went to the background; the next onResume reads it to
        // decide on an IM reconnect.
        MyApplication.getInstance().appInBackground = DeviceUtils.isAppInBackground(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void showLogDebug(String tag, String info) {
        Logger.d(tag, info);
    }

    public void showLogError(String tag, String info) {
        Logger.e(tag, info);
    }

    /**
     * The default result handler does nothing; subclasses override it to use responses.
     */
    @Override
    public void onSuccess(int what, String action, Object obj) {

    }

    @Override
    public void onFailure(int what, String res) {
        Logger.d("onSuccess", "onFailure:" + res);
    }

    public void showProgressDialog(String message) {
        // Creates a dialog only when none is showing, so repeated calls do not stack dialogs; the
        // message of a dialog that is already showing is not changed.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = DialogFactory.getInstance().showProgress(this, message);
        }
    }


    public void showProgressDialog(String message, boolean canfoucse) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = DialogFactory.getInstance().showProgress(this, message);
            // Cancelable is applied only to a newly created dialog and is ignored if one is
            // already showing.
            progressDialog.setCancelable(canfoucse);
        }
    }

    public void dismissProgressDialog() {
        if (null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The field is nulled even when the dialog was not showing, so the next
            // showProgressDialog creates a new dialog.
            progressDialog = null;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. Later events of the same gesture always pass through, and
        // skipFastClickCheck turns the check off.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!skipFastClickCheck) {
                if (isFastClick()) {
                    // Returning true consumes the tap, so neither Bugtags nor any view receives
                    // it.
                    return true;
                }
            }
        }
        // Every event that passes the filter is also handed to Bugtags before normal dispatch.
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);

    }

    /**
     * 判断是否连击事件
     */
    public synchronized static boolean isFastClick() {
        // Example: with the last accepted tap at 1000 ms, a tap at 1150 gives 150, which is within
        // 200, so it is rejected and lastClickTime stays 1000; a tap at 1250 gives 250 and is
        // accepted. A negative difference, as after a clock change, also counts as accepted and
        // resets the timestamp.
        long currTime = System.currentTimeMillis();
        if ((currTime - lastClickTime) >= 0
                && (currTime - lastClickTime) <= 200) {
            return true;
        }
        lastClickTime = currTime;
        return false;
    }

}
