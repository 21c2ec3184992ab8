package com.dralevo.squaredance.live.manager;

import com.duanqu.qupai.auth.AuthService;
import com.duanqu.qupai.auth.QupaiAuthListener;
import com.dralevo.squaredance.MyApplication;
import com.dralevo.squaredance.api.ApiConfig;
import com.dralevo.squaredance.api.UserPrefs;
import com.dralevo.squaredance.util.Logger;

/**
 * Live authorization: exchanges the QuPai appKey/appSecret for the live access token, saves it in the user info and sets it as ApiConfig.appKey.
 */
public class LiveRoomManager {
    private static final LiveRoomManager INSTANCE = new LiveRoomManager();

    public static LiveRoomManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param space authorization space; the user id is used
     */
    public void requestAppKey(String appKey, String appSecret, String space) {
        AuthService service = AuthService.getInstance();
        service.setQupaiAuthListener(new QupaiAuthListener() {
            @Override
            public void onAuthError(int errorCode, String message) {
                Logger.d("LiveRoomManager", "直播授权失败:" + errorCode + " " + message);
            }

            @Override
            public void onAuthComplte(int responseCode, String responseMessage) {
                ApiConfig.appKey = responseMessage;
                UserPrefs.getInstance().getUserInfo().setQpAccessToken(responseMessage);
            }
        });
        service.startAuth(MyApplication.getInstance(), appKey, appSecret, space);
    }
}
