/*
 * Gathers the app's shared constant values in one interface, whose fields are implicitly public,
 * static and final, so any class can read them by name or by implementing the interface. The
 * values fall into groups: keys for intent extras and events, type codes held as strings, integer
 * codes for statuses, steps and view states, size and time units, and fixed server path pieces.
 * Several groups reuse the same small numbers, so a value like 1 has meaning only together with
 * its group.
 */
package com.dralevo.squaredance.data;

public interface Constants {

    String CHAT_ID = "chat_id";
    /**
     * Comment types are strings, not ints, so they are compared with equals: video is 1, dynamic 2
     * and reply 3.
     */
    String COMMENT_TYPE_DYNAMIC = "2";
    String COMMENT_TYPE_VIDEO = "1";
    String COMMENT_TYPE_REPLY = "3";
    String LIKE_TYPE_VIDEO = "1";
    String LIKE_TYPE_DYNAMIC = "2";
    String DYNAMIC_CIRCLE_DELETE = "DYNAMIC_CIRCLE_DELETE";
    String DANCE_CIRCLE_CHANGE = "DANCE_CIRCLE_CHANGE";
    String MYGOLD_UPDATE = "MYGOLD_UPDATE";
    String LOGIN_SUCCESS = "login_success";
    String CIRCLE_DYNAMIC_NOTICE = "circle_dynamic_notice";

    String INTENT_USER_ID = "user_id";
    String INTENT_NICKNAME = "nickname";
    String INTENT_AVATAR = "avatar";
    String INTENT_MOBILE = "mobile";
    String INTENT_DYNAMIC_ID = "dynamic_id";
    String INTENT_VIDEO_ID = "video_id";
    String INTENT_TEAM_ID = "team_id";
    String INTENT_M_USER_ID = "m_user_id";
    String INTENT_KEY_TYPE = "key_type";
    String INTENT_CHAT_TYPE = "chat_type";
    String INTENT_TYPE = "type";

    String AVATAR_DOWNLOADED = "AVATAR_DOWNLOADED";
    String AVATAR_FGLASS = "AVATAR_FGLASS";

    String USER_TYPE_MEMBER = "1";//队员
    String USER_TYPE_APPLY_LEADER = "2";//申请队长
    String USER_TYPE_LEADER = "3";//队长

    boolean isDebug = false;

    /**
     * A relative segment ending in a slash, unlike domin below, which is an absolute base address
     * that also ends in a slash.
     */
    String public_host = "v1/";

    String domin =  "http://backend.example/";

    int GONE_BTN = 1;

    int HotDanceMusicList = 1;

    int HotDanceTypeList = 2;

    int GROUP_STATUS_UNKOWN = 0;
    int GROUP_STATUS_INVITED = 1;
    int GROUP_STATUS_JOINED = 2;
    int GROUP_STATUS_APPLY = 1;

    String MOBILE_FLAG_REGISTED = "1";
    String MOBILE_FLAG_NOREGIST = "0";
    String MOBILE_FLAG_JOINED_TEAM = "3";

    int GOLD_URL = 1;
    int GIFT_URL = 2;


    String check_code_type_pwd = "2";
    String vali_code = "vali_code";
    String old_vali_code = "old_vali_code";

    int PhoneNoRegisterStep = 1;
    int BingPhoneNoStep = 2;
    int SetOrFindPwdStep = 3;

    String TYPE_UPLOAD_IMAGE = "1";
    String TYPE_UPLOAD_VIDEO = "2";

    int TYPE_PUBLISH_COMMENT = 0;
    int TYPE_REPLY_COMMENT = 1;


    int LIKE_CANCEL = 0;
    int LIKE_ADD = 1;

    String NEWS_TYPE_IMG = "image";
    String NEWS_TYPE_TEXT = "text";
    String NEWS_TYPE_AUDIO = "audio";

