// Stand-in for the Loovee common library's XMPPConnection: the app's login to its chat (XMPP)
// server; written for this app, called members only, plus setServer and setMessageListener for the
// app's setup. It talks to the chat server over HTTP at the address the app sets (the backend
// replacement's chat/ paths, see BackendServer.chat): login opens a session and starts one daemon
// thread that long-polls for messages and hands them to the listener on the main thread; sent
// messages go out in order on one daemon thread, and the server acknowledges each chat message
// (from "mk", same newsId). Sent messages are also recorded.
package com.loovee.common.xmpp.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loovee.common.xmpp.packet.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class XMPPConnection {

    /** Gets each incoming message, on the main thread. */
    public interface MessageListener {
        void onMessage(Message message);
    }

    private static final String TAG = "XMPPConnection";
    /** Pause before trying again when the server is absent or refused the session. */
    private static final long RETRY_MS = 2000;
    /** The server holds a poll up to 20 s. */
    private static final int POLL_READ_TIMEOUT_MS = 30000;

    private static String server;
    private static String user;
    private static String password;
    private static String token;
    private static boolean connected;
    /** Raised by every login and logout: a poll thread of an older session stops. */
    private static int session;
    private static Thread poller;
    private static final List<Message> sent = new ArrayList<Message>();
    private static volatile MessageListener listener;
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return daemon(r, "xmpp-send");
        }
    });

    private XMPPConnection() {
    }

    /** The chat server's base URL (its chat/ paths are below it). */
    public static synchronized void setServer(String baseUrl) {
        server = baseUrl == null || baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /**
     * Sets the one receiver of incoming messages. The app calls it once per process; a later call
     * (a new Application, as each test makes) starts without the old process's chat session.
     */
    public static void setMessageListener(MessageListener l) {
        boolean replaced = listener != null;
        listener = l;
        if (replaced) {
            logout();
        }
    }

    /**
     * Logs in as the given user and starts receiving: the session is opened by the background
     * receiver (no network on the caller's thread, which is the main thread in the app). Answers
     * false only for an empty user id.
     */
    public static boolean login(String userId, String password) {
        if (userId == null || userId.length() == 0) {
            return false;
        }
        String old;
        synchronized (XMPPConnection.class) {
            old = token;
            user = userId;
            XMPPConnection.password = password;
            token = null;
            connected = false;
            session++;
            startPoller();
        }
        closeSession(old);
        return true;
    }

    public static void logout() {
        String t;
        synchronized (XMPPConnection.class) {
            t = token;
            user = null;
            password = null;
            token = null;
            connected = false;
            session++;
            poller = null;
        }
        closeSession(t);
    }

    /** Ends a server session (off the caller's thread), which also answers its waiting poll. */
    private static void closeSession(final String t) {
        if (t != null) {
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        call("POST", "chat/logout?token=" + URLEncoder.encode(t, "UTF-8"), null, 10000);
                    } catch (IOException e) {
                        Log.w(TAG, "logout: " + e);
                    }
                }
            });
        }
    }

    /** Reconnects the logged-in user, if any (logs in again when receiving stopped); does nothing after logout. */
    public static synchronized void reConnectionIm() {
        if (user != null && (poller == null || !poller.isAlive())) {
            token = null;
            connected = false;
            session++;
            startPoller();
        }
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

    /** Sends the message to the server (in order, off the caller's thread); a failed send is only logged. */
    private static void deliver(Message message) {
        final String path;
        final JSONObject json;
        try {
            path = "chat/send?token=" + URLEncoder.encode(token, "UTF-8");
            json = toJson(message);
        } catch (IOException | JSONException e) {
            Log.w(TAG, "send: " + e);
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (call("POST", path, json, 10000) == null) {
                        Log.w(TAG, "send: no session");
                    }
                } catch (IOException e) {
                    Log.w(TAG, "send: " + e);
                }
            }
        });
    }

    // ---------------------------------------------------------------- receiving

    /** Starts the poll thread of the current session (caller holds the class lock). */
    private static void startPoller() {
        final int mySession = session;
        final String myUser = user;
        final String myPassword = password;
        poller = daemon(new Runnable() {
            @Override
            public void run() {
                poll(mySession, myUser, myPassword);
            }
        }, "xmpp-poll");
        poller.start();
    }

    /** The poll loop of one session: logs in again when the session ended, waits RETRY_MS when the server is absent. */
    private static void poll(int mySession, String myUser, String myPassword) {
        while (true) {
            String t;
            synchronized (XMPPConnection.class) {
                if (session != mySession) {
                    return;
                }
                t = token;
            }
            try {
                if (t == null) {
                    String fresh = openSession(myUser, myPassword);
                    synchronized (XMPPConnection.class) {
                        if (session != mySession) {
                            return;
                        }
                        token = fresh;
                        connected = fresh != null;
                    }
                    if (fresh == null) {
                        pause();
                    }
                    continue;
                }
                JSONObject answer = call("GET", "chat/poll?token=" + URLEncoder.encode(t, "UTF-8"), null, POLL_READ_TIMEOUT_MS);
                if (answer == null) {
                    // the session ended on the server: log in again after a pause
                    synchronized (XMPPConnection.class) {
                        if (session != mySession) {
                            return;
                        }
                        token = null;
                        connected = false;
                    }
                    pause();
                    continue;
                }
                synchronized (XMPPConnection.class) {
                    if (session == mySession) {
                        connected = true;
                    }
                }
                JSONArray messages = answer.optJSONArray("messages");
                for (int i = 0; messages != null && i < messages.length(); i++) {
                    dispatch(myUser, fromJson(messages.getJSONObject(i)));
                }
            } catch (IOException | JSONException e) {
                Log.w(TAG, "poll: " + e);
                synchronized (XMPPConnection.class) {
                    if (session != mySession) {
                        return;
                    }
                    connected = false;
                }
                pause();
            }
        }
    }

    /** Hands one message to the listener on the main thread, unless its user has logged out meanwhile. */
    private static void dispatch(final String forUser, final Message message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (XMPPConnection.class) {
                    if (!forUser.equals(user)) {
                        return;
                    }
                }
                MessageListener l = listener;
                if (l != null) {
                    l.onMessage(message);
                }
            }
        });
    }

    private static void pause() {
        try {
            Thread.sleep(RETRY_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- the wire (see BackendServer.chat)

    /** Opens a session: its token, or null if the server refused the login. */
    private static String openSession(String userId, String password) throws IOException {
        try {
            JSONObject answer = call("POST", "chat/login", new JSONObject().put("user", userId).put("password", password), 10000);
            return answer == null ? null : text(answer, "token");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject toJson(Message m) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("type", m.getType() == null ? null : m.getType().name());
        o.put("newsId", m.getNewsId());
        o.put("from", m.getFrom());
        o.put("to", m.getTo());
        o.put("groupId", m.getGroupId());
        o.put("myType", m.getMyType());
        o.put("body", m.getBody());
        // custom goes into the message XML as given (already escaped), so the receiver reads it unescaped
        o.put("custom", unescape(m.getCustom()));
        return o;
    }

    private static Message fromJson(JSONObject o) {
        Message m = new Message();
        m.setType("system".equals(text(o, "type")) ? Message.Type.system : Message.Type.chat);
        m.setNewsId(text(o, "newsId"));
        m.setFrom(text(o, "from"));
        m.setTo(text(o, "to"));
        m.setGroupId(text(o, "groupId"));
        m.setMyType(text(o, "myType"));
        m.setBody(text(o, "body"));
        m.setCustom(text(o, "custom"));
        m.setStamp(text(o, "stamp"));
        return m;
    }

    private static String text(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }

    private static String unescape(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    /** One request: the JSON answer, or null for HTTP 401 (no session / wrong login); other failures throw. */
    private static JSONObject call(String method, String path, JSONObject body, int readTimeoutMs) throws IOException {
        String base;
        synchronized (XMPPConnection.class) {
            base = server;
        }
        if (base == null) {
            throw new IOException("no chat server set");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            c.setConnectTimeout(5000);
            c.setReadTimeout(readTimeoutMs);
            c.setRequestMethod(method);
            if (body != null) {
                byte[] bytes = body.toString().getBytes("UTF-8");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = c.getOutputStream();
                out.write(bytes);
                out.close();
            } else if ("POST".equals(method)) {
                c.setDoOutput(true);
                c.getOutputStream().close();
            }
            int status = c.getResponseCode();
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                return null;
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + path);
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                all.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(all.toString("UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            c.disconnect();
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
