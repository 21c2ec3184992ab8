/*
 * Logs the boolean "conflict" extra of each broadcast it receives, which reads as false when the
 * extra is absent, and does nothing else with it.
 */
package com.dralevo.squaredance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralevo.squaredance.util.Logger;

public class XmppConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean conflict = intent.getBooleanExtra("conflict", false);
        Logger.d("XmppConnectionReceiver conflict:" + conflict);
    }
}
