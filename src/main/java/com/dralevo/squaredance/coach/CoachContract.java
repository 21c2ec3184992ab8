/*
 * Declares the view callbacks for the coach list screen (refresh spinner, empty hint, errors, city
 * name, nearby mode and loading) and an empty presenter interface.
 */
package com.dralevo.squaredance.coach;

import com.dralevo.squaredance.contract.BaseView;
import com.dralevo.squaredance.contract.MessageView;

public interface CoachContract {
    interface CoachViewContract extends MessageView {
        void setRefreshing(Boolean  show);
        void setEmptyHintVisible(Boolean  show);
        void showError(int errorState, String errorMessage);

        void setCityName(String cityName);

        void completeRefresh();

        void setNearby(boolean nearby);

        void hideLoading();
    }

    interface CoachPresenterContract extends BaseView {
    }

}
