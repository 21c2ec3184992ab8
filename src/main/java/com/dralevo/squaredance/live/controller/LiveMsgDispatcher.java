/*
 * Turns each incoming live-room message into a typed event and posts it on the default EventBus.
 * It also maps a user's type and levels to a medal drawable. dispatchMessage reads the message's
 * type field and has Gson bind the whole JSON to the entity class for that type. For four of those
 * entities it copies the separate body string onto the entity, then posts the result, and
 * subscribers pick messages up by entity class. getMedalIcon and getSubtitleMedalIcon use
 * identical selection logic and differ only in the resource set they return, so a change to the
 * level rules must be made in both. Neither method keeps state.
 */
package com.dralevo.squaredance.live.controller;

import com.google.gson.Gson;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.api.ErrorReporter;
import com.dralevo.squaredance.entity.LiveAddRoomEntity;
import com.dralevo.squaredance.entity.LiveEndRoomEntity;
import com.dralevo.squaredance.entity.LiveExitRoomEntity;
import com.dralevo.squaredance.entity.LiveGiftsEntity;
import com.dralevo.squaredance.entity.LiveMsgAttentionEntity;
import com.dralevo.squaredance.entity.LiveMsgJoinEntity;
import com.dralevo.squaredance.entity.LiveMsgShareEntity;
import com.dralevo.squaredance.entity.LiveOpenSystemEntity;
import com.dralevo.squaredance.entity.LivePauseEntity;
import com.dralevo.squaredance.entity.LivePraiseRoomEntity;
import com.dralevo.squaredance.entity.LiveResumeEntity;
import com.dralevo.squaredance.entity.LiveSendMsgEntity;
import com.dralevo.squaredance.entity.LiveSystemMsgEntity;
import com.dralevo.squaredance.util.Logger;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析消息并调用对应事件方法
 */
public class LiveMsgDispatcher {

    /**
     * 解析消息并调用对应事件方法
     *
     * @param myType_Decrypt 消息 JSON
     * @param body           消息正文
     * @throws JSONException 消息不是合法 JSON 或缺少 type 时
     */
    public static void dispatchMessage(String myType_Decrypt, String body) throws JSONException {
        // The JSON is parsed twice: once here into a JSONObject only to read type, and again by
        // Gson into the entity for that type. A string that is not JSON, or that lacks a type
        // field, throws JSONException before anything is logged or posted.
        JSONObject json_msg = new JSONObject(myType_Decrypt);
        // 消息类型
        final String type = json_msg.getString("type");
        Logger.d("LiveMsgController", "myType_Decrypt = " + myType_Decrypt);
        // Each known type gets a new Gson instance that binds the full message, fields other than
        // type included, into its entity class. The entity's class is what EventBus subscribers
        // listen for, so renaming or merging entity classes changes who receives the message.
        switch (type) {
            case "addLiveRoom":// 初始化进入直播
                LiveAddRoomEntity addRoomEntity = new Gson().fromJson(myType_Decrypt, LiveAddRoomEntity.class);
                EventBus.getDefault().post(addRoomEntity);
                break;
            case "endLiveRoom":// 关闭直播或结束直播
                LiveEndRoomEntity endRoomEntity = new Gson().fromJson(myType_Decrypt, LiveEndRoomEntity.class);
                EventBus.getDefault().post(endRoomEntity);
                break;
            case "exitLiveRoom":// 用户退出直播间
                LiveExitRoomEntity exitRoomEntity = new Gson().fromJson(myType_Decrypt, LiveExitRoomEntity.class);
                EventBus.getDefault().post(exitRoomEntity);
                break;
            case "liveRoomPraise":// 直播间点赞
                LivePraiseRoomEntity praiseRoomEntity = new Gson().fromJson(myType_Decrypt, LivePraiseRoomEntity.class);
                EventBus.getDefault().post(praiseRoomEntity);
                break;
            case "liveSendMessage":// 直播间聊天
                LiveSendMsgEntity sendMsgEntity = new Gson().fromJson(myType_Decrypt, LiveSendMsgEntity.class);
                EventBus.getDefault().post(sendMsgEntity);
                break;
            case "liveGifts":// 直播间送礼物
                LiveGiftsEntity liveGiftsEntity = new Gson().fromJson(myType_Decrypt, LiveGiftsEntity.class);
                EventBus.getDefault().post(liveGiftsEntity);
                break;
            case "joinLiveRoom":// 用户进入直播间
                LiveMsgJoinEntity jionEntity = new Gson().fromJson(myType_Decrypt, LiveMsgJoinEntity.class);
                EventBus.getDefault().post(jionEntity);
                break;
            case "attentionLord":// 用户关注主播
                LiveMsgAttentionEntity attenEntity = new Gson().fromJson(myType_Decrypt, LiveMsgAttentionEntity.class);
                EventBus.getDefault().post(attenEntity);
                break;
            case "shareLive":// 用户分享直播间
                LiveMsgShareEntity shareEntity = new Gson().fromJson(myType_Decrypt, LiveMsgShareEntity.class);
                EventBus.getDefault().post(shareEntity);
                break;
            case "temporarilyLeave":// 主播暂时离开直播间
                LivePauseEntity pauseEntity = new Gson().fromJson(myType_Decrypt, LivePauseEntity.class);
                // Only temporarilyLeave, startTemporarilyLeave, systemLiveMsg and openLiveSystem
                // copy the separate body argument onto their entity; the other types ignore body.
                pauseEntity.body = body;
                EventBus.getDefault().post(pauseEntity);
                break;
            case "startTemporarilyLeave":// 主播从暂时离开状态恢复
                LiveResumeEntity resumeEntity = new Gson().fromJson(myType_Decrypt, LiveResumeEntity.class);
                resumeEntity.body = body;
                EventBus.getDefault().post(resumeEntity);
                break;
            case "systemLiveMsg":// 系统消息
                LiveSystemMsgEntity msgEntity = new Gson().fromJson(myType_Decrypt, LiveSystemMsgEntity.class);
                msgEntity.body = body;
                EventBus.getDefault().post(msgEntity);
                break;
            case "openLiveSystem":
                LiveOpenSystemEntity systemEntity = new Gson().fromJson(myType_Decrypt, LiveOpenSystemEntity.class);
                systemEntity.body = body;
                EventBus.getDefault().post(systemEntity);
                break;
            // An unrecognised type is dropped silently: nothing is posted and no error is raised.
            default:
                break;
        }
    }

