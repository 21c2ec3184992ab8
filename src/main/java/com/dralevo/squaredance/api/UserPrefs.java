/*
 * Keeps app-wide flags, login data and the chosen region in one private preference file, and the
 * signed-in user's profile in a second one, with each stored value mirrored in a field. A lazily
 * created singleton loads its cached fields from disk once, in its constructor. After that, most
 * setters update the field first and then write the same key through a single shared editor with
 * apply. Most getters return only the field, but a few read the file directly, some under keys
 * built from the current user id. The nested profile store is reached through getUserInfo, and
 * logout wipes it except for the phone number.
 */
package com.dralevo.squaredance.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dralevo.squaredance.MyApplication;

/**
 * 用户信息保存到sp中.
 */
public class UserPrefs {

    /**
     * Set by the constructor to the application object. Because it is static, the static nested
     * store can reach it to open its own file, so a UserPrefs must already exist before any
     * UserInfoStore is built.
     */
    private static Context appContext;

    /**
     * One editor is taken from the file at construction and reused by every setter of the outer
     * class. Each apply publishes whatever that editor has pending, so a put with no apply of its
     * own would be written out by the next setter's apply.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Runs once, through getSharedInstance. If MyApplication.getInstance() returned null, the
     * getSharedPreferences call would throw NullPointerException, so the singleton can only be
     * requested once that object exists.
     */
    private UserPrefs() {
        appContext = MyApplication.getInstance();
        preferences = appContext.getSharedPreferences("commondata", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Loading comes last because loadPreferences reads through preferences and so needs it
        // assigned first.
        loadPreferences();
    }

    /**
     * Null until the first call to getSharedInstance and never reset afterwards, so one object and
     * one editor serve the whole process.
     */
    private static UserPrefs instance = null;

    /**
     * 保存是否引导的标志
     */
    private boolean guide1;
    private boolean guide2;
    private boolean guide3;

    private boolean guide4;
    private boolean guide5;
    private boolean guide6;

    private boolean isClickHomeMore;

    private boolean isClickNew;

    private boolean isClickZbPopup;
    private boolean isClickRechargePopup;

    private boolean isClickZbToast;

    private boolean isReceive;

    private boolean isCloseRegTask;

    private boolean isClickLiveLandTip;


    /**
     * Stored as an int under closeSize, read back with a default of 0, and set to 0 again by
     * logout.
     */
    private int closeSize;

    /**
     * Alias of getSharedInstance; both return the same object.
     */
    public static UserPrefs getInstance() {
        return getSharedInstance();
    }

    /**
     * Double-checked creation: the unsynchronized null test skips locking once the instance
     * exists. The second test inside the lock stops two threads that both saw null from each
     * building an instance and loading the file twice.
     */
    public static UserPrefs getSharedInstance() {
        if (instance == null) {
            synchronized (UserPrefs.class) {
                if (instance == null) {
                    instance = new UserPrefs();
                }
            }
        }
        return instance;
    }

    // 请求地址
    private String splashUrl;
    // 重定向地址
    private String splashRedirectUrl;
    // 保持时间
    private int splashKeepTime;
    private int animTag;

    private String applyVersion;
    private String applyType;
    private int squareStatus;

    private int status;
    private boolean hasLogin;
    private boolean isEnterGuide;
    private boolean isShowTelPopup;

    /**
     * Null when no token is stored. Logout sets it back to null, which also removes the key from
     * the file.
     */
    private String token;
    private boolean isLoginState;

    // 首次登陆
    private boolean isFirstLogin;

    private String prompt_content;
    private String sign_time;

    //绑定手机号
    private boolean isBindPhone;

    private String openId;
    private String unionId;

    private boolean isClickLive;

    private boolean isRegisterDevice;


    private boolean isToggleButton;

    private boolean showDialog;
    private boolean showDialogUploadVideo;

    public boolean isClickLiveLandTip() {
        return isClickLiveLandTip;
    }

    /**
     * 点击直播Tip
     *
     * @param clickLiveLandTip
     */
    public void setClickLiveLandTip(boolean clickLiveLandTip) {
        isClickLiveLandTip = clickLiveLandTip;
        // Persisted under isClickLiveLandTip, the same key loadPreferences reads with a default of
        // false.
        editor.putBoolean("isClickLiveLandTip", isClickLiveLandTip).apply();
    }


    /**
     * 保存字符串到sharedpreferences
     */
    public void putString(String key, String value) {
        // Generic write into the commondata file under a key chosen by the caller. No cached field
        // is updated, so writing one of this class's own keys here leaves the matching field
        // unchanged until the object is built again.
        editor.putString(key, value).apply();
    }


    public String getString(String key) {
        // Reads straight from the file. Returns an empty string when the key is absent or was
        // removed by writing null, so callers cannot tell a missing value from an empty one.
        return preferences.getString(key, "");
    }

    private String billId;
    private String wechatAppId;

    public String getWechatAppId() {
        return wechatAppId;
    }

    public void setWechatAppId(String wechatAppId) {
        this.wechatAppId = wechatAppId;
        editor.putString("wechat_app_id", wechatAppId).apply();
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
        editor.putString("bill_id", billId).apply();
    }


    //选择的省
    private String selectedProvince;
    //选择的城市
    private String selectedCity;
    //选择的地区
    private String selectedDistrict;

    //选择的省id
    private String selectedProvinceId;
    //选择的市id
    private String selectedCityId;
    //选择的地区id
    private String selectedDistrictId;


    /**
     * The names and ids of the province, city and district are six independent values. Setting one
     * leaves the other five as they were, so the six only agree if callers update them together.
     */
    public String getSelectedProvinceId() {
        return selectedProvinceId;
    }

    /**
     * 设置选择的省的id
     *
     * @param selectedProvinceId
     */
    public void setSelectedProvinceId(String selectedProvinceId) {
        this.selectedProvinceId = selectedProvinceId;
        // Key selectProvince_id; the matching name is stored under the same key without the _id
        // suffix.
        editor.putString("selectProvince_id", selectedProvinceId).apply();
    }

    public String getSelectedCityId() {
        return selectedCityId;
    }

    /**
     * 设置选择的市id
     *
     * @param selectedCityId
     */
    public void setSelectedCityId(String selectedCityId) {
        this.selectedCityId = selectedCityId;
        editor.putString("selectCity_id", selectedCityId).apply();
    }

    public String getSelectedDistrictId() {
        return selectedDistrictId;
    }

    /**
     * 设置选择的地区id
     *
     * @param selectedDistrictId
     */
    public void setSelectedDistrictId(String selectedDistrictId) {
        this.selectedDistrictId = selectedDistrictId;
        editor.putString("selectDistrict_id", selectedDistrictId).apply();
    }


    public String getSelectedDistrict() {
        return selectedDistrict;
    }

    /**
     * 设置选择的地区
     *
     * @param selectedDistrict
     */
    public void setSelectedDistrict(String selectedDistrict) {
        this.selectedDistrict = selectedDistrict;
        editor.putString("selectDistrict", selectedDistrict).apply();
    }


    public String getSelectedCity() {
        return selectedCity;
    }

    /**
     * 设置选择的城市
     *
     * @param selectedCity
     */
    public void setSelectedCity(String selectedCity) {
        this.selectedCity = selectedCity;
        editor.putString("selectCity", selectedCity).apply();
    }

    public String getSelectedProvince() {
        return selectedProvince;
    }

    /**
     * 设置选择的省
     *
     * @param selectedProvince
     */
    public void setSelectedProvince(String selectedProvince) {
        this.selectedProvince = selectedProvince;
        editor.putString("selectProvince", selectedProvince).apply();
    }


    private String noAuthId;
    private String authId;
    private String jinjiAuthId;
    private String squareNoAuthId;
    private String iconUrlSfz2;
    private String iconUrlSfz1;

    public String getNoAuthId() {
        return noAuthId;
    }

    public void setNoAuthId(String noAuthId) {
        this.noAuthId = noAuthId;
        editor.putString("no_auth_id", noAuthId).apply();
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
        editor.putString("auth_id", authId).apply();
    }

    public String getJinjiAuthId() {
        return jinjiAuthId;
    }

    public void setJinjiAuthId(String jinjiAuthId) {
        this.jinjiAuthId = jinjiAuthId;
        editor.putString("jinji_auth_id", jinjiAuthId).apply();
    }

    public String getSquareNoAuthId() {
        return squareNoAuthId;
    }

    public void setSquareNoAuthId(String squareNoAuthId) {
        this.squareNoAuthId = squareNoAuthId;
        // The key is spelled sqare_no_auth_id both here and in loadPreferences. Both places must
        // change together, or the stored value is no longer read back.
        editor.putString("sqare_no_auth_id", squareNoAuthId).apply();
    }

    public String getIconUrlSfz2() {
        return iconUrlSfz2;
    }

    public void setIconUrlSfz2(String iconUrlSfz2) {
        this.iconUrlSfz2 = iconUrlSfz2;
        editor.putString("icon_url_SFZ2", iconUrlSfz2).apply();
    }

    public String getIconUrlSfz1() {
        return iconUrlSfz1;
    }

    public void setIconUrlSfz1(String iconUrlSfz1) {
        this.iconUrlSfz1 = iconUrlSfz1;
        editor.putString("icon_url_SFZ1", iconUrlSfz1).apply();
    }

    /**
     * Its backing field is declared further down and stored under sqare_auth_id, the key
     * loadPreferences reads.
     */
    public String getSquareAuthId() {
        return squareAuthId;
    }

    public void setSquareAuthId(String squareAuthId) {
        this.squareAuthId = squareAuthId;
        editor.putString("sqare_auth_id", squareAuthId).apply();
    }

    private String squareAuthId;


    public void setApplyVersion(String applyVersion) {
        this.applyVersion = applyVersion;
        editor.putString("apply_version", applyVersion).apply();
    }

    /**
     * Writes squareStatus under status_sqare, a key separate from the status key that setStatus
     * uses.
     */
    public void setSquareStatus(int status) {
        this.squareStatus = status;
        editor.putInt("status_sqare", status).apply();
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
        editor.putString("apply_type", applyType).apply();
    }


    public void setStatus(int status) {
        this.status = status;
        editor.putInt("status", status).apply();
    }

    public void setHasLogin(boolean hasLogin) {
        this.hasLogin = hasLogin;
        editor.putBoolean("hasLogin", hasLogin).apply();
    }

    /**
     * Not cached: reads the file on every call and returns 0 until a height has been saved.
     */
    public int getBottomKeyBoardHeight() {
        return preferences.getInt("bottomKeyBoardH", 0);
    }

    public void setBottomKeyBoardHeight(int bottomKeyBoardH) {
        editor.putInt("bottomKeyBoardH", bottomKeyBoardH).apply();
    }

    /**
     * The key is quiteGroupId followed by the current user id, so each account keeps its own
     * value; for user id 42 the key is quiteGroupId42. Returns null when nothing is stored for
     * that user. After logout's clear the id is empty, so the key is just quiteGroupId.
     */
    public String getQuiteGroupId() {
        return preferences.getString("quiteGroupId" + getUserInfo().getUserId(), null);
    }

    /**
     * @param quiteGroupId
     */
    public void setQuiteGroupId(String quiteGroupId) {
        // The key is built from the user id at call time. If the id changes later, getQuiteGroupId
        // looks under a different key and will not find this value.
        editor.putString("quiteGroupId" + getUserInfo().getUserId(), quiteGroupId).apply();
    }


    private boolean tipIdentity;

    public void setTipIdentity(boolean tipIdentity) {
        this.tipIdentity = tipIdentity;
        editor.putBoolean("tipIdentity", tipIdentity).apply();
    }

    /**
     * 退出清除用户信息
     */

    public void logout() {
        // Resets the login-related values in commondata first, then clears the nested store, then
        // the circle cache and the user configuration. The selected region, auth ids, open and
        // union ids, guide flags and per-user keys in commondata are left in place.
        setToken(null);
        setLoginState(false);
        setTipIdentity(false);
        setCloseSize(0);
        setCloseRegTask(false);
        setReceive(false);
        // Null strings remove prompt_content and sign_time from the file. A later load therefore
        // falls back to the field's value, which is null at construction.
        setPromptContent(null);
        setSignTime(null);

        // Empties the whole UserInfo file but writes the phone number back; see clear.
        getUserInfo().clear();

        DanceCircleCache.getInstance().saveCircles(null);

        UserConfig.getInstance().clearUser();

    }

    public String getToken() {
        return token;
    }

    /**
     * Passing null removes the token key, as SharedPreferences does for any null string value, and
     * loadPreferences then falls back to null as well.
     */
    public void setToken(String token) {
        this.token = token;
        editor.putString("token", token).apply();
    }


    public boolean isEnterGuide() {
        return isEnterGuide;
    }

    public void setEnterGuide(boolean isEnterGuide) {
        this.isEnterGuide = isEnterGuide;
        editor.putBoolean("enterGuide", isEnterGuide).apply();
    }

    /**
     * Loaded once from the key isShowTelPopu with a default of false. Nothing in this class
     * changes it afterwards.
     */
    public boolean isShowTelPopup() {
        return isShowTelPopup;
    }


    public boolean isToggleButton() {
        return isToggleButton;
    }

    public void setToggleButton(boolean isToggleButton) {
        this.isToggleButton = isToggleButton;
        editor.putBoolean("isToggleButton", isToggleButton).apply();
    }

    /**
     * Reads the file directly under the user id followed by isMyDiamond, for example
     * 42isMyDiamond, and returns false when the key is absent. Here the id is a prefix, whereas in
     * the quiteGroupId key it is a suffix.
     */
    public boolean isMyDiamond() {
        return preferences.getBoolean(getUserInfo().getUserId() + "isMyDiamond", false);
    }


    public boolean isMyAccount() {
        return preferences.getBoolean(getUserInfo().getUserId() + "isMyAccount", false);
    }

    /**
     * Writes only to the file, under a key built from the current user id; isMyAccount reads that
     * same key on every call, so no field is involved.
     */
    public void setMyAccount(boolean isMyAccount) {
        editor.putBoolean(getUserInfo().getUserId() + "isMyAccount", isMyAccount).apply();
    }

    public boolean isMyOrder() {
        return preferences.getBoolean(getUserInfo().getUserId() + "isMyOrder", false);
    }

    public void setMyOrder(boolean isMyOrder) {
        editor.putBoolean(getUserInfo().getUserId() + "isMyOrder", isMyOrder).apply();
    }

    public boolean isToggleSign() {
        return preferences.getBoolean(getUserInfo().getUserId() + "isToggleSign", false);
    }

    public void setToggleSign(boolean isToggleSign) {
        editor.putBoolean(getUserInfo().getUserId() + "isToggleSign", isToggleSign).apply();
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public void setShowDialog(boolean isShowDialog) {
        this.showDialog = isShowDialog;
        editor.putBoolean("isShowDialog", isShowDialog).apply();
    }

    public boolean isShowDialogUploadVideo() {
        return showDialogUploadVideo;
    }

    public void setShowDialogUploadVideo(boolean isShowDialogUploadVideo) {
        this.showDialogUploadVideo = isShowDialogUploadVideo;
        editor.putBoolean("isShowDialogUploadVideo", isShowDialogUploadVideo).apply();
    }

    /**
     * 登录状态
     */
    public boolean isLoginState() {
        return isLoginState;
    }

    /**
     * Stored as loginState; logout sets it to false at the same time as it removes the token.
     */
    public void setLoginState(boolean loginState) {
        this.isLoginState = loginState;
        editor.putBoolean("loginState", loginState).apply();
    }

    /**
     * 是否首次登陆
     */
    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setFirstLogin(boolean isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
        editor.putBoolean("firstLogin", isFirstLogin).apply();
    }

    //是否绑定手机号
    public void setBindPhone(boolean bindPhone) {
        this.isBindPhone = bindPhone;
        editor.putBoolean("isBindPhone", bindPhone).apply();
    }

    /**
     * 获取openId
     *
     * @return
     */
    public String getOpenId() {
        return openId;
    }

    /**
     * 保存openId
     *
     * @param openId
     */

    public void setOpenId(String openId) {
        // Stored under open_id. Logout does not reset this key or unionid.
        this.openId = openId;
        editor.putString("open_id", openId).apply();
    }

    /**
     * @return unionid
     */
    public String getUnionId() {
        return unionId;
    }

    /**
     * 保存unionId
     *
     * @param unionId
     */
    public void setUnionId(String unionId) {
        this.unionId = unionId;
        editor.putString("unionid", unionId).apply();
    }

    /**
     * Puts and applies in two statements on the shared editor, with the same effect as the chained
     * form. In loadPreferences this flag defaults to true, unlike the other guide flags.
     */
    public void setGuide2(boolean isGuide2) {
        this.guide2 = isGuide2;
        editor.putBoolean("isGuide2", isGuide2);
        editor.apply();
    }

    public boolean isGuide5() {
        return guide5;
    }

    public void setGuide5(boolean isGuide5) {
        this.guide5 = isGuide5;
        editor.putBoolean("isGuide5", isGuide5);
        editor.apply();
    }

    public boolean isGuide6() {
        return guide6;
    }

    public void setGuide6(boolean isGuide6) {
        this.guide6 = isGuide6;
        editor.putBoolean("isGuide6", isGuide6);
        editor.apply();
    }

    public boolean isClickHomeMore() {
        return isClickHomeMore;
    }

    public void setClickHomeMore(boolean isClickHomeMore) {
        this.isClickHomeMore = isClickHomeMore;
        editor.putBoolean("isClickHomeMore", isClickHomeMore);
        editor.apply();
    }

    public boolean isClickNew() {
        return isClickNew;
    }

    public void setClickNew(boolean isClickNew) {
        this.isClickNew = isClickNew;
        editor.putBoolean("isClickNew", isClickNew);
        editor.apply();
    }

    public boolean isClickRechargePopup() {
        return isClickRechargePopup;
    }

    public void setClickRechargePopup(boolean isClickRechargePopup) {
        this.isClickRechargePopup = isClickRechargePopup;
        // The key is isClickRechargePopu, matching the loader; the spelling must stay identical in
        // both places.
        editor.putBoolean("isClickRechargePopu", isClickRechargePopup);
        editor.apply();
    }

    public boolean isClickZbPopup() {
        return isClickZbPopup;
    }

    public void setClickZbPopup(boolean isClickZbPopup) {
        this.isClickZbPopup = isClickZbPopup;
        // The key isClickZBPoPu, with this exact capitalisation, is what loadPreferences reads
        // back.
        editor.putBoolean("isClickZBPoPu", isClickZbPopup);
        editor.apply();
    }

    public boolean isReceive() {
        return isReceive;
    }

    public void setReceive(boolean isReceive) {
        this.isReceive = isReceive;
        editor.putBoolean("isReceive", isReceive);
        editor.apply();
    }

    public int getCloseSize() {
        return closeSize;
    }

    public void setCloseSize(int closeSize) {
        this.closeSize = closeSize;
        editor.putInt("closeSize", closeSize);
        editor.apply();
    }

    public boolean isCloseRegTask() {
        return isCloseRegTask;
    }

    public void setCloseRegTask(boolean isCloserReg) {
        this.isCloseRegTask = isCloserReg;
        editor.putBoolean("isCloseRegTask", isCloserReg);
        editor.apply();
    }

    public String getPromptContent() {
        return prompt_content;
    }

    public void setPromptContent(String prompt_content) {
        this.prompt_content = prompt_content;
        editor.putString("prompt_content", prompt_content).apply();
    }

    public String getSignTime() {
        return sign_time;
    }

    public void setSignTime(String sign_time) {
        this.sign_time = sign_time;
        editor.putString("sign_time", sign_time).apply();
    }


    public boolean isClickLive() {
        return isClickLive;
    }

    public void setClickLive(boolean isClickLive) {
        this.isClickLive = isClickLive;
        editor.putBoolean("clickLive", isClickLive).apply();
    }


    public boolean isRegisterDevice() {
        return isRegisterDevice;
    }

    public void setRegisterDevice(boolean isRegisterDevice) {
        this.isRegisterDevice = isRegisterDevice;
        editor.putBoolean("isRegisterDevice", isRegisterDevice).apply();
    }



    /**
     * Called once from the constructor. Each cached field is set from the file, using the given
     * default when the key is absent. Where the default is the field itself, that field is still
     * null at this point, so the fallback is null. Keys here must match the setters' keys
     * character for character.
     */
    private void loadPreferences() {
        guide1 = preferences.getBoolean("isGuide1", false);
        // The only guide flag that defaults to true when nothing is stored.
        guide2 = preferences.getBoolean("isGuide2", true);
        guide3 = preferences.getBoolean("isGuide3", false);
        guide4 = preferences.getBoolean("isGuide4", false);
        guide5 = preferences.getBoolean("isGuide5", false);
        guide6 = preferences.getBoolean("isGuide6", false);

        isClickHomeMore = preferences.getBoolean("isClickHomeMore", false);
        isClickNew = preferences.getBoolean("isClickNew", false);
        isClickZbPopup = preferences.getBoolean("isClickZBPoPu", false);
        isClickRechargePopup = preferences.getBoolean("isClickRechargePopu", false);
        isClickZbToast = preferences.getBoolean("isClickZBToast", false);
        isEnterGuide = preferences.getBoolean("enterGuide", false);
        isShowTelPopup = preferences.getBoolean("isShowTelPopu", false);
        isToggleButton = preferences.getBoolean("isToggleButton", false);
        token = preferences.getString("token", null);
        isLoginState = preferences.getBoolean("loginState", false);
        isBindPhone = preferences.getBoolean("isBindPhone", false);
        tipIdentity = preferences.getBoolean("tipIdentity", false);

        splashUrl = preferences.getString("splashUrl", "");
        splashRedirectUrl = preferences.getString("splashRedirectUrl", "");
        // Falls back to 3 when no value is stored; the two splash strings above fall back to empty
        // strings.
        splashKeepTime = preferences.getInt("splashKeepTime", 3);
        animTag = preferences.getInt("animTag", 0);

        hasLogin = preferences.getBoolean("hasLogin", false);
        status = preferences.getInt("status", 0);
        applyType = preferences.getString("apply_type", applyType);
        squareStatus = preferences.getInt("status_sqare", 0);
        applyVersion = preferences.getString("apply_version", applyVersion);
        squareAuthId = preferences.getString("sqare_auth_id", squareAuthId);

        iconUrlSfz1 = preferences.getString("icon_url_SFZ1", null);
        iconUrlSfz2 = preferences.getString("icon_url_SFZ2", null);


        squareNoAuthId = preferences.getString("sqare_no_auth_id", squareNoAuthId);
        jinjiAuthId = preferences.getString("jinji_auth_id", jinjiAuthId);

        authId = preferences.getString("auth_id", null);
        noAuthId = preferences.getString("no_auth_id", noAuthId);

        selectedProvince = preferences.getString("selectProvince", selectedProvince);
        selectedCity = preferences.getString("selectCity", selectedCity);
        selectedDistrict = preferences.getString("selectDistrict", selectedDistrict);

        isReceive = preferences.getBoolean("isReceive", false);
        closeSize = preferences.getInt("closeSize", 0);
        isCloseRegTask = preferences.getBoolean("isCloseRegTask", false);

        selectedProvinceId = preferences.getString("selectProvince_id", selectedProvinceId);
        selectedCityId = preferences.getString("selectCity_id", selectedCityId);
        selectedDistrictId = preferences.getString("selectDistrict_id", selectedDistrictId);

        prompt_content = preferences.getString("prompt_content", prompt_content);
        sign_time = preferences.getString("sign_time", sign_time);

        showDialog = preferences.getBoolean("isShowDialog", false);
        showDialogUploadVideo = preferences.getBoolean("isShowDialogUploadVideo", false);

        isFirstLogin = preferences.getBoolean("firstLogin", false);

        openId = preferences.getString("open_id", openId);
        unionId = preferences.getString("unionid", unionId);

        isClickLive = preferences.getBoolean("clickLive", false);

        isRegisterDevice = preferences.getBoolean("isRegisterDevice", false);

        isClickLiveLandTip = preferences.getBoolean("isClickLiveLandTip", false);

        wechatAppId = preferences.getString("wechat_app_id", null);
        billId = preferences.getString("bill_id", null);
    }


    /**
     * Created on the first call to getUserInfo and kept for the life of this singleton. Logout
     * clears its contents rather than replacing it.
     */
    private UserInfoStore userInfo;

    /**
     * Lazy creation with the same double check as getSharedInstance, locking on the class object.
     * The first call opens and fully loads the UserInfo file, even when the caller only needs the
     * user id to build a per-user key.
     */
    public UserInfoStore getUserInfo() {
        if (userInfo == null) {
            synchronized (UserPrefs.class) {
                if (userInfo == null) {
                    userInfo = new UserInfoStore();
                }
            }
        }
        return userInfo;
    }


    /**
     * 需要进行持久化的用户信息
     */
    public static class UserInfoStore {
        /**
         * Profile of the signed-in user, kept in its own private file named UserInfo and read in
         * full when the store is built. Its setters write through the store's own editor, so its
         * keys never mix with the outer file's keys, even where names look alike, such as
         * accessToken here and token in the outer class.
         */
        private String nickName;
        private String name;
        private String userId;
        private String birthday;
        private String gender;
        private int diamond;
        private String phoneNumber;
        private String myAccount;
        private String myEnter;
        private String password;
        private String avatarAddress;
        private String userType;
        private String mUserId;
        private String mPwd;
        private int rank;
        private int memberCount;
        private int groupCount;
        private String provinceName;
        private String cityName;
        private String districtName;
        private String cityId;
        private String labelName;
        private String isCoach;
        private int colCount;
        private int goldNum;
        private int danceTicket;
        private int backVideoNum;
        private int groupVideoNum;

        private int attentCount;
        private int fansCount;

        private String liveUserNo;
        private String liveRoomId;
        private String liveUserType;
        private int livePermit;

        private int danceCount;

        /**
         * Backs getThirdPartyType and setThirdPartyType.
         */
        private String clickQqOrWeixin;
        private String isFirst;

        private String accessToken;
        private String qpAccessToken;

        private int dvRank;

        public String getQpAccessToken() {
            return qpAccessToken;
        }

        /**
         * Uses the store's own editor, so the value goes into the UserInfo file and is wiped by
         * clear.
         */
        public void setQpAccessToken(String qpAccessToken) {
            this.qpAccessToken = qpAccessToken;
            editor.putString("qpAccessToken", qpAccessToken).apply();
        }

        public String getAccessToken() {
            return accessToken;
        }

        /**
         * Stored under accessToken in the UserInfo file. It is independent of the outer token,
         * which logout resets separately.
         */
        public void setAccessToken(String token) {
            this.accessToken = token;
            editor.putString("accessToken", token).apply();
        }

        public int getDvRank() {
            return dvRank;
        }

        public void setDvRank(int dvRank) {
            // Key dv_rank. Clear resets the field to 0 and empties the file, so the next load also
            // yields 0.
            this.dvRank = dvRank;
            editor.putInt("dv_rank", dvRank).apply();
        }

        //获取视频数量


        private int videoCount;

        public int getVideoCount() {
            return videoCount;
        }


        public int getDanceCount() {
            return danceCount;
        }

        public void setDanceCount(int danceCount) {
            this.danceCount = danceCount;
            editor.putInt("dance_count", danceCount).apply();
        }

        /**
         * True only when userType equals the string 3. Because the literal is on the left, a null
         * userType gives false rather than an exception.
         */
        public boolean isUserTypeThree() {
            if ("3".equals(userType)) {
                return true;
            }
            return false;
        }


        public String getMUserId() {
            return mUserId;
        }

        public void setMUserId(String mUserId) {
            this.mUserId = mUserId;
            editor.putString("m_user_id", mUserId).apply();
        }

        public String getMPwd() {
            return mPwd;
        }


        public void setMPwd(String mPwd) {
            this.mPwd = mPwd;
            editor.putString("m_pwd", mPwd).apply();
        }

        /**
         * Declared after the setters that use them, but assigned in the constructor before any
         * setter can run, because the constructor is private and only getUserInfo calls it.
         */
        private SharedPreferences preferences;
        private SharedPreferences.Editor editor;

        /**
         * Reads the outer class's static appContext, which the outer constructor sets. Since only
         * getUserInfo, an instance method, builds the store, an outer instance always exists by
         * then.
         */
        private UserInfoStore() {
            preferences = appContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

            editor = preferences.edit();
            loadFromPreferences();
        }

        /**
         * Defaults give a known profile when the file is empty, as after clear: empty strings for
         * text, 0 for counters, rank 1, userType 1 and a null userId.
         */
        private void loadFromPreferences() {
            nickName = preferences.getString("nick_name", "");
            birthday = preferences.getString("birthday", "");
            gender = preferences.getString("gender", "");
            phoneNumber = preferences.getString("phone_number", "");
            myAccount = preferences.getString("my_account", "");
            myEnter = preferences.getString("my_enter", "");
            avatarAddress = preferences.getString("avatar_address", "");
            password = preferences.getString("password", "123456");
            // The only text field that defaults to null, so getUserId returns null until an id is
            // saved. Clear sets it to an empty string instead, which lasts until the next load
            // reads null again.
            userId = preferences.getString("user_id", null);
            userType = preferences.getString("user_type", "1");
            mUserId = preferences.getString("m_user_id", "");
            mPwd = preferences.getString("m_pwd", "");
            // Starts at 1, which matches setRank refusing any value below 1.
            rank = preferences.getInt("rank", 1);
            memberCount = preferences.getInt("member_count", 0);
            groupCount = preferences.getInt("group_count", 0);
            provinceName = preferences.getString("province_name", "");
            cityName = preferences.getString("city_name", "");
            districtName = preferences.getString("district_name", "");
            cityId = preferences.getString("city_id", "");
            labelName = preferences.getString("label_name", "");
            isCoach = preferences.getString("is_coach", "");
            colCount = preferences.getInt("col_count", 0);
            goldNum = preferences.getInt("gold_num", 0);
            diamond = preferences.getInt("diamond", 0);
            name = preferences.getString("name", "");

            videoCount = preferences.getInt("video_count", 0);

            dvRank = preferences.getInt("dv_rank", 0);

            danceTicket = preferences.getInt("dance_ticket", 0);
            backVideoNum = preferences.getInt("back_video_num", 0);
            groupVideoNum = preferences.getInt("group_video_num", 0);

            attentCount = preferences.getInt("attent_count", 0);
            fansCount = preferences.getInt("fans_count", 0);

            liveUserNo = preferences.getString("live_user_No", "");
            liveUserType = preferences.getString("live_user_type", "");
            livePermit = preferences.getInt("live_permit", 0);

            danceCount = preferences.getInt("dance_count", 0);

            clickQqOrWeixin = preferences.getString("click_QQorWeixin", "");

            isFirst = preferences.getString("is_first", "");
            accessToken = preferences.getString("accessToken", "");
            qpAccessToken = preferences.getString("qpAccessToken", "");
        }

        /**
         * Resets the cached fields to empty strings and zeros, with rank 1 and userType 1 as on a
         * fresh load. userId becomes an empty string rather than null. phoneNumber is deliberately
         * left untouched so it can be written back after the wipe.
         */
        public void clear() {

            nickName = "";
            name = "";
            colCount = 0;
            goldNum = 0;
            dvRank = 0;
            birthday = "";
            gender = "";
            password = "";
            avatarAddress = "";
            userId = "";
            mUserId = "";
            mPwd = "";
            rank = 1;
            provinceName = "";
            cityName = "";
            districtName = "";
            myEnter = "";
            myAccount = "";
            cityId = "";
            labelName = "";
            isCoach = "";
            memberCount = 0;
            groupCount = 0;

            videoCount = 0;

            danceTicket = 0;
            backVideoNum = 0;
            groupVideoNum = 0;

            attentCount = 0;
            fansCount = 0;

            liveUserNo = "";
            liveUserType = "";
            livePermit = 0;

            danceCount = 0;

            clickQqOrWeixin = "";

            isFirst = "";

            accessToken = "";
            qpAccessToken = "";

            diamond = 0;
            userType = "1";
            // Empties the whole UserInfo file in one apply, including keys that have no field
            // here. The file then holds nothing until setPhoneNumber writes the kept value again
            // in a second apply.
            editor.clear().apply();
            // 清空后保留手机号
            setPhoneNumber(phoneNumber);
        }

        public String getUserId() {
            return userId;
        }

        /**
         * Changing the id also changes the keys used by the outer class's per-user methods, such
         * as getQuiteGroupId and isMyOrder, because they build their keys from getUserId on each
         * call.
         */
        public void setUserId(String userId) {
            this.userId = userId;
            editor.putString("user_id", userId).apply();
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
            editor.putString("nick_name", nickName).apply();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
            editor.putString("name", name).apply();
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
            editor.putString("birthday", birthday).apply();
        }

        public void setGender(String gender) {
            this.gender = gender;
            editor.putString("gender", gender).apply();
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        /**
         * Clear calls this with the value it kept, so the phone number survives logout both in
         * memory and in the file.
         */
        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            editor.putString("phone_number", phoneNumber).apply();
        }

        public String getAvatarAddress() {
            return avatarAddress;
        }

        public void setAvatarAddress(String avatarAddress) {
            this.avatarAddress = avatarAddress;
            editor.putString("avatar_address", avatarAddress).apply();
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            // Null or empty values are ignored, so userType keeps its previous value and never
            // becomes empty through this setter.
            if (!TextUtils.isEmpty(userType)) {
                this.userType = userType;
                editor.putString("user_type", userType).apply();
            }
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            // Values of 0 or below are ignored; for example, setRank(0) after setRank(5) leaves
            // rank at 5, both in memory and on disk.
            if (rank > 0) {
                this.rank = rank;
                editor.putInt("rank", rank).apply();
            }
        }

        public void setGroupCount(int groupCount) {
            // Zero and negative counts are ignored, so once the count is above 0 this setter
            // cannot lower it to 0; only clear resets it. For example, after setGroupCount(3), a
            // call to setGroupCount(0) leaves 3 and hasDanceTeam stays true.
            if (groupCount > 0) {
                this.groupCount = groupCount;
                editor.putInt("group_count", groupCount).apply();
            }
        }

        /**
         * Derived from groupCount alone; true only after a positive count was set or loaded.
         */
        public boolean hasDanceTeam() {
            return groupCount > 0;
        }

        public int getMemberCount() {
            return memberCount;
        }

        public void setMemberCount(int memberCount) {
            // Same rule as setGroupCount: only positive counts are stored, and only clear brings
            // the count back to 0.
            if (memberCount > 0) {
                this.memberCount = memberCount;
                editor.putInt("member_count", memberCount).apply();
            }
        }

        public String getProvinceName() {
            return provinceName;
        }

        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
            editor.putString("province_name", provinceName).apply();
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
            editor.putString("city_name", cityName).apply();
        }

        public String getCityId() {
            return cityId;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
            editor.putString("city_id", cityId).apply();
        }

        public String getLabelName() {
            return labelName;
        }

        public void setLabelName(String labelName) {
            this.labelName = labelName;
            editor.putString("label_name", labelName).apply();
        }

        public String getDistrictName() {
            return districtName;
        }

        public void setDistrictName(String districtName) {
            this.districtName = districtName;
            editor.putString("district_name", districtName).apply();
        }

        public String getIsCoach() {
            return isCoach;
        }

        public void setIsCoach(String isCoach) {
            this.isCoach = isCoach;
            editor.putString("is_coach", isCoach).apply();
        }

        public String getMyEnter() {
            return myEnter;
        }

        public void setMyEnter(String myEnter) {
            this.myEnter = myEnter;
            editor.putString("my_enter", myEnter).apply();
        }

        public String getMyAccount() {
            return myAccount;
        }

        public void setMyAccount(String myAccount) {
            this.myAccount = myAccount;
            editor.putString("my_account", myAccount).apply();
        }

        public int getColCount() {
            return colCount;
        }

        public void setColCount(int colCount) {
            this.colCount = colCount;
            editor.putInt("col_count", colCount).apply();
        }

        public int getGoldNum() {
            return goldNum;
        }

        public void setGoldNum(int goldNum) {
            this.goldNum = goldNum;
            editor.putInt("gold_num", goldNum).apply();
        }

        public void setDanceTicket(int danceTicket) {
            this.danceTicket = danceTicket;
            editor.putInt("dance_ticket", danceTicket).apply();
        }

        public void setBackVideoNum(int backVideoNum) {
            this.backVideoNum = backVideoNum;
            editor.putInt("back_video_num", backVideoNum).apply();
        }

        public void setGroupVideoNum(int groupVideoNum) {
            this.groupVideoNum = groupVideoNum;
            editor.putInt("group_video_num", groupVideoNum).apply();
        }

        public int getAttentCount() {
            return attentCount;
        }

        public void setAttentCount(int attentCount) {
            this.attentCount = attentCount;
            editor.putInt("attent_count", attentCount).apply();
        }

        public int getFansCount() {
            return fansCount;
        }

        public void setFansCount(int fansCount) {
            this.fansCount = fansCount;
            editor.putInt("fans_count", fansCount).apply();
        }

        public String getLiveUserNo() {
            return liveUserNo;
        }

        public void setLiveUserNo(String liveUserNo) {
            this.liveUserNo = liveUserNo;
            editor.putString("live_user_No", liveUserNo).apply();
        }

        public void setLiveRoomId(String liveRoomId) {
            this.liveRoomId = liveRoomId;
            editor.putString("live_room_id", liveRoomId).apply();
        }

        public void setLiveUserType(String liveUserType) {
            this.liveUserType = liveUserType;
            editor.putString("live_user_type", liveUserType).apply();
        }

        public void setLivePermit(int livePermit) {
            this.livePermit = livePermit;
            editor.putInt("live_permit", livePermit).apply();
        }

        /**
         * Returns the value kept under click_QQorWeixin; it is empty after clear or when no value
         * was ever set.
         */
        public String getThirdPartyType() {
            return clickQqOrWeixin;
        }

        public void setThirdPartyType(String clickQqOrWeixin) {
            this.clickQqOrWeixin = clickQqOrWeixin;
            editor.putString("click_QQorWeixin", clickQqOrWeixin).apply();
        }

        public String getIsFirst() {
            return isFirst;
        }

        public void setIsFirst(String isFirst) {
            this.isFirst = isFirst;
            editor.putString("is_first", isFirst).apply();
        }

        public int getDiamond() {
            return diamond;
        }

        /**
         * Stored as an int under diamond; clear sets the field to 0 and removes the key, so a
         * later load also gives 0.
         */
        public void setDiamond(int diamond) {
            this.diamond = diamond;
            editor.putInt("diamond", diamond).apply();
        }
    }
}
