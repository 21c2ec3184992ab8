/*
 * Keeps app-wide settings and the signed-in user's profile in two private SharedPreferences files,
 * "commondata" and "UserInfo", behind one eagerly created SPEngine instance returned by
 * getSPEngine(). The constructor loads the cached keys into fields once, and most getters return
 * those fields. Each setter updates its field and queues the write with apply() on a shared
 * Editor. UserInfo is built lazily by getUserInfo() and holds the profile keys the same way. On
 * logout, clearUserInfo() resets the session keys here, wipes the profile file and then calls two
 * other stores.
 */
package com.dralevo.squaredance.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dralevo.squaredance.MyApplication;

/**
 * SharedPreferences 引擎
 */
public class SPEngine {


    /**
     * Static so the nested UserInfo can reach it from its field initializers; it is set in the
     * private constructor, so a UserInfo can only be built once the singleton exists, which
     * getUserInfo() ensures.
     */
    static Context sContext;
    /**
     * Created when the class is first initialized, for example on the first getSPEngine() call;
     * construction reads MyApplication.getInstance(), so the application object must be available
     * by then.
     */
    private static SPEngine spEngine = new SPEngine();
    private SharedPreferences sharedPreferences;
    /**
     * One Editor reused by every setter; apply() updates the in-memory preferences at once and
     * writes the file in the background, so a direct sharedPreferences read right after a setter
     * already sees the new value.
     */
    private SharedPreferences.Editor editor;
    /**
     * Created on the first getUserInfo() call, not in the constructor; getQuiteGroupId() and
     * setQuiteGroupId() read this field directly and depend on that call having happened.
     */
    private UserInfo userInfo;
    private int bottomKeyBoardH;
    private String quiteGroupId;

    /**
     * Always returns the same instance; the private constructor allows no other.
     */
    public static SPEngine getSPEngine() {
        return spEngine;
    }

    /**
     * Cached from keys of the same names; loadInfo() defaults isGuide2 to true and the other three
     * guide flags to false.
     */
    private boolean isGuide1;
    private boolean isGuide2;
    private boolean isGuide3;
    private boolean isGuide4;
    private boolean isClickHomeMore;
    private boolean enterGuide;
    private String token;
    private boolean loginState;
    private boolean tipIdentity;
    private String splashUrl;
    private String splashRedirectUrl;
    //后台设置的欢迎页显示的时长
    private int splashKeepTime;
    private int animTag;

    /**
     * clearUserInfo() resets loginState but leaves hasLogin and firstLogin as they were, so these
     * survive a logout.
     */
    private boolean hasLogin;
    private int status;
    private String apply_type;
    private String apply_version;
    //广场舞状态
    private int status_sqare;
    //广场舞未认证权限编号
    private String sqare_no_auth_id;
    //广场舞已认证权限编号
    private String sqare_auth_id;
    private String icon_url_SFZ1;
    private String icon_url_SFZ2;
    //健身已认证权限编号
    private String auth_id;
    //健身未认证权限编号
    private String no_auth_id;
    private String jinji_auth_id;
    private String open_id;

    private String selectProvince;
    private String selectCity;
    private String selectDistrict;
    private boolean isReceive;
    private int closeSize;
    private boolean isCloseRegTask;
    private boolean isBindPhone;

    private String selectProvince_id;
    private String selectCity_id;
    private String selectDistrict_id;
    private String prompt_content;
    private String sign_time;
    private boolean firstLogin;
    private boolean isShowDialog;

    private boolean clickLive;


    public int getAnimTag() {
        return animTag;
    }

    public void setAnimTag(int animTag) {
        this.animTag = animTag;
        editor.putInt("animTag", animTag).apply();
    }

    public String getSplashRedirectUrl() {
        return splashRedirectUrl;
    }

    /**
     * Changes only the in-memory field and writes nothing, so after a restart loadInfo() returns
     * whatever was last stored under splashRedirectUrl, or "" if nothing was.
     */
    public void setSplashRedirectUrl(String splashRedirectUrl) {
        this.splashRedirectUrl = splashRedirectUrl;
    }