    /**
     * 获取勋章
     *
     * @param authentication 认证等级
     * @param fansLevel      粉丝等级
     * @param userType       用户类型
     * @return 勋章图片资源, 没有勋章时为 0
     */
    public static int getMedalIcon(String authentication, String fansLevel, String userType) {
        String medalType;
        int medalIcon = 0;
        // A null userType, or any value other than 1 to 4, leaves medalIcon at 0, meaning no
        // medal. Types 3 and 4 get a fixed icon regardless of the two levels; only type 2 looks at
        // them.
        if (userType != null) {
            switch (userType) {
                case "1"://不显示徽章
                    break;
                case "2"://根据两个等级中较高一级显示勋章
                    if (authentication != null && fansLevel != null) {
                        try {
                            // The levels are compared as integers, but medalType keeps the
                            // original string, so the chosen string must still match a case label
                            // exactly. For example, authentication 3 and fansLevel 5 give 3 >= 5
                            // false, medalType 5, medal_gaoji. A level written as 05 parses fine
                            // but matches no label and yields 0. On a tie the authentication level
                            // wins.
                            int medalLevel_Aut = Integer.valueOf(authentication);
                            int medalLevel_Fan = Integer.valueOf(fansLevel);
                            medalType = medalLevel_Aut >= medalLevel_Fan ? authentication : fansLevel;
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.report(e);
                            // Reached when either level is not a parsable integer. Both are
                            // non-null in this branch, so the fallback always picks
                            // authentication: authentication abc with fansLevel 2 gives medalType
                            // abc and icon 0.
                            medalType = authentication != null ? authentication : fansLevel != null ? fansLevel : null;
                        }
                    } else {
                        // With one level null the other is used as it stands; with both null,
                        // medalType is null and the icon stays 0.
                        medalType = authentication != null ? authentication : fansLevel != null ? fansLevel : null;
                    }
                    if (medalType != null) {
                        // Only the strings 1 to 6 map to an icon; any other medalType leaves 0.
                        switch (medalType) {
                            case "1"://未认证
                                medalIcon = R.mipmap.medal_weirenzheng;
                                break;
                            case "2"://三级
                                medalIcon = R.mipmap.medal_sanji;
                                break;
                            case "3"://二级
                                medalIcon = R.mipmap.medal_erji;
                                break;
                            case "4"://一级
                                medalIcon = R.mipmap.medal_yiji;
                                break;
                            case "5"://高级
                                medalIcon = R.mipmap.medal_gaoji;
                                break;
                            case "6"://导师
                                medalIcon = R.mipmap.medal_daoshi;
                                break;
                        }
                    }
                    break;
                case "3":
                    medalIcon = R.mipmap.medal_show;
                    break;
                case "4":
                    medalIcon = R.mipmap.medal_teacher;
                    break;
            }
        }
        return medalIcon;
    }

    /**
     * 获取字幕徽章
     *
     * @param authentication 认证等级
     * @param fansLevel      粉丝等级
     * @param userType       用户类型
     * @return 字幕徽章图片资源, 没有徽章时为 0
     */
    public static int getSubtitleMedalIcon(String authentication, String fansLevel, String userType) {
        // Same selection rules as getMedalIcon step for step, but returning the zimu_ resources;
        // keep both methods in step when the rules change.
        String medalType;
        int medalIcon = 0;
        if (userType != null) {
            switch (userType) {
                case "1"://不显示徽章
                    break;
                case "2"://根据两个等级中较高一级显示勋章
                    if (authentication != null && fansLevel != null) {
                        try {
                            int medalLevel_Aut = Integer.valueOf(authentication);
                            int medalLevel_Fan = Integer.valueOf(fansLevel);
                            medalType = medalLevel_Aut >= medalLevel_Fan ? authentication : fansLevel;
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.report(e);
                            medalType = authentication != null ? authentication : fansLevel != null ? fansLevel : null;
                        }
                    } else {
                        medalType = authentication != null ? authentication : fansLevel != null ? fansLevel : null;
                    }
                    if (medalType != null) {
                        switch (medalType) {
                            case "1"://未认证
                                medalIcon = R.mipmap.zimu_medal_weirenzheng;
                                break;
                            case "2"://三级
                                medalIcon = R.mipmap.zimu_medal_sanji;
                                break;
                            case "3"://二级
                                medalIcon = R.mipmap.zimu_medal_erji;
                                break;
                            case "4"://一级
                                medalIcon = R.mipmap.zimu_medal_yiji;
                                break;
                            case "5"://高级
                                medalIcon = R.mipmap.zimu_medal_gaoji;
                                break;
                            case "6"://导师
                                medalIcon = R.mipmap.zimu_medal_daoshi;
                                break;
                        }
                    }
                    break;
                case "3":
                    medalIcon = R.mipmap.zimu_medal_show;
                    break;
                case "4":
                    medalIcon = R.mipmap.zimu_medal_teacher;
                    break;
            }
        }
        return medalIcon;
    }
}
