// Stand-in for the Loovee common library's XMPPUtils: helpers for sending over the app's chat
// (XMPP) connection; written for this app, called members only.
package com.loovee.common.xmpp.utils;

import com.loovee.common.xmpp.core.XMPPConnection;
import com.loovee.common.xmpp.packet.Message;

public class XMPPUtils {
    private XMPPUtils() {
    }

    public static void sendMessage(Message message) {
        if (message != null) {
            XMPPConnection.send(message);
        }
    }
}
