package com.dralevo.squaredance.contract;

import com.dralevo.squaredance.entity.CoachGroupListEntity;

import java.util.List;

public interface CoachContract {
    /**
     * The price is passed as a string, so formatting is left to the implementer.
     */
    public interface ClassItem {
        String getClassName();

        String getClassPic();

        String getClassPrice();

        String getClassUrl();
    }

    public interface CoachClassView extends BaseView {
        void enroll(String classId, String name, String telPhone);

        void loadDetail();

        void share();

        void callPhone();

        void navigate();

        void reload();

        String getClassId();
    }

    public interface CoachCityView extends MessageView {
        /**
         * cityId is an int here, while showCity and the list view take city codes as strings.
         */
        void showPage(int index, int pageSize, int cityId);

        void showCity(String cityId, String cityCode, String name);

        void setRefreshEnabled(boolean b);
    }

    /**
     * Each set...Visible method takes true to show and false to hide.
     */
    public interface CoachListView extends MessageView {

        void setSelectedTab(int index);

        void showClassInfo(ClassItem classItem);

        void setClassPresenter(CoachClassView presenter);

        void onCitySelected(String cityCode, String name);

        void showContactInfo(String name, String telPhone, String startTime);

        void showGroupList(List<CoachGroupListEntity.GroupListInfo> groupList);

        void scrollToGroup(int index);

        void setTimeType(String timeType);

        void showSelectedCity(String cityCode, String name);

        void setTimeFilterVisible(boolean isShow);

        void setJoinStatus(int status);

        void setAddress(String address);

        /**
         * Range bounds are strings and are passed on as given.
         */
        void showPriceRange(String min, String max);

        void setPriceFilterVisible(boolean isShow);

        void setClassName(String name);

        void showDistanceRange(String min, String max);

        void setClassFilterVisible(boolean isShow);

        void clearFilters();

        void setSortBy(String sortBy);

        void setSortVisible(boolean isShow);

        void setFilterText(String text);

        void setFilterVisible(boolean isShow);

        boolean isClassTypeSelected();

        void showCityPicker();

        void showCityName(String cityName);

        void setCityPickerVisible(boolean isShow);

        void hideCityPicker();

        void setLocationCity(String cityName);

        void setLocationVisible(boolean isShow);

        void setRanges(String ranges);

        void setRangesVisible(boolean isShow);

        void setRangeSort(String sortBy);

        void setRangeSortVisible(boolean isShow);

        void showRangesText(String ranges);

        void openClass(String classId);
    }
}
