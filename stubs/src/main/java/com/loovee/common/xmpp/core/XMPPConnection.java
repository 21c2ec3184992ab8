// Stand-in for the Loovee common library's XMPPConnection: the app's login to its chat (XMPP)
// server; written for this app, called members only. In-process only for now: the login state is
// kept in fields and sent messages are recorded; deliver() is the one place where a later change
// will hand them to a loopback chat server.
package com.loovee.common.xmpp.core;

import com.loovee.common.xmpp.packet.Message;

import java.util.ArrayList;
import java.util.List;

public class XMPPConnection {
    private static String user;
    private static boolean connected;
    private static final List<Message> sent = new ArrayList<Message>();

    private XMPPConnection() {
    }

    /** Logs in as the given user; answers whether that worked (false for an empty user id). */
    public static synchronized boolean login(String userId, String password) {
        if (userId == null || userId.length() == 0) {
            return false;
        }
        user = userId;
        connected = true;
        return true;
    }

    public static synchronized void logout() {
        user = null;
        connected = false;
    }

    /** Reconnects the logged-in user, if any; does nothing after logout. */
    public static synchronized void reConnectionIm() {
        connected = user != null;
    }

    public static synchronized boolean isConnected() {
        return connected;
    }

    /** Records the message and, while connected, hands it to deliver(). */
    public static synchronized void send(Message message) {
        sent.add(message);
        if (connected) {
            deliver(message);
        }
    }

    /** For tests: the messages sent so far, oldest first. */
    public static synchronized List<Message> getSentMessages() {
        return new ArrayList<Message>(sent);
    }

    private static void deliver(Message message) {
        // No chat server yet: the message stays in the sent record only.
    }
}
