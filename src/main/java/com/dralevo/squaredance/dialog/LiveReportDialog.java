/*
 * A bottom sheet listing report reasons that are fetched from the API on the first show and
 * displayed in a non-scrolling list whose height is capped at two-thirds of the screen height. The
 * window layout is reapplied on every show() to match the activity's current orientation. Once a
 * non-empty list arrives, the adapter is kept and later shows skip the request.
 */
package com.dralevo.squaredance.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.adapter.ReportAdapter;
import com.dralevo.squaredance.api2.ApiManager;
import com.dralevo.squaredance.entity.ReportListEntity;
import com.dralevo.squaredance.http.ResultCallback;
import com.dralevo.squaredance.util.DeviceUtils;
import com.dralevo.squaredance.util.Logger;
import com.dralevo.squaredance.util.ToastUtils;
import com.dralevo.view.MyNotScrollListView;

import java.util.List;

public class LiveReportDialog extends Dialog {
    private MyNotScrollListView listView;
    private View contentView;
    private ReportAdapter reportAdapter;
    private int maxHeight;
    /**
     * The constructor casts the context to Activity, so the dialog must be built with an Activity;
     * it is used to read the orientation and the screen size.
     */
    private Activity activity;

    public LiveReportDialog(Context context) {
        this(context, R.style.customProgressDialog);
    }

    public LiveReportDialog(Context context, int theme) {
        super(context, theme);
        this.activity = (Activity) context;
        initDialog();

    }

    private void initDialog() {
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        contentView = getLayoutInflater().inflate(R.layout.dialog_live_report, null);
        this.setContentView(contentView);
        bindViews();
        setPortraitLayout();
    }

    /**
     * Full-width docking is replaced by a width equal to what DeviceUtils reports as the screen
     * height for the activity; everything else matches the portrait layout.
     */
    private void setLandscapeLayout() {
        Window win = LiveReportDialog.this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = DeviceUtils.getScreenHeight(activity);
        win.setAttributes(params);
        win.getAttributes().gravity = Gravity.BOTTOM;
        win.setWindowAnimations(R.style.bottom_anim_style);
        // Two-thirds of the screen height, truncated, e.g. 1920 px gives a maximum of 1280 px.
        maxHeight = (int) (1f * DeviceUtils.getScreenHeight(MyApplication.getInstance()) * 2 / 3);
        listView.setMaxHeight(maxHeight);
    }

    /**
     * Also run from initDialog, so the list has a height cap before the first show.
     */
    private void setPortraitLayout() {
        Window win = LiveReportDialog.this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        win.getAttributes().gravity = Gravity.BOTTOM;
        win.setWindowAnimations(R.style.bottom_anim_style);
        maxHeight = (int) (1f * DeviceUtils.getScreenHeight(MyApplication.getInstance()) * 2 / 3);
        listView.setMaxHeight(maxHeight);
    }


    private void bindViews() {
        listView = (MyNotScrollListView) findViewById(R.id.listView);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveReportDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The orientation is read on each show, so a dialog reused across a rotation picks up the
        // right width.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitLayout();
        } else {
            setLandscapeLayout();
        }
        // The adapter stays null if the request fails or returns an empty list, so the next show()
        // tries again.
        if (reportAdapter == null) {
            ApiManager.getInstance().getKApi().getReportList(new ResultCallback() {

                @Override
                public void onFailure(int requestCode, String errMsg) {
                    ToastUtils.showShortToast(getContext(), getContext().getString(R.string.net_error));
                }

                @Override
                public void onSuccess(int requestCode, String requestUrl, Object object) {
                    ReportListEntity reportListEntity = (ReportListEntity) object;
                    Logger.d("LiveReportDialog", "reportListEntity = " + reportListEntity);

                    if (reportListEntity.isSuccess()) {
                        ReportListEntity.ReportListData res_data = reportListEntity.res_data;
                        Logger.d("LiveReportDialog", "res_data = " + res_data);
                        Logger.d("LiveReportDialog", "res_data.list = " + (res_data.list == null ? 0 : res_data.list.size()));
                        if (res_data.list != null && res_data.list.size() > 0) {
                            List<ReportListEntity.ReportListItem> reasons = res_data.list;
                            Logger.d("LiveReportDialog", "res_data.list = " + res_data.list);
                            reportAdapter = new ReportAdapter(reasons);
                            listView.setAdapter(reportAdapter);
                        }
                    } else {
                        ToastUtils.showShortToast(getContext(), reportListEntity.msg);
                    }
                }
            });
        }
    }
}