    /**
     * Opens "commondata" in private mode and creates the shared editor before loadInfo(), since
     * the loader reads from the preferences and every later setter writes through the editor.
     */
    private SPEngine() {
        sContext = MyApplication.getInstance();
        sharedPreferences = sContext.getSharedPreferences("commondata", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        loadInfo();
    }

    /**
     * Runs once, from the constructor. Where a field is passed as its own default, as with
     * apply_type or selectCity, that field is still null here, so a missing key yields null just
     * as for token. Keys with a "" default, such as splashUrl, never come back null, because
     * storing null removes the key.
     */
    private void loadInfo() {
        isGuide1 = sharedPreferences.getBoolean("isGuide1", false);
        isGuide2 = sharedPreferences.getBoolean("isGuide2", true);
        isGuide3 = sharedPreferences.getBoolean("isGuide3", false);
        isGuide4 = sharedPreferences.getBoolean("isGuide4", false);
        isClickHomeMore = sharedPreferences.getBoolean("isClickHomeMore", false);
        enterGuide = sharedPreferences.getBoolean("enterGuide", false);
        // No default value, so a user who never logged in, or one after clearUserInfo(), reads
        // null here.
        token = sharedPreferences.getString("token", null);
        loginState = sharedPreferences.getBoolean("loginState", false);
        tipIdentity = sharedPreferences.getBoolean("tipIdentity", false);
        splashUrl = sharedPreferences.getString("splashUrl", "");
        splashRedirectUrl = sharedPreferences.getString("splashRedirectUrl", "");
        // Falls back to 3 when the key has never been written.
        splashKeepTime = sharedPreferences.getInt("splashKeepTime", 3);
        animTag = sharedPreferences.getInt("animTag", 0);
        hasLogin = sharedPreferences.getBoolean("hasLogin", false);
        status = sharedPreferences.getInt("status", 0);
        apply_type = sharedPreferences.getString("apply_type", apply_type);
        status_sqare = sharedPreferences.getInt("status_sqare", 0);
        apply_version = sharedPreferences.getString("apply_version", apply_version);
        sqare_auth_id = sharedPreferences.getString("sqare_auth_id", sqare_auth_id);
        icon_url_SFZ1 = sharedPreferences.getString("icon_url_SFZ1", null);
        icon_url_SFZ2 = sharedPreferences.getString("icon_url_SFZ2", null);
        sqare_no_auth_id = sharedPreferences.getString("sqare_no_auth_id", sqare_no_auth_id);
        jinji_auth_id = sharedPreferences.getString("jinji_auth_id", jinji_auth_id);
        auth_id = sharedPreferences.getString("auth_id", null);
        no_auth_id = sharedPreferences.getString("no_auth_id", no_auth_id);
        selectProvince = sharedPreferences.getString("selectProvince", selectProvince);
        selectCity = sharedPreferences.getString("selectCity", selectCity);
        selectDistrict = sharedPreferences.getString("selectDistrict", selectDistrict);
        isReceive = sharedPreferences.getBoolean("isReceive", false);
        closeSize = sharedPreferences.getInt("closeSize", 0);
        isCloseRegTask = sharedPreferences.getBoolean("isCloseRegTask", false);
        isBindPhone = sharedPreferences.getBoolean("isBindPhone", false);

        selectProvince_id = sharedPreferences.getString("selectProvince_id", selectProvince_id);
        selectCity_id = sharedPreferences.getString("selectCity_id", selectCity_id);
        selectDistrict_id = sharedPreferences.getString("selectDistrict_id", selectDistrict_id);
        prompt_content = sharedPreferences.getString("prompt_content", prompt_content);
        sign_time = sharedPreferences.getString("sign_time", sign_time);
        isShowDialog = sharedPreferences.getBoolean("isShowDialog", false);
        firstLogin = sharedPreferences.getBoolean("firstLogin", false);
        open_id = sharedPreferences.getString("open_id", open_id);
        clickLive = sharedPreferences.getBoolean("clickLive", false);
    }

    /**
     * Logout path. The null passed to setToken, setPrompt_content and setSign_time removes those
     * keys, so the next loadInfo() reads null for them. Guide flags, splash settings, the selected
     * region and the permission ids are not touched and survive.
     */
    public void clearUserInfo() {
        setToken(null);
        setLoginState(false);
        setTipIdentity(false);
        setCloseSize(0);
        setIsCloseRegTask(false);
        setIsReceive(false);
        setPrompt_content(null);
        setSign_time(null);
        // Goes through getUserInfo() rather than the field, so the profile is created and loaded
        // first if it was never used, and then wiped.
        getUserInfo().clear();
        // The other stores are reset last, after this engine's keys and the profile file.
        DanceCirclePrefs.getInstance().putDanceCircleItemList(null);
        PublicSpEngine.getInstance().clearUserInfo();
    }

    /**
     * Reads the file on every call instead of a cached field and returns 0 until a height has been
     * stored.
     */
    public int getBottomKeyBoardH() {
        return sharedPreferences.getInt("bottomKeyBoardH", 0);
    }

    public void setBottomKeyBoardH(int bottomKeyBoardH) {
        editor.putInt("bottomKeyBoardH", bottomKeyBoardH).apply();
    }

    public boolean isEnterGuide() {
        return enterGuide;
    }

    public void setEnterGuide(boolean enterGuide) {
        this.enterGuide = enterGuide;
        editor.putBoolean("enterGuide", enterGuide).apply();
    }

    public String getToken() {
        return token;
    }

    /**
     * Passing null removes the "token" key instead of storing a value, so getToken() also returns
     * null after a restart.
     */
    public void setToken(String token) {
        this.token = token;
        editor.putString("token", token).apply();
    }

    public boolean isLoginState() {
        return loginState;
    }

    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
        editor.putBoolean("loginState", loginState).apply();
    }

