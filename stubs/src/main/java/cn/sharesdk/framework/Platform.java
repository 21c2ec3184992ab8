// Stand-in for ShareSDK's Platform: one sign-in / sharing platform (WeChat, QQ, ...); written for
// this app, called members only. There is no sign-in or sharing service here: no account is ever
// valid, and showUser and share report onError to the listener, posted to the main looper.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    private final PlatformDb db = new PlatformDb();
    private volatile PlatformActionListener listener;

    public Platform(Context context) {
    }

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isAuthValid() {
        return false;
    }

    public void removeAccount() {
    }

    public PlatformDb getDb() {
        return db;
    }

    public void showUser(String account) {
        reportUnavailable(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        reportUnavailable(ACTION_SHARE);
    }

    /** The listener is read when the report runs, so one cleared in the meantime gets nothing. */
    private void reportUnavailable(final int action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlatformActionListener l = listener;
                if (l != null) {
                    l.onError(Platform.this, action, new Throwable(
                            getName() + ": sign-in and sharing service not available"));
                }
            }
        });
    }

    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String text;
        private String imageUrl;
        private String url;
        private String site;
        private String siteUrl;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
