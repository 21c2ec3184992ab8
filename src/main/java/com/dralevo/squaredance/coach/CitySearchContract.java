/*
 * Defines the two sides of the city picker. Presenter adds nothing to BaseView, and View2 lists
 * the callbacks CitySearchPresenter uses to drive the screen: returning a chosen city, showing the
 * city list, index letters and search results, the empty and loading states, and scrolling to an
 * index position.
 */
package com.dralevo.squaredance.coach;

import com.dralevo.squaredance.bean.CityInfo;
import com.dralevo.squaredance.contract.BaseView;
import com.dralevo.squaredance.contract.MessageView;

import java.util.List;

public interface CitySearchContract {
    interface Presenter extends BaseView {

    }

    interface View2 extends MessageView {

        void returnSelectedCity(String cityId, String name);

        void showCities(List<CityInfo> cities);

        void refreshSearchList();

        void showIndexLetters(String[] indexLetters);

        /**
         * type picks the style of the message; CitySearchPresenter passes 4 with its empty-data
         * messages.
         */
        void showEmptyMessage(int type, String message);

        void showStatus(int type, String message);

        void showIndexHint(String letter);

        void setNoResults(boolean empty);

        void setLoading(boolean loading);

        void showToast(String msg);

        void setIndexHintVisible(boolean visible);

        void setSearchMode(boolean enabled);

        void resetSearchHint();

        void setIndexBarVisible(boolean visible);

        void setEmptyView(boolean visible);

        void scrollToIndex(int indexPosition);

        void scrollToIndexTop(int indexPosition);

    }
}