    public boolean isBindPhone() {
        return isBindPhone;
    }

    public void setIsBindPhone(boolean isBindPhone) {
        this.isBindPhone = isBindPhone;
        editor.putBoolean("isBindPhone", isBindPhone).apply();
    }

    public boolean isTipIdentity() {
        return tipIdentity;
    }

    public void setTipIdentity(boolean tipIdentity) {
        this.tipIdentity = tipIdentity;
        editor.putBoolean("tipIdentity", tipIdentity).apply();
    }

    public boolean isGuide1() {
        return isGuide1;
    }

    /**
     * Writes "isGuide1". Calling put and then apply() as two statements on the shared editor has
     * the same effect as chaining them.
     */
    public void setIsGuide1(boolean isGuide1) {
        this.isGuide1 = isGuide1;
        this.editor.putBoolean("isGuide1", isGuide1);
        this.editor.apply();
    }

    public boolean isGuide2() {
        return isGuide2;
    }

    public void setIsGuide2(boolean isGuide2) {
        this.isGuide2 = isGuide2;
        this.editor.putBoolean("isGuide2", isGuide2);
        this.editor.apply();
    }

    public boolean isGuide3() {
        return isGuide3;
    }

    public void setIsGuide3(boolean isGuide3) {
        this.isGuide3 = isGuide3;
        this.editor.putBoolean("isGuide3", isGuide3);
        this.editor.apply();
    }

    public boolean isGuide4() {
        return isGuide4;
    }

    public void setIsGuide4(boolean isGuide4) {
        this.isGuide4 = isGuide4;
        this.editor.putBoolean("isGuide4", isGuide4);
        this.editor.apply();
    }

