package com.dralevo.squaredance.coach;

import com.dralevo.squaredance.contract.BaseView;
import com.dralevo.squaredance.contract.MessageView;

/**
 * Contract for the coach search screen. It matches CoachContract without the city name and
 * hideLoading calls.
 */
public interface CoachSearchContract {
    interface CoachSearchViewContract extends MessageView {
        void setRefreshing(Boolean show);
        void setEmptyHintVisible(Boolean show);
        void showError(int errorState, String errorMessage);

        void completeRefresh();

        void setNearby(boolean nearby);
    }

    interface CoachSearchPresenterContract extends BaseView {
    }

}
