// Stand-in for the Bugtags SDK's BugtagsCallback: called after a feedback report has been sent;
// written for this app, called members only. The method keeps the name the app's decompiled code
// overrides today (a()).
package com.bugtags.library;

public interface BugtagsCallback {
    void a();
}
