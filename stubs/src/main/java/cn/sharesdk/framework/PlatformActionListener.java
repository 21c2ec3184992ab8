// Stand-in for ShareSDK's PlatformActionListener: told how a platform action (sign-in, user info,
// share) ended; written for this app, called members only.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
