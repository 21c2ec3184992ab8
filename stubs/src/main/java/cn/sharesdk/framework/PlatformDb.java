// Stand-in for ShareSDK's PlatformDb: the stored account of one platform (token, user id, name,
// icon); written for this app, called members only. No one ever signs in here, so the record is
// always empty and every getter answers null.
package cn.sharesdk.framework;

public class PlatformDb {
    public String get(String key) {
        return null;
    }

    public String getToken() {
        return null;
    }

    public String getTokenSecret() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public String getUserName() {
        return null;
    }
}
