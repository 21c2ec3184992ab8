package com.dralevo.squaredance.contract;

public interface StatusContract {

    public interface StatusBaseView extends BaseView {

    }

    public interface StatusView extends MessageView {
        void showStatusMessage(int status, String msg);

        /**
         * Takes a boxed Boolean, so a null argument throws if the implementer unboxes it.
         */
        void setRefreshingState(Boolean refresh);

        void setEmptyState(Boolean b);

        void stopRefreshing();

        void notifyListChanged();
    }
}
