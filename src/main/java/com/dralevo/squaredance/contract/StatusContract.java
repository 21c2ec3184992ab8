/*
 * StatusBaseView adds nothing to BaseView. StatusView extends MessageView with status text,
 * load-more, status-view visibility and start/stop loading calls.
 */
package com.dralevo.squaredance.contract;

public interface StatusContract {

    public interface StatusBaseView extends BaseView {

    }

    public interface StatusView extends MessageView {
        void showStatus(int status, String msg);

        void setLoadingMore(Boolean refresh);

        void setStatusViewVisible(Boolean b);

        void stopLoading();

        void startLoading();
    }
}
