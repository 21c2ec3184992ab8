// Part of the small working replacement of the app's backend, chat and upload servers, for tests and
// the README's start command. The whole state, in memory: the catalogue loaded from
// backend/catalogue.json at start, and everything the app's calls create (users, sessions, teams,
// videos, dynamics, ...). Handlers run one at a time under BackendServer's lock, so nothing here is
// synchronized on its own.
package com.dralevo.backend;

import com.dralevo.backend.BackendServer.ApiError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    // ---------------------------------------------------------------- plain state classes

    static final class User {
        String id, phone, passwd, nick = "", avatar = "", name = "", gender = "0", birthday = "";
        String userType = "1", provinceId = "", cityId = "", districtId = "";
        String inviteCode, invitedBy, mPwd, token, deviceId = "", uuid = "";
        String openId, unionId, thirdType;
        String bgImage = "";
        int gold, diamond, danceTicket, rank = 1, dvRank = 1, livePermit = 1;
        double lat = Double.NaN, lng = Double.NaN;
        long geoTime, regTime;
        boolean coach, passwordNeedsChange;
        String coachRemark = "", coachVideo = "", coachVideoPic = "";
        List<Map<String, Object>> labels = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> courses = new ArrayList<Map<String, Object>>();
        final Map<String, Long> medals = new LinkedHashMap<String, Long>();
        final Map<String, Long> follows = new LinkedHashMap<String, Long>();
        final List<String> signDays = new ArrayList<String>();   // yyyyMMdd, oldest first
        final Map<Integer, Long> taskClaims = new HashMap<Integer, Long>();
        final Set<Integer> closedTasks = new HashSet<Integer>();
        final Map<String, Record> collects = new LinkedHashMap<String, Record>();
        final Map<String, Record> downloads = new LinkedHashMap<String, Record>();
        final Map<String, Record> watches = new LinkedHashMap<String, Record>();
        /** Articles (article_id) of the news list already sent to this user as news notices. */
        final Set<String> newsSent = new HashSet<String>();
    }

    /** A row of a per-user list (favourite, download, watch): its own id and time. */
    static final class Record {
        final String id;
        final long time;

        Record(String id, long time) {
            this.id = id;
            this.time = time;
        }
    }

    static final class Member {
        String identity;      // "1" creator, "2" member
        String groupNick = "";
        long joinTime;
    }

    static final class Team {
        String id, name, desc = "", pic = "", creator, imId;
        long createTime;
        boolean deleted;
        final Map<String, Member> members = new LinkedHashMap<String, Member>();
        String noticeId, noticeTitle = "", noticeContent = "", noticeUser = "";
        long noticeTime;
        String studyVideoId;
    }

    static final class Apply {
        String id, groupId, userId, by, desc = "", kind;  // kind "apply" (user asks) or "invite" (manager asks)
        String status = "1";                                // "1" waiting, "3" agreed, "2" refused
        long time;
    }

    static final class Pic {
        String id, path;
        int cover;
    }

    static final class Video {
        String id, name, desc = "", userId, groupId = "", url, audioId = "", videoRes = "0";
        List<String> items = new ArrayList<String>();
        List<Pic> pics = new ArrayList<Pic>();
        int status = 2;            // 1 in review, 2 passed, 3 refused: nothing reviews here, so 2
        int plays, downs;
        long createTime;
        boolean deleted;
        final Set<String> likes = new LinkedHashSet<String>();
        final Map<String, Long> studiedBy = new LinkedHashMap<String, Long>();  // group id -> time

        String cover() {
            for (Pic p : pics) {
                if (p.cover == 1) {
                    return p.path;
                }
            }
            return pics.isEmpty() ? "" : pics.get(0).path;
        }
    }

    static final class Dynamic {
        String id, userId, content = "", videoId = "", title = "";
        int accessAuth;
        List<String> pics = new ArrayList<String>();
        Map<String, Object> dynaPara;
        long time;
        boolean deleted;
        final Map<String, Long> likes = new LinkedHashMap<String, Long>();
    }

    static final class Comment {
        String id, userId, type, originalId, replyTo = "", toUserId = "", content;
        long time;
    }

    static final class SystemMessage {
        String id, userId, content, type;
        long time;
        Map<String, Object> custom = new LinkedHashMap<String, Object>();
    }

    static final class Ledger {
        String id, userId, desc, type;   // type "1" in, "2" out
        int amount;
        long time;
    }

    static final class Order {
        String outTradeNo, userId, buyId, payWay, status = "0", kind;   // kind "diamond" or "course"
        boolean paidByTest;   // only BackendServer.markPaid, a test's own call, sets it
        String courseId = "", number = "", phone = "";
        int diamonds;
        double amount;
        long time;
    }

    static final class GiftRecord {
        String id, from, to, giftId, roomId;
        int price, type;
        long time;
    }

    static final class LiveRoom {
        String id, lordId, title = "", desc = "", cover = "", location = "", push, pull, playback, imId;
        String stat = "1";        // "1" live, "2" paused, "0" ended
        long start, end, lastBeat;
        int likes, tickets, watchCount;
        boolean playbackDeleted;
        final Map<String, Long> online = new LinkedHashMap<String, Long>();
        final Set<String> banned = new HashSet<String>();
        final Set<String> everWatched = new HashSet<String>();
        final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
    }

    static final class AuthApply {
        String id, userId, version, rank = "", haveCertificate = "", status = "0", type = "";
        long time;
        final Map<String, String> data = new LinkedHashMap<String, String>();
    }

    // ---------------------------------------------------------------- the state

    final JsonObject catalogue;
    private long nextId = 100000;
    final SecureRandom random = new SecureRandom();

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, String> phones = new HashMap<String, String>();          // phone -> user id
    final Map<String, Map<String, String>> devices = new LinkedHashMap<String, Map<String, String>>();
    final Map<String, String> smsCodes = new HashMap<String, String>();        // phone -> last code
    final Map<String, String> tickets = new HashMap<String, String>();         // vali_code -> phone
    final Map<String, Team> teams = new LinkedHashMap<String, Team>();
    final Map<String, Apply> applies = new LinkedHashMap<String, Apply>();
    final Map<String, Video> videos = new LinkedHashMap<String, Video>();
    final Map<String, Dynamic> dynamics = new LinkedHashMap<String, Dynamic>();
    final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
    final List<SystemMessage> messages = new ArrayList<SystemMessage>();
    final List<Ledger> gold = new ArrayList<Ledger>();
    final List<Ledger> diamonds = new ArrayList<Ledger>();
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    final List<GiftRecord> gifts = new ArrayList<GiftRecord>();
    final Map<String, LiveRoom> rooms = new LinkedHashMap<String, LiveRoom>();
    final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    final Map<String, AuthApply> authApplies = new LinkedHashMap<String, AuthApply>();
    final Map<String, Integer> keywords = new LinkedHashMap<String, Integer>();  // search word -> count
    final Map<String, String> keywordIds = new HashMap<String, String>();
    final Map<String, Integer> eventCounts = new LinkedHashMap<String, Integer>();
    final Map<String, String> uploadTokens = new HashMap<String, String>();     // token -> user id ("" if none)

    Store(JsonObject catalogue) {
        this.catalogue = catalogue;
        for (JsonElement e : arr("hot_tags")) {
            JsonObject t = e.getAsJsonObject();
            keywords.put(t.get("key_word").getAsString(), t.get("count").getAsInt());
            keywordIds.put(t.get("key_word").getAsString(), t.get("id").getAsString());
        }
        for (JsonElement e : arr("coaches")) {
            loadCoach(e.getAsJsonObject());
        }
        for (JsonElement e : arr("videos")) {
            JsonObject o = e.getAsJsonObject();
            Video v = new Video();
            v.id = o.get("video_id").getAsString();
            v.name = o.get("video_name").getAsString();
            v.desc = o.get("video_desc").getAsString();
            v.userId = o.get("user_id").getAsString();
            v.groupId = o.get("group_id").getAsString();
            for (JsonElement i : o.getAsJsonArray("item_ids")) {
                v.items.add(i.getAsString());
            }
            v.audioId = o.get("audio_id").getAsString();
            v.url = o.get("video_url").getAsString();
            Pic p = new Pic();
            p.id = newId();
            p.path = o.get("pic_path").getAsString();
            p.cover = 1;
            v.pics.add(p);
            v.plays = o.get("play_count").getAsInt();
            v.createTime = o.get("create_time").getAsLong();
            videos.put(v.id, v);
        }
    }

    static Store load() {
        InputStream in = Store.class.getResourceAsStream("/backend/catalogue.json");
        if (in == null) {
            throw new IllegalStateException("backend/catalogue.json is not on the class path");
        }
        try {
            JsonObject o = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            in.close();
            return new Store(o);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void loadCoach(JsonObject c) {
        User u = new User();
        u.id = c.get("user_id").getAsString();
        u.phone = c.get("phone").getAsString();
        u.passwd = null;                     // catalogue coaches cannot log in
        u.nick = c.get("nick_name").getAsString();
        u.name = c.get("name").getAsString();
        u.gender = c.get("gender").getAsString();
        u.avatar = c.get("avatar_address").getAsString();
        u.provinceId = c.get("province_id").getAsString();
        u.cityId = c.get("city_id").getAsString();
        u.districtId = c.get("district_id").getAsString();
        u.lat = c.get("lat").getAsDouble();
        u.lng = c.get("lng").getAsDouble();
        u.coach = true;
        u.userType = "1";
        u.rank = 5;
        u.dvRank = 3;
        u.coachRemark = c.get("remark").getAsString();
        u.coachVideo = c.get("video_url").getAsString();
        u.coachVideoPic = c.get("video_pic").getAsString();
        u.inviteCode = "I" + u.id;
        u.mPwd = randomHex(8);
        u.regTime = 1483200000000L;
        for (JsonElement l : c.getAsJsonArray("labels")) {
            u.labels.add(toMap(l.getAsJsonObject()));
        }
        for (JsonElement l : c.getAsJsonArray("courses")) {
            u.courses.add(toMap(l.getAsJsonObject()));
        }
        users.put(u.id, u);
        phones.put(u.phone, u.id);
        JsonObject g = c.getAsJsonObject("group");
        Team t = new Team();
        t.id = g.get("group_id").getAsString();
        t.name = g.get("group_name").getAsString();
        t.desc = g.get("group_desc").getAsString();
        t.pic = g.get("group_pic").getAsString();
        t.creator = u.id;
        t.imId = "g" + t.id;
        t.createTime = u.regTime;
        Member m = new Member();
        m.identity = "1";
        m.joinTime = t.createTime;
        t.members.put(u.id, m);
        teams.put(t.id, t);
    }

    // ---------------------------------------------------------------- catalogue access

    JsonArray arr(String key) {
        JsonArray a = catalogue.getAsJsonArray(key);
        return a == null ? new JsonArray() : a;
    }

    JsonObject find(String key, String idField, String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : arr(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(idField) && id.equals(o.get(idField).getAsString())) {
                return o;
            }
        }
        return null;
    }

    /** Catalogue object as a plain map (numbers stay numbers, nested objects and arrays too). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(JsonObject o) {
        return BackendServer.GSON.fromJson(o, LinkedHashMap.class);
    }

    /** Every media path of the catalogue (keys under demo/), for the file store's placeholders. */
    List<String> mediaKeys() {
        List<String> keys = new ArrayList<String>();
        collectMedia(catalogue, keys);
        return keys;
    }

    private static void collectMedia(JsonElement e, List<String> out) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                collectMedia(en.getValue(), out);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                collectMedia(c, out);
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("demo/")) {
            out.add(e.getAsString());
        }
    }

    // ---------------------------------------------------------------- small helpers

    String newId() {
        return String.valueOf(++nextId);
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    User userByPhone(String phone) {
        String id = phone == null ? null : phones.get(phone);
        return id == null ? null : users.get(id);
    }

    /** The user with this id, or the API's "user does not exist" error. */
    User needUser(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null) {
            throw new ApiError("1011", "用户不存在");
        }
        return u;
    }

    Team team(String id) {
        Team t = id == null ? null : teams.get(id);
        return t == null || t.deleted ? null : t;
    }

    Video video(String id) {
        Video v = id == null ? null : videos.get(id);
        return v == null || v.deleted ? null : v;
    }

    List<Team> teamsOf(String userId) {
        List<Team> out = new ArrayList<Team>();
        for (Team t : teams.values()) {
            if (!t.deleted && t.members.containsKey(userId)) {
                out.add(t);
            }
        }
        return out;
    }

    Set<String> teammates(String userId) {
        Set<String> out = new LinkedHashSet<String>();
        for (Team t : teamsOf(userId)) {
            out.addAll(t.members.keySet());
        }
        out.remove(userId);
        return out;
    }

    List<Video> videosOfTeam(String groupId) {
        List<Video> out = new ArrayList<Video>();
        for (Video v : videos.values()) {
            if (!v.deleted && groupId != null && groupId.equals(v.groupId)) {
                out.add(v);
            }
        }
        return out;
    }

    int fans(String userId) {
        int n = 0;
        for (User u : users.values()) {
            if (u.follows.containsKey(userId)) {
                n++;
            }
        }
        return n;
    }

    String areaName(String id) {
        if (id == null || id.length() == 0) {
            return "";
        }
        for (JsonElement c : catalogue.getAsJsonObject("nation_list").getAsJsonArray("list")) {
            for (JsonElement p : c.getAsJsonObject().getAsJsonArray("province")) {
                JsonObject po = p.getAsJsonObject();
                if (id.equals(po.get("pid").getAsString())) {
                    return po.get("pname").getAsString();
                }
                for (JsonElement ci : po.getAsJsonArray("city")) {
                    JsonObject co = ci.getAsJsonObject();
                    if (id.equals(co.get("cid").getAsString())) {
                        return co.get("cname").getAsString();
                    }
                    for (JsonElement d : co.getAsJsonArray("district")) {
                        if (id.equals(d.getAsJsonObject().get("did").getAsString())) {
                            return d.getAsJsonObject().get("dname").getAsString();
                        }
                    }
                }
            }
        }
        return "";
    }

    /** Gives the medal whose catalogue rule is {@code rule}, once per user. */
    void award(User u, String rule) {
        for (JsonElement e : arr("medals")) {
            JsonObject m = e.getAsJsonObject();
            if (rule.equals(m.get("rule").getAsString()) && !u.medals.containsKey(m.get("medal_id").getAsString())) {
                u.medals.put(m.get("medal_id").getAsString(), System.currentTimeMillis());
            }
        }
    }

    void addGold(User u, int amount, String desc) {
        u.gold += amount;
        gold.add(ledger(u, amount, desc));
    }

    void addDiamonds(User u, int amount, String desc) {
        u.diamond += amount;
        diamonds.add(ledger(u, amount, desc));
    }

    /** One line of a gold or diamond ledger: type "1" income, "2" spending. */
    private Ledger ledger(User u, int amount, String desc) {
        Ledger l = new Ledger();
        l.id = newId();
        l.userId = u.id;
        l.amount = Math.abs(amount);
        l.type = amount >= 0 ? "1" : "2";
        l.desc = desc;
        l.time = System.currentTimeMillis();
        return l;
    }

    SystemMessage notify(String userId, String type, String content, Map<String, Object> custom) {
        SystemMessage m = new SystemMessage();
        m.id = newId();
        m.userId = userId;
        m.type = type;
        m.content = content;
        m.time = System.currentTimeMillis();
        if (custom != null) {
            m.custom.putAll(custom);
        }
        messages.add(m);
        // join requests are pushed by Social.pushApply for the verification list; the others go to the system-news row
        if (!"joingroup".equals(m.custom.get("msg_type"))) {
            ChatHub.pushSystem(userId, content, ChatHub.base64(BackendServer.GSON.toJson(
                    BackendServer.m("msg_type", m.custom.get("msg_type"), "type", m.custom.get("type"), "apply_id", ""))));
        }
        return m;
    }
}
