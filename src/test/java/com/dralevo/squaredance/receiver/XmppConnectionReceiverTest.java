/*
 * Sends a conflict=true broadcast addressed to XmppConnectionReceiver by class, and passes when
 * the squaredance log tag holds the line the receiver writes for it.
 */
package com.dralevo.squaredance.receiver;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static com.dralevo.squaredance.TestUtil.settle;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XmppConnectionReceiverTest {

    /** The login-conflict broadcast reaches the receiver declared in the manifest, which logs the flag. */
    @Test
    public void conflictBroadcastIsHandled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the class makes the broadcast explicit, so only this receiver is chosen to
        // handle it.
        app.sendBroadcast(new Intent().setClass(app, XmppConnectionReceiver.class).putExtra("conflict", true));
        settle();
        assertTrue(ShadowLog.getLogsForTag("squaredance").stream().anyMatch(l -> "XmppConnectionReceiver conflict:true".equals(l.msg)));
    }
}
