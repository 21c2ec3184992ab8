// Part of the small working replacement of the app's backend, chat and upload servers, for tests and
// the README's start command. The chat (XMPP) side: the entry point the chat client stand-in
// (com.loovee.common.xmpp) will be connected to. Users are JIDs "<m_user_id>@mk"; team and live-room
// traffic goes to the service JID "group.mk" with a groupId (a team's m_group_id, a room's
// online_group_id). Every delivered message lands in the recipient's inbox (kept until drained) and
// is handed to the listener, if one is set. The sender of a chat message gets the server's ack: a
// message from "mk" with the same newsId.
package com.dralevo.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ChatHub {

    public static final String DOMAIN = "mk";
    public static final String GROUP_SERVICE = "group.mk";

    /** One message as the app's Message packet carries it (type "chat" or "system"). */
    public static final class Msg {
        public final String newsId, type, from, to, groupId, myType, body, custom;
        /** Time the hub accepted it, ms since the epoch. */
        public final long time;

        Msg(String newsId, String type, String from, String to, String groupId, String myType, String body, String custom, long time) {
            this.newsId = newsId;
            this.type = type;
            this.from = from;
            this.to = to;
            this.groupId = groupId;
            this.myType = myType;
            this.body = body;
            this.custom = custom;
            this.time = time;
        }

        Msg copyTo(String jid) {
            return new Msg(newsId, type, from, jid, groupId, myType, body, custom, time);
        }

        @Override
        public String toString() {
            return "Msg{" + type + " " + from + " -> " + to + (groupId != null ? " [" + groupId + "]" : "")
                    + " body=" + body + " custom=" + custom + " myType=" + myType + "}";
        }
    }

    /**
     * Gets every delivered message (recipient's bare JID, message), on the sender's thread, outside
     * the hub's lock (for pushes made by an API call, inside the backend's lock: keep it short).
     */
    public interface Listener {
        void onMessage(String jid, Msg message);
    }

    /** What the hub asks the backend: group members and chat passwords. */
    interface Directory {
        /** Bare chat ids (m_user_id) of a team's or a live room's members; empty if unknown. */
        List<String> members(String groupId);

        boolean checkPassword(String mUserId, String password);
    }

    /** Encodes the JSON of a live-room or system push into the myType the app decrypts (AesUtils). */
    public interface Encoder {
        String encode(String json);
    }

    private static final Map<String, List<Msg>> INBOXES = new LinkedHashMap<String, List<Msg>>();
    private static volatile Listener listener;
    private static volatile Directory directory;
    private static volatile Encoder aesEncoder = new Encoder() {
        @Override
        public String encode(String json) {
            return json;   // the app's AES scheme is not in the tree: plain JSON until it is chosen
        }
    };

    private ChatHub() {
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    /** Sets how live-room/system JSON is encrypted into myType (default: left as plain JSON). */
    public static void setAesEncoder(Encoder e) {
        aesEncoder = e;
    }

    static void setDirectory(Directory d) {
        directory = d;
    }

    /** Checks a chat login (m_user_id, m_pwd as user/get_user_list hands them out). */
    public static boolean login(String mUserId, String password) {
        Directory d = directory;
        return d != null && mUserId != null && d.checkPassword(bare(mUserId).replace("@" + DOMAIN, ""), password);
    }

    /** A plain 1:1 chat message. */
    public static Msg deliver(String from, String to, String body) {
        return deliver(from, to, body, null, null, null, "chat", null);
    }

    /**
     * Delivers one message. {@code to} is a user JID ("id@mk", or a bare id) or "group.mk" with a
     * groupId (fanned out to every member except the sender). A null newsId gets a random one.
     */
    public static Msg deliver(String from, String to, String body, String custom, String groupId,
                              String myType, String type, String newsId) {
        if (newsId == null) {
            newsId = UUID.randomUUID().toString().replace("-", "");
        }
        String t = type == null ? "chat" : type;
        Msg m = new Msg(newsId, t, from == null ? DOMAIN : jid(from), GROUP_SERVICE.equals(to) ? to : jid(to),
                groupId, myType, body, custom, System.currentTimeMillis());
        List<String[]> out = new ArrayList<String[]>();
        List<Msg> outMsgs = new ArrayList<Msg>();
        // members are looked up before taking the inbox lock (the directory takes the backend's lock)
        Directory d = directory;
        List<String> members = !GROUP_SERVICE.equals(to) || d == null || groupId == null
                ? Collections.<String>emptyList() : d.members(groupId);
        synchronized (INBOXES) {
            if (GROUP_SERVICE.equals(to)) {
                for (String member : members) {
                    String j = jid(member);
                    if (!j.equals(bare(m.from))) {
                        Msg c = m.copyTo(j);
                        put(j, c, out, outMsgs);
                    }
                }
            } else {
                put(bare(m.to), m, out, outMsgs);
            }
            // the server's ack of a user's chat message: from "mk", same newsId
            if ("chat".equals(t) && m.from.endsWith("@" + DOMAIN)) {
                Msg ack = new Msg(newsId, "chat", DOMAIN, bare(m.from), null, null, null, null, m.time);
                put(bare(m.from), ack, out, outMsgs);
            }
        }
        Listener l = listener;
        if (l != null) {
            for (int i = 0; i < out.size(); i++) {
                l.onMessage(out.get(i)[0], outMsgs.get(i));
            }
        }
        return m;
    }

    /** A push from the server to a team's or live room's members (from group.mk, myType set). */
    static Msg pushGroup(String groupId, String body, String myType) {
        return deliver(GROUP_SERVICE, GROUP_SERVICE, body, null, groupId, myType, "chat", null);
    }

    /** A system push to one user (from "mk", type system). */
    static Msg pushSystem(String mUserId, String body, String myType) {
        return deliver(DOMAIN, mUserId, body, null, null, myType, "system", null);
    }

    static String base64(String json) {
        return java.util.Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    static String aes(String json) {
        return aesEncoder.encode(json);
    }

    /** The messages waiting for a user (JID or bare id), oldest first; they stay in the inbox. */
    public static List<Msg> inbox(String user) {
        synchronized (INBOXES) {
            List<Msg> l = INBOXES.get(bare(jid(user)));
            return l == null ? new ArrayList<Msg>() : new ArrayList<Msg>(l);
        }
    }

    /** Takes (and removes) the messages waiting for a user. */
    public static List<Msg> drain(String user) {
        synchronized (INBOXES) {
            List<Msg> l = INBOXES.remove(bare(jid(user)));
            return l == null ? new ArrayList<Msg>() : l;
        }
    }

    /** Empties every inbox. */
    public static void clear() {
        synchronized (INBOXES) {
            INBOXES.clear();
        }
    }

    private static void put(String jid, Msg m, List<String[]> out, List<Msg> outMsgs) {
        List<Msg> l = INBOXES.get(jid);
        if (l == null) {
            l = new ArrayList<Msg>();
            INBOXES.put(jid, l);
        }
        l.add(m);
        out.add(new String[]{jid});
        outMsgs.add(m);
    }

    private static String jid(String user) {
        if (user == null) {
            return DOMAIN;
        }
        return user.indexOf('@') >= 0 || DOMAIN.equals(user) || GROUP_SERVICE.equals(user) ? user : user + "@" + DOMAIN;
    }

    private static String bare(String jid) {
        int slash = jid.indexOf('/');
        return (slash >= 0 ? jid.substring(0, slash) : jid).toLowerCase();
    }
}
