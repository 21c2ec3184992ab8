// Stand-in for the Baidu auto-update SDK's UICheckUpdateCallback: told when an update check has
// finished; written for this app, called members only.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
