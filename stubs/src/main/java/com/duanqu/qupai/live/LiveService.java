// Stand-in for the Qupai live SDK (com.duanqu.qupai, not served by a registry): the streaming
// service that creates a live channel. There is no streaming service here: createLive does
// nothing and no listener is ever called. Written for this app, called members only.
package com.duanqu.qupai.live;

public class LiveService {
    private static final LiveService INSTANCE = new LiveService();

    public static LiveService getInstance() {
        return INSTANCE;
    }

    public void setCreateLiveListener(CreateLiveListener listener) {
    }

    public void createLive(String appKey, String accountId, String host) {
    }
}
