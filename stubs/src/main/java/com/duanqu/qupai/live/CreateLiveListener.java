// Stand-in for the Qupai live SDK (com.duanqu.qupai, not served by a registry). Written for this app.
package com.duanqu.qupai.live;

public interface CreateLiveListener {
    void onCreateLiveSuccess(String pushUrl, String playUrl, String replayUrl);

    void onCreateLiveError(int code, String message);
}
