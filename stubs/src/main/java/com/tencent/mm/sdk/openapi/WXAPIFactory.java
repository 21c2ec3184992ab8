// Stand-in for the WeChat SDK's WXAPIFactory: makes the IWXAPI handle; written for this app,
// called members only. Billing stand-in: there is no WeChat app here, so the handle reports it
// missing (not installed, API level 0), refuses every request (sendReq answers false) and finds
// no WeChat answer in any intent; a payment can never succeed through it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new NoWeChat();
    }

    private static final class NoWeChat implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }
    }
}
