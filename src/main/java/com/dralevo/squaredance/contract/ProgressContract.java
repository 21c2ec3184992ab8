/*
 * ProgressBaseView only inherits BaseView's lifecycle hooks. ProgressView2 redeclares showMessage
 * and adds login-button, toast, progress-dialog and page-navigation calls.
 */
package com.dralevo.squaredance.contract;

public interface ProgressContract {
    public interface ProgressBaseView extends BaseView {
    }

    public interface ProgressView2 extends MessageView {
        @Override
        void showMessage(String data);

        void setLoginClickable(boolean clickable);

        void showToast(int resId);

        void dismissProgressDialog();

        void toHomePage();

        void toAddressSettingPage();

        void showProgressDialog(String message);

    }
}