    int CHAT_TYPE_SINGLE = 2;
    int CHAT_TYPE_GROUP = 1;
    String MESSAGE_ID = "message_id";
    String ERROR_NONE = "0";
    String EVENT_KEY_CHAT = "EVENT_KEY_CHAT";
    String EVENT_KEY_GROUP_CHAT = "EVENT_KEY_GROUP_CHAT";
    String EVENT_KEY_UPDATE_MSG_COUNT = "EVENT_KEY_UPDATE_MSG_COUNT";
    String EVENT_KEY_DELETE_PERSONAL_CHAT_MSG = "EVENT_KEY_DELETE_PERSONAL_CHAT_MSG";
    String EVENT_KEY_DELETE_TEAM_CHAT_MSG = "EVENT_KEY_DELETE_TEAM_CHAT_MSG";
    String EVENT_KEY_REQ_NET_INFO = "EVENT_KEY_REQ_NET_INFO";
    String EVENT_KEY_RELEASE_NOTICE = "EVENT_KEY_RELEASE_NOTICE";
    String EVENT_KEY_RECEIVED_IMG_MSG = "EVENT_KEY_RECEIVED_IMG_MSG";
    String EVENT_KEY_IS_QUIT_CHAT = "EVENT_KEY_IS_QUIT_CHAT";
    String EVENT_KEY_SEND_SUCCESS = "EVENT_KEY_SEND_SUCCESS";

    /**
     * Sizes are long, but GB_SIZE is computed in int arithmetic as 1,073,741,824, which still fits
     * below the int limit of 2,147,483,647 before widening.
     */
    long KB_SIZE = 1024;
    long MB_SIZE = 1024 * 1024;
    long GB_SIZE = 1024 * 1024 * 1024;

    int MSG_CAPTCHA = 1;

    /**
     * Durations in milliseconds held as int: an hour is 3,600,000 and a day 86,400,000;
     * multiplying further before widening to long can overflow, for example 30 * DAY_MILLIS would
     * be 2,592,000,000 and wraps negative.
     */
    int HOUR_MILLIS = 60 * 60 * 1000;
    int MINUTE_MILLIS = 60 * 1000;
    int DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * Single display characters: a multiplication sign and a white star.
     */
    String CHENG_HAO = "×";
    String WUJIAOXING = "☆";

    int LIKE_HEAD_SIZE = 40;

    String ADAPTER_TYPE_NEWS = "ADAPTER_TYPE_NEWS";
    String ADAPTER_TYPE_GRUOP = "ADAPTER_TYPE_GRUOP";
    String ADAPTER_TYPE_SYSTEM_NEWS = "ADAPTER_TYPE_SYSTEM_NEWS";
    String ADAPTER_TYPE_VERIFICATION = "ADAPTER_TYPE_VERIFICATION";
    String ADAPTER_TYPE_CHAT = "ADAPTER_TYPE_CHAT";


    String FROM_TYPE_NEWS = "FROM_TYPE_NEWS";
    String FROM_TYPE_SYSTEM_NEWS = "FROM_TYPE_SYSTEM_NEWS";
    String FROM_TYPE_VERIFICATION = "FROM_TYPE_VERIFICATION";


    int APPLY_ACTION_ASK = 1;
    int APPLY_ACTION_INVITE = 2;

    int APPLY_STATUS_ASK = 1;
    int APPLY_STATUS_REFUSE = 2;
    int APPLY_STATUS_ARGEE = 3;
    int APPLY_STATUS_IGNORE = 4;


    /**
     * These are sequential values 1 to 3, not bit flags: 0X003 equals 0X001 | 0X002, so test them
     * with equality.
     */
    int VIEW_STATE_NORMAL = 0X001;
    int VIEW_STATE_TEXT_INPUT = 0X002;
    int VIEW_STATE_FACE_INPUT = 0X003;

    int DOWN_LOAD_IMG = 0;
    int DOWN_LOAD_AUDIO = 1;
    int DOWN_LOAD_HEAD = 2;


}
