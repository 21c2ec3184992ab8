// Stand-in for the Qupai SDK (com.duanqu.qupai, not served by a registry): result of the SDK's
// authorization. Written for this app, called members only.
package com.duanqu.qupai.auth;

public interface QupaiAuthListener {
    void onAuthError(int errorCode, String message);

    void onAuthComplte(int responseCode, String responseMessage);
}