    /**
     * Double-checked creation under the singleton's lock, so concurrent first calls build one
     * UserInfo. Its constructor loads from the "UserInfo" file.
     */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            synchronized (spEngine) {
                if (userInfo == null) {
                    userInfo = new UserInfo();
                }
            }
        }
        return userInfo;
    }

    public String getSplashUrl() {
        return splashUrl;
    }

    public void setSplashUrl(String splashUrl) {
        this.splashUrl = splashUrl;
        this.editor.putString("splashUrl", splashUrl);
        this.editor.apply();
    }

    public int getSplashKeepTime() {
        return splashKeepTime;
    }

    public void setSplashKeepTime(int splashKeepTime) {
        this.splashKeepTime = splashKeepTime;
        editor.putInt("splashKeepTime", splashKeepTime).apply();
    }

    public boolean isHasLogin() {
        return hasLogin;
    }

    public void setHasLogin(boolean hasLogin) {
        this.hasLogin = hasLogin;
        editor.putBoolean("hasLogin", hasLogin).apply();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        editor.putInt("status", status).apply();
    }

    public String getApply_type() {
        return apply_type;
    }

    public void setApply_type(String apply_type) {
        this.apply_type = apply_type;
        editor.putString("apply_type", apply_type).apply();
    }

    public int getStatus_sqare() {
        return status_sqare;
    }

    public void setStatus_sqare(int status_sqare) {
        this.status_sqare = status_sqare;
        editor.putInt("status_sqare", status_sqare).apply();
    }

    public String getApply_version() {
        return apply_version;
    }

    public void setApply_version(String apply_version) {
        this.apply_version = apply_version;
        editor.putString("apply_version", apply_version).apply();
    }

    public String getSqare_auth_id() {
        return sqare_auth_id;
    }

    public void setSqare_auth_id(String sqare_auth_id) {
        this.sqare_auth_id = sqare_auth_id;
        editor.putString("sqare_auth_id", sqare_auth_id).apply();
    }

    public String getIcon_url_SFZ1() {
        return icon_url_SFZ1;
    }

    public void setIcon_url_SFZ1(String icon_url_SFZ1) {
        this.icon_url_SFZ1 = icon_url_SFZ1;
        editor.putString("icon_url_SFZ1", icon_url_SFZ1).apply();
    }

    public String getIcon_url_SFZ2() {
        return icon_url_SFZ2;
    }

    public void setIcon_url_SFZ2(String icon_url_SFZ2) {
        this.icon_url_SFZ2 = icon_url_SFZ2;
        editor.putString("icon_url_SFZ2", icon_url_SFZ2).apply();
    }

    public String getSqare_no_auth_id() {
        return sqare_no_auth_id;
    }

    public void setSqare_no_auth_id(String sqare_no_auth_id) {
        this.sqare_no_auth_id = sqare_no_auth_id;
        editor.putString("sqare_no_auth_id", sqare_no_auth_id).apply();
    }

    public String getAuth_id() {
        return auth_id;
    }

    public void setAuth_id(String auth_id) {
        this.auth_id = auth_id;
        editor.putString("auth_id", auth_id).apply();
    }

    public String getNo_auth_id() {
        return no_auth_id;
    }

    public void setNo_auth_id(String no_auth_id) {
        this.no_auth_id = no_auth_id;
        editor.putString("no_auth_id", no_auth_id).apply();
    }

    public String getJinji_auth_id() {
        return jinji_auth_id;
    }

    public void setJinji_auth_id(String jinji_auth_id) {
        this.jinji_auth_id = jinji_auth_id;
        editor.putString("jinji_auth_id", jinji_auth_id).apply();
    }

    public String getSelectProvince() {
        return selectProvince;
    }

    public void setSelectProvince(String selectProvince) {
        this.selectProvince = selectProvince;
        editor.putString("selectProvince", selectProvince).apply();
    }

    public String getSelectCity() {
        return selectCity;
    }

    public void setSelectCity(String selectCity) {
        this.selectCity = selectCity;
        editor.putString("selectCity", selectCity).apply();
    }

    public String getSelectDistrict() {
        return selectDistrict;
    }

    public void setSelectDistrict(String selectDistrict) {
        this.selectDistrict = selectDistrict;
        editor.putString("selectDistrict", selectDistrict).apply();
    }

    public boolean isReceive() {
        return isReceive;
    }

    public void setIsReceive(boolean isReceive) {
        this.isReceive = isReceive;
        this.editor.putBoolean("isReceive", isReceive);
        this.editor.apply();
    }

    /**
     * clearUserInfo() resets this to 0 on logout, together with isCloseRegTask and isReceive.
     */
    public void setCloseSize(int closeSize) {
        this.closeSize = closeSize;
        this.editor.putInt("closeSize", closeSize);
        this.editor.apply();
    }

    public int getCloseSize() {
        return closeSize;
    }

    public boolean isCloseRegTask() {
        return isCloseRegTask;
    }

    public void setIsCloseRegTask(boolean isCloseRegTask) {
        this.isCloseRegTask = isCloseRegTask;
        this.editor.putBoolean("isCloseRegTask", isCloseRegTask);
        this.editor.apply();
    }

    public boolean isClickHomeMore() {
        return isClickHomeMore;
    }

    public void setIsClickHomeMore(boolean isClickHomeMore) {
        this.isClickHomeMore = isClickHomeMore;
        this.editor.putBoolean("isClickHomeMore", isClickHomeMore);
        this.editor.apply();
    }

    public String getSelectProvince_id() {
        return selectProvince_id;
    }

    public void setSelectProvince_id(String selectProvince_id) {
        this.selectProvince_id = selectProvince_id;
        editor.putString("selectProvince_id", selectProvince_id).apply();
    }

    public String getSelectCity_id() {
        return selectCity_id;
    }

    public void setSelectCity_id(String selectCity_id) {
        this.selectCity_id = selectCity_id;
        editor.putString("selectCity_id", selectCity_id).apply();
    }

    public String getSelectDistrict_id() {
        return selectDistrict_id;
    }

    public void setSelectDistrict_id(String selectDistrict_id) {
        this.selectDistrict_id = selectDistrict_id;
        editor.putString("selectDistrict_id", selectDistrict_id).apply();
    }

    public String getPrompt_content() {
        return prompt_content;
    }

    public void setPrompt_content(String prompt_content) {
        this.prompt_content = prompt_content;
        editor.putString("prompt_content", prompt_content).apply();
    }

    public String getSign_time() {
        return sign_time;
    }

    public void setSign_time(String sign_time) {
        this.sign_time = sign_time;
        editor.putString("sign_time", sign_time).apply();
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
        editor.putBoolean("firstLogin", firstLogin).apply();
    }

    public boolean isShowDialog() {
        return isShowDialog;
    }

    public void setIsShowDialog(boolean isShowDialog) {
        this.isShowDialog = isShowDialog;
        editor.putBoolean("isShowDialog", isShowDialog).apply();
    }

    public String getOpen_id() {
        return open_id;
    }

    public void setOpen_id(String open_id) {
        this.open_id = open_id;
        editor.putString("open_id", open_id).apply();
    }

    /**
     * The key is "quiteGroupId" followed by the current user_id, so each user keeps a separate
     * value: for user_id "42" the key is "quiteGroupId42". After clear() sets user_id to "", the
     * key is plain "quiteGroupId", and a null user_id gives "quiteGroupIdnull" through string
     * concatenation.
     */
    public String getQuiteGroupId() {
        return sharedPreferences.getString("quiteGroupId" + userInfo.user_id, null);
    }

    /**
     * Writes under the same per-user key that getQuiteGroupId() reads, so a value stored for one
     * user is not seen after user_id changes. Passing null removes the key.
     */
    public void setQuiteGroupId(String quiteGroupId) {
        editor.putString("quiteGroupId" + userInfo.user_id, quiteGroupId).apply();
    }

    public boolean isClickLive() {
        return clickLive;
    }

    public void setClickLive(boolean clickLive) {
        this.clickLive = clickLive;
        editor.putBoolean("clickLive", clickLive).apply();
    }

    /**
     * Profile of the signed-in user, kept in its own private "UserInfo" file so that clear() can
     * wipe it in one step without touching "commondata". Fields are loaded once in the
     * constructor, and each setter writes through with apply().
     */
    public static class UserInfo {
        /**
         * Field initializers run before the constructor body, so the preferences and editor exist
         * when load() reads them. They rely on SPEngine.sContext having been set.
         */
        private SharedPreferences userInfoSP = SPEngine.sContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        private SharedPreferences.Editor userInfoEditor = userInfoSP.edit();

        private String nick_name;
        private String birthday;
        private String gender;
        private String phone_number;
        private String avatar_address;
        private String password;

        private String province_name;
        private String city_name;
        private String district_name;

        // user_type区分身份  1:普通用户 3:教练
        private String user_type;

        //获赞
        private int gold_num;
        //收藏
        private int col_count;
        //关注
        private int member_count;
        //粉丝
        private int group_count;
        private String m_user_id;
        private String m_pwd;

        /**
         * Package-visible so that SPEngine can build the per-user quiteGroupId key without the
         * getter.
         */
        String user_id;
        private int rank;
        private int dv_rank;
        private int video_count;
        private String name;

        UserInfo() {
            load();
        }

        /**
         * These defaults describe the state with nothing stored: mostly empty text, user_type "1",
         * rank 1 and counts of 0. Only user_id defaults to null.
         */
        private void load() {
            nick_name = userInfoSP.getString("nick_name", "");
            birthday = userInfoSP.getString("birthday", "");
            gender = userInfoSP.getString("gender", "");
            phone_number = userInfoSP.getString("phone_number", "");
            avatar_address = userInfoSP.getString("avatar_address", "");
            password = userInfoSP.getString("password", "123456");
            user_id = userInfoSP.getString("user_id", null);
            user_type = userInfoSP.getString("user_type", "1");
            m_user_id = userInfoSP.getString("m_user_id", "");
            m_pwd = userInfoSP.getString("m_pwd", "");
            rank = userInfoSP.getInt("rank", 1);
            member_count = userInfoSP.getInt("member_count", 0);
            group_count = userInfoSP.getInt("group_count", 0);
            province_name = userInfoSP.getString("province_name", "");
            city_name = userInfoSP.getString("city_name", "");
            district_name = userInfoSP.getString("district_name", "");
            col_count = userInfoSP.getInt("col_count", 0);
            gold_num = userInfoSP.getInt("gold_num", 0);
            name = userInfoSP.getString("name", "");
            video_count = userInfoSP.getInt("video_count", 0);
            dv_rank = userInfoSP.getInt("dv_rank", 0);
        }

        /**
         * Resets every field except phone_number. Most values match load()'s defaults, so memory
         * and a fresh load agree, but user_id becomes "" here where load() gives null for a
         * missing key.
         */
        public void clear() {
            nick_name = "";
            birthday = "";
            gender = "";
            password = "";
            avatar_address = "";
            user_id = "";
            m_user_id = "";
            m_pwd = "";
            rank = 1;
            province_name = "";
            city_name = "";
            district_name = "";
            member_count = 0;
            group_count = 0;
            video_count = 0;
            user_type = "1";
            col_count = 0;
            gold_num = 0;
            name = "";
            dv_rank = 0;
            // Removes every key in the UserInfo file, including col_count, gold_num, name and
            // dv_rank. Those four are reset in memory above to the defaults load() uses.
            userInfoEditor.clear().apply();
            // phone_number was not reset above, so this writes it back into the emptied file after
            // the clear has been queued. The phone number therefore survives logout both in memory
            // and on disk.
            setMobile(phone_number);
        }

        /**
         * Calls equals on the literal, so a null user_type gives false instead of throwing; "3" is
         * the only value that returns true.
         */
        public boolean isCoach() {
            return "3".equals(user_type);
        }

        public String getNickName() {
            return nick_name;
        }

        public void setNickName(String nick_name) {
            this.nick_name = nick_name;
            userInfoEditor.putString("nick_name", nick_name).apply();
        }

        public String getMobile() {
            return phone_number;
        }

        public void setMobile(String phone_number) {
            this.phone_number = phone_number;
            userInfoEditor.putString("phone_number", phone_number).apply();
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
            userInfoEditor.putString("gender", gender).apply();
        }

        public String getUid() {
            return user_id;
        }

        public void setUid(String user_id) {
            this.user_id = user_id;
            userInfoEditor.putString("user_id", user_id).apply();
        }

        public String getMUserId() {
            return m_user_id;
        }

        public void setMUserId(String m_user_id) {
            this.m_user_id = m_user_id;
            userInfoEditor.putString("m_user_id", m_user_id).apply();
        }

        public String getMPwd() {
            return m_pwd;
        }

        public void setMPwd(String m_pwd) {
            this.m_pwd = m_pwd;
            userInfoEditor.putString("m_pwd", m_pwd).apply();
        }

        public String getProvince_name() {
            return province_name;
        }

        public void setProvince_name(String province_name) {
            this.province_name = province_name;
            userInfoEditor.putString("province_name", province_name).apply();
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
            userInfoEditor.putString("city_name", city_name).apply();
        }

        public String getDistrict_name() {
            return district_name;
        }

        public void setDistrict_name(String district_name) {
            this.district_name = district_name;
            userInfoEditor.putString("district_name", district_name).apply();
        }


        public String getAvatar_address() {
            return avatar_address;
        }

        public void setAvatar_address(String avatar_address) {
            this.avatar_address = avatar_address;
            userInfoEditor.putString("avatar_address", avatar_address).apply();
        }

        public String getPassword() {
            return password;
        }

        /**
         * Same write-through as the other setters, written as two statements on the shared editor.
         */
        public void setPassword(String password) {
            this.password = password;
            userInfoEditor.putString("password", password);
            userInfoEditor.apply();
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
            userInfoEditor.putString("birthday", birthday).apply();
        }

        public int getRank() {
            return rank;
        }

        /**
         * A value of 0 or below is ignored and the previous rank kept: setRank(0) after setRank(5)
         * leaves 5. Only clear() brings it back to 1.
         */
        public void setRank(int rank) {
            if (rank > 0) {
                this.rank = rank;
                userInfoEditor.putInt("rank", rank).apply();
            }
        }

        public String getUser_type() {
            return user_type;
        }

        /**
         * Null or empty input is ignored and the stored type kept. When nothing was ever stored,
         * load() falls back to "1".
         */
        public void setUser_type(String user_type) {
            if (!TextUtils.isEmpty(user_type)) {
                this.user_type = user_type;
                userInfoEditor.putString("user_type", user_type).apply();
            }
        }

        public int getMember_count() {
            return member_count;
        }

        /**
         * Only positive counts are stored: setMember_count(0) leaves, say, 12 in place, and only
         * clear() resets it to 0. setCol_count, setGold_num and setVideo_count have no such check.
         */
        public void setMember_count(int member_count) {
            if (member_count > 0) {
                this.member_count = member_count;
                userInfoEditor.putInt("member_count", member_count).apply();
            }
        }

        public int getGroup_count() {
            return group_count;
        }

        /**
         * Same positive-only rule as setMember_count; a 0 from the caller keeps the previous
         * count.
         */
        public void setGroup_count(int group_count) {
            if (group_count > 0) {
                this.group_count = group_count;
                userInfoEditor.putInt("group_count", group_count).apply();
            }
        }

        public int getCol_count() {
            return col_count;
        }

        /**
         * Stores any value, including 0 and negatives.
         */
        public void setCol_count(int col_count) {
            this.col_count = col_count;
            userInfoEditor.putInt("col_count", col_count).apply();
        }

        public int getGold_num() {
            return gold_num;
        }

        public void setGold_num(int gold_num) {
            this.gold_num = gold_num;
            userInfoEditor.putInt("gold_num", gold_num).apply();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
            userInfoEditor.putString("name", name).apply();
        }

        public int getVideo_count() {
            return video_count;
        }

        /**
         * Stores any value without a range check; clear() resets it to 0.
         */
        public void setVideo_count(int video_count) {
            this.video_count = video_count;
            userInfoEditor.putInt("video_count", video_count).apply();

        }

        public int getDv_rank() {
            return dv_rank;
        }

        /**
         * Unlike setRank, there is no range check here; clear() sets it to 0, which matches
         * load()'s default.
         */
        public void setDv_rank(int dv_rank) {
            this.dv_rank = dv_rank;
            userInfoEditor.putInt("dv_rank", dv_rank).apply();
        }
    }
}
