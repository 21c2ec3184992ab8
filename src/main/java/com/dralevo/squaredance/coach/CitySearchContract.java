package com.dralevo.squaredance.coach;

import com.dralevo.squaredance.bean.CityInfo;
import com.dralevo.squaredance.contract.BaseView;
import com.dralevo.squaredance.contract.MessageView;

import java.util.List;

/**
 * Contract between the city picker screen and CitySearchPresenter.
 */
public interface CitySearchContract {
    interface Presenter extends BaseView {

    }

    interface View2 extends MessageView {

        /**
         * Receives the chosen city's id and display name.
         */
        void showLocation(String cityId, String name);

        void showCities(List<CityInfo> cities);

        void clearList();

        void showIndexLetters(String[] indexLetters);

        void showEmptyMessage(int type, String message);

        /**
         * CitySearchPresenter passes type 4 with the no-content message.
         */
        void showStatus(int langState, String message);

        void showKeyword(String keyword);

        void setNoResults(boolean empty);

        void setLoading(boolean loading);

        void showToast(String msg);

        void setClearVisible(boolean visible);

        void setSearchMode(boolean enabled);

        void readIntentExtras();

        void setListVisible(boolean visible);

        void setEmptyView(boolean visible);

        void scrollToIndex(int indexPosition);

        /**
         * The presenter uses this variant, with the letter position plus one, when fewer than 5
         * active cities are listed.
         */
        void scrollToIndexTop(int indexPosition);

    }
}
