// Part of the small working replacement of the app's backend, chat and upload servers, for tests and
// the README's start command. The chat (XMPP) side, the server of the chat client stand-in
// (com.loovee.common.xmpp), which BackendServer connects over chat/* (login, long poll, send,
// logout: one session per user, as an XMPP server ends the first on a second login). Users are
// JIDs "<m_user_id>@mk"; team and live-room traffic goes to the service JID "group.mk" with a
// groupId (a team's m_group_id, a room's online_group_id). Every delivered message lands in the
// recipient's inbox (kept until drained, by a poll or a test) and is handed to the listener, if one
// is set. The sender of a chat message gets the server's ack: a message from "mk" with the same
// newsId. A message for a user with no session is kept with a delay stamp (the app takes an
// offline message's time from it).
package com.dralevo.backend;

import com.dralevo.squaredance.util.CryptoUtil;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public final class ChatHub {

    public static final String DOMAIN = "mk";
    public static final String GROUP_SERVICE = "group.mk";

    /** One message as the app's Message packet carries it (type "chat" or "system"). */
    public static final class Msg {
        public final String newsId, type, from, to, groupId, myType, body, custom;
        /** Time the hub accepted it, ms since the epoch. */
        public final long time;
        /** Set when it reached an addressee with no session: handed out with a delay stamp. */
        public boolean delayed;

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

        /** A chat session of this user (bare m_user_id) has opened. */
        void opened(String mUserId);
    }

    private static final Map<String, List<Msg>> INBOXES = new LinkedHashMap<String, List<Msg>>();
    /** Chat sessions: token -> bare JID; guarded by INBOXES. */
    private static final Map<String, String> SESSIONS = new LinkedHashMap<String, String>();
    private static volatile Listener listener;
    private static volatile Directory directory;

    private ChatHub() {
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    static void setDirectory(Directory d) {
        directory = d;
    }

    /** Checks a chat login (m_user_id, m_pwd as user/get_user_list hands them out). */
    public static boolean login(String mUserId, String password) {
        Directory d = directory;
        return d != null && mUserId != null && d.checkPassword(bare(mUserId).replace("@" + DOMAIN, ""), password);
    }

    /**
     * Opens a chat session (m_user_id, m_pwd) and answers its token, or null for wrong credentials.
     * An earlier session of the same user ends (its waiting poll answers "logged out").
     */
    static String open(String mUserId, String password) {
        if (!login(mUserId, password)) {
            return null;
        }
        String j = bare(jid(mUserId));
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (INBOXES) {
            SESSIONS.values().removeAll(Collections.singleton(j));
            SESSIONS.put(token, j);
            INBOXES.notifyAll();
        }
        directory.opened(j.replace("@" + DOMAIN, ""));
        return token;
    }

    /** Ends a session; an unknown token is ignored. */
    static void close(String token) {
        synchronized (INBOXES) {
            SESSIONS.remove(token);
            INBOXES.notifyAll();
        }
    }

    /** The bare JID of a session, or null if the token is unknown (or ended). */
    static String sessionUser(String token) {
        synchronized (INBOXES) {
            return token == null ? null : SESSIONS.get(token);
        }
    }

    /**
     * The long poll: waits up to waitMs for messages to the session's user and takes them. Answers
     * null (and takes nothing) once the session is unknown or ended.
     */
    static List<Msg> poll(String token, long waitMs) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMs;
        synchronized (INBOXES) {
            while (true) {
                String j = token == null ? null : SESSIONS.get(token);
                if (j == null) {
                    return null;
                }
                List<Msg> l = INBOXES.get(j);
                long left = end - System.currentTimeMillis();
                if ((l != null && !l.isEmpty()) || left <= 0) {
                    return drain(j);
                }
                INBOXES.wait(left);
            }
        }
    }

    /** A message sent by a session's user (the sender is the session's user); null if the session is unknown. */
    static Msg send(String token, String to, String body, String custom, String groupId, String myType,
                    String type, String newsId) {
        String j = sessionUser(token);
        return j == null ? null : deliver(j, to, body, custom, groupId, myType, type, newsId);
    }

    /** A delay stamp as the app parses it (ISO-8601, UTC). */
    static String stamp(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(time));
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

    /** Encrypts the JSON of a live-room or system push into the myType the app decrypts (CryptoUtil). */
    static String aes(String json) {
        try {
            return CryptoUtil.getInstance().encrypt(json);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
        m.delayed = !SESSIONS.containsValue(jid);
        l.add(m);
        INBOXES.notifyAll();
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
