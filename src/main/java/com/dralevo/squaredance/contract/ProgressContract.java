package com.dralevo.squaredance.contract;

public interface ProgressContract {
    public interface ProgressBaseView extends BaseView {
    }

    public interface ProgressView2 extends MessageView {
        /**
         * Redeclares showMessage from MessageView with a renamed parameter; the contract is
         * unchanged.
         */
        @Override
        void showMessage(String data);

        void setErrorVisible(boolean error);

        void handleRequest(int requestCode);

        void dismissProgressDialog();

        void onCompleted();

        void onCancelled();

        void showProgressDialog(String message);

    }
}
