// Stand-in for the Qupai SDK (com.duanqu.qupai, not served by a registry): authorization of the app
// key against Qupai's server, which returns the access token the live service needs. There is no
// Qupai server here: startAuth reports an error to the listener. Written for this app, called
// members only.
package com.duanqu.qupai.auth;

import android.content.Context;

public class AuthService {
    private static final AuthService INSTANCE = new AuthService();
    private QupaiAuthListener listener;

    public static AuthService getInstance() {
        return INSTANCE;
    }

    public void setQupaiAuthListener(QupaiAuthListener listener) {
        this.listener = listener;
    }

    public void startAuth(Context context, String appKey, String appSecret, String space) {
        if (listener != null) {
            listener.onAuthError(-1, "live service unavailable");
        }
    }
}
