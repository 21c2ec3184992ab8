// Part of the small working replacement of the app's backend, chat and upload servers, for tests and
// the README's start command. Handlers for follows, live rooms (create, join, leave, pause, chat,
// likes, viewers, bans, reports, playbacks), gifts and the anchor's income. Room events reach the app
// only as chat pushes, so each one is also pushed to the room's online_group_id through ChatHub
// (myType = the event JSON, encoded by ChatHub's AES encoder).
package com.dralevo.backend;

import com.dralevo.backend.BackendServer.ApiError;
import com.dralevo.backend.BackendServer.IdOf;
import com.dralevo.backend.BackendServer.Req;
import com.dralevo.backend.Store.GiftRecord;
import com.dralevo.backend.Store.LiveRoom;
import com.dralevo.backend.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.dralevo.backend.BackendServer.m;
import static com.dralevo.backend.BackendServer.media;
import static com.dralevo.backend.BackendServer.s;

final class Live {

    private final Store st;

    Live(Store st) {
        this.st = st;
    }

    private LiveRoom needRoom(String id) {
        LiveRoom room = id == null ? null : st.rooms.get(id);
        if (room == null) {
            throw new ApiError("1037", "直播间不存在");
        }
        return room;
    }

    private LiveRoom openRoom(String id) {
        LiveRoom room = needRoom(id);
        if ("0".equals(room.stat)) {
            throw new ApiError("1038", "直播已结束");
        }
        return room;
    }

    /** The user's room that is live (or paused) now, else null. */
    private LiveRoom liveRoomOf(String userId) {
        for (LiveRoom room : st.rooms.values()) {
            if (room.lordId.equals(userId) && !"0".equals(room.stat)) {
                return room;
            }
        }
        return null;
    }

    private LiveRoom lastRoomOf(String userId) {
        LiveRoom last = null;
        for (LiveRoom room : st.rooms.values()) {
            if (room.lordId.equals(userId)) {
                last = room;
            }
        }
        return last;
    }

    private static String liveType(User u) {
        return u.coach ? "2" : "1";
    }

    private void push(LiveRoom room, Map<String, Object> event, String body) {
        ChatHub.pushGroup(room.imId, body, ChatHub.aes(BackendServer.GSON.toJson(event)));
    }

    private Map<String, Object> who(User u, LiveRoom room, String type) {
        return m("type", type, "live_room_id", room.id, "user_id", u.id, "nick_name", u.nick, "avatar_address", media(u.avatar),
                "rank", s(u.rank), "dv_rank", s(u.dvRank), "user_type", s(u.userType), "live_user_type", liveType(u));
    }

    private static boolean follows(User viewer, String target) {
        return viewer != null && viewer.follows.containsKey(target);
    }

    // ================================================================= follows

    Object follow(Req r) {
        User target = st.needUser(r.need("target_id"));
        if (target.id.equals(r.user.id)) {
            throw new ApiError("1036", "不能关注自己");
        }
        if (!r.user.follows.containsKey(target.id)) {
            r.user.follows.put(target.id, System.currentTimeMillis());
            LiveRoom room = liveRoomOf(target.id);
            if (room != null && room.online.containsKey(r.user.id)) {
                push(room, who(r.user, room, "attentionLord"), r.user.nick + "关注了主播");
            }
        }
        return m();
    }

    Object unfollow(Req r) {
        r.user.follows.remove(r.need("target_id"));
        return m();
    }

    /** category 1: whom target follows; 2: target's fans; 3: target's teammates. */
    Object attentionList(Req r) {
        User target = st.needUser(r.str("target_id", r.str("user_id")));
        User viewer = st.users.get(r.str("user_id", ""));
        int category = r.num("category", 1);
        Set<String> ids = new LinkedHashSet<String>();
        if (category == 1) {
            ids.addAll(BackendServer.reversed(target.follows.keySet()));
        } else if (category == 2) {
            for (User u : st.users.values()) {
                if (u.follows.containsKey(target.id)) {
                    ids.add(u.id);
                }
            }
        } else {
            ids.addAll(st.teammates(target.id));
        }
        List<String> l = new ArrayList<String>(ids);
        List<Object> out = new ArrayList<Object>();
        for (String id : BackendServer.after(l, new IdOf<String>() {
            public String id(String s) {
                return s;
            }
        }, r.str("record_id"), r.num("size", 20))) {
            User u = st.users.get(id);
            LiveRoom room = liveRoomOf(id);
            List<Store.Team> shared = st.teamsOf(id);
            out.add(m("pic_path", media(u.avatar), "play_status", room == null ? 0 : 1, "name", u.nick, "record_id", u.id,
                    "live_room_id", room == null ? "" : room.id, "is_attent", follows(viewer, u.id) ? 1 : 0,
                    "live_user_type", liveType(u), "rank", u.rank, "dv_rank", u.dvRank,
                    "group_id", shared.isEmpty() ? "" : shared.get(0).id, "user_id", u.id));
        }
        return m("list", out, "count", l.size());
    }

    Object memberDetail(Req r) {
        User u = st.needUser(r.need("view_user_id"));
        User viewer = st.users.get(r.str("user_id", ""));
        LiveRoom room = liveRoomOf(u.id);
        int dynamics = 0, backs = 0, teamVideos = 0;
        for (Store.Dynamic d : st.dynamics.values()) {
            if (!d.deleted && d.userId.equals(u.id)) {
                dynamics++;
            }
        }
        for (LiveRoom x : st.rooms.values()) {
            if (x.lordId.equals(u.id) && "0".equals(x.stat) && !x.playbackDeleted) {
                backs++;
            }
        }
        List<Store.Team> teams = st.teamsOf(u.id);
        for (Store.Team t : teams) {
            teamVideos += st.videosOfTeam(t.id).size();
        }
        boolean same = viewer != null && st.teammates(viewer.id).contains(u.id);
        return m("anchor_flag", room == null ? "0" : "1", "attent_count", u.follows.size(), "dance_dynamic_count", dynamics,
                "fans_count", st.fans(u.id), "is_attention", follows(viewer, u.id) ? 1 : 0, "lord_id", u.id, "lord_name", u.nick,
                "lord_pic_path", media(u.avatar), "m_user_id", u.id, "rank", u.rank, "dv_rank", u.dvRank,
                "room_id", room == null ? "" : room.id, "user_type", s(u.userType), "live_user_type", liveType(u),
                "video_back_count", backs, "video_status", room == null ? 0 : 1, "same_group", same ? 1 : 0,
                "live_user_No", u.id, "rank_info", "", "group_count", teams.size(), "group_video_count", teamVideos);
    }

    Object search(Req r) {
        String key = r.need("key_word").trim();
        User viewer = st.users.get(r.str("user_id", ""));
        List<User> l = new ArrayList<User>();
        for (User u : st.users.values()) {
            if (u.nick.contains(key) || u.id.equals(key)) {
                l.add(u);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (User u : BackendServer.after(l, new IdOf<User>() {
            public String id(User u) {
                return u.id;
            }
        }, r.str("record_id"), r.num("size", 20))) {
            LiveRoom room = liveRoomOf(u.id);
            out.add(m("pic_path", media(u.avatar), "user_name", u.nick, "record_id", u.id, "live_room_id", room == null ? "" : room.id,
                    "is_attent", follows(viewer, u.id) ? 1 : 0, "live_no", u.id, "user_id", u.id, "play_status", room == null ? 0 : 1));
        }
        return m("list", out, "count", l.size(), "key_word", key);
    }

    // ================================================================= rooms

    private Map<String, Object> roomInfo(LiveRoom room) {
        User lord = st.users.get(room.lordId);
        List<Store.Team> teams = st.teamsOf(room.lordId);
        return m("live_room_id", room.id, "stat", room.stat, "video_url", room.pull, "video_title", room.title,
                "video_desc", room.desc, "gc_id", teams.isEmpty() ? "" : teams.get(0).id, "push_url", room.push,
                "pull_url", room.pull, "playback_url", media(room.playback), "online_group_id", room.imId,
                "dance_ticket", room.tickets, "lord_id", lord.id, "lord_name", lord.nick, "lord_pic_path", media(lord.avatar),
                "rank", s(lord.rank), "dv_rank", s(lord.dvRank), "user_type", s(lord.userType), "live_user_type", liveType(lord));
    }

    /** channel/create_video: opens a room (an open room of the same anchor is ended first). */
    Object createRoom(Req r) {
        LiveRoom old = liveRoomOf(r.user.id);
        if (old != null) {
            end(old, "主播开始了新的直播");
        }
        LiveRoom room = new LiveRoom();
        room.id = st.newId();
        room.lordId = r.user.id;
        room.imId = "r" + room.id;
        room.cover = r.str("cover_url", "");
        room.title = r.str("video_title", r.user.nick + "的直播");
        room.location = r.str("location", "");
        room.push = r.str("push_url", "rtmp://127.0.0.1/live/" + room.id);
        room.pull = r.str("pull_url", room.push);
        room.playback = r.str("playback_url", "live/" + room.id + ".mp4");
        room.start = System.currentTimeMillis();
        room.lastBeat = room.start;
        room.online.put(r.user.id, room.start);
        st.rooms.put(room.id, room);
        return roomInfo(room);
    }

    private void end(LiveRoom room, String reason) {
        room.stat = "0";
        room.end = System.currentTimeMillis();
        User lord = st.users.get(room.lordId);
        push(room, m("avatara_address", media(lord.avatar), "nick_name", lord.nick, "type", "endLiveRoom", "live_room_id", room.id,
                "user_id", lord.id, "dance_ticket", room.tickets, "reason", reason, "live_cover", media(room.cover),
                "live_time", (room.end - room.start) / 1000, "like_count", room.likes, "avatar_address", media(lord.avatar),
                "watch_count", room.watchCount), reason);
        room.online.clear();
    }

    private Map<String, Object> leftInfo(LiveRoom room, User viewer) {
        User lord = st.users.get(room.lordId);
        long end = "0".equals(room.stat) ? room.end : System.currentTimeMillis();
        return m("creater", lord.id, "live_time", (end - room.start) / 1000, "live_cover", media(room.cover),
                "onlineNumber", room.online.size(), "like_count", room.likes, "watch_count", room.watchCount,
                "dance_ticket", room.tickets, "live_room_id", room.id, "live_user_type", liveType(lord), "nick_name", lord.nick,
                "avatara_address", media(lord.avatar), "rank", s(lord.rank), "dv_rank", s(lord.dvRank),
                "is_attention", follows(viewer, lord.id) ? 1 : 0, "live_end_time", "0".equals(room.stat) ? room.end : 0L,
                "live_start_time", room.start, "live_playback_url", media(room.playback));
    }

    /** The anchor leaving ends the room; a viewer leaving just leaves. */
    Object leave(Req r) {
        LiveRoom room = needRoom(r.need("live_room_id"));
        if (room.lordId.equals(r.user.id)) {
            if (!"0".equals(room.stat)) {
                end(room, "主播结束了直播");
            }
        } else if (room.online.remove(r.user.id) != null) {
            push(room, m("type", "exitLiveRoom", "exitLiveRoom", "exitLiveRoom", "live_room_id", room.id, "user_id", r.user.id, "nick_name", r.user.nick),
                    r.user.nick + "离开了直播间");
        }
        return leftInfo(room, r.user);
    }

    /** type "1": join the anchor's live room; "2": a playback (live_room_id or the anchor's last room). */
    Object join(Req r) {
        User lord = st.needUser(r.need("lord_id"));
        String type = r.str("type", "1");
        LiveRoom room;
        if (r.has("live_room_id")) {
            room = needRoom(r.str("live_room_id"));
        } else if ("1".equals(type)) {
            room = liveRoomOf(lord.id);
            if (room == null) {
                throw new ApiError("1040", "主播当前不在直播");
            }
        } else {
            room = lastRoomOf(lord.id);
            if (room == null) {
                throw new ApiError("1037", "直播间不存在");
            }
        }
        User u = r.path.startsWith("channel/live/") ? r.user : null;
        if (u != null && "1".equals(type) && !"0".equals(room.stat) && !room.online.containsKey(u.id)) {
            room.online.put(u.id, System.currentTimeMillis());
            push(room, who(u, room, "joinLiveRoom"), u.nick + "进入了直播间");
            // the joiner's own start-up push with the room's counters
            Map<String, Object> ev = who(u, room, "addLiveRoom");
            ev.put("like_count", s(room.likes));
            ev.put("onlineNumber", s(room.online.size()));
            ev.put("dance_ticket", s(room.tickets));
            ChatHub.deliver(ChatHub.GROUP_SERVICE, u.id, u.nick + "进入了直播间", null, room.imId,
                    ChatHub.aes(BackendServer.GSON.toJson(ev)), "chat", null);
        }
        String viewer = u != null ? u.id : "guest-" + st.newId();
        if (room.everWatched.add(viewer)) {
            room.watchCount++;
        }
        return m("live_room_id", room.id, "lord_id", lord.id, "live_user_type", liveType(lord), "lord_pic_path", media(lord.avatar),
                "lord_name", lord.nick, "lord_no", lord.id, "online_number", s(room.online.size()), "stat", room.stat,
                "push_url", room.lordId.equals(viewer) ? room.push : "", "pull_url", room.pull, "video_url", room.pull,
                "video_title", room.title, "video_desc", room.desc, "user_type", s(lord.userType),
                "gc_id", st.teamsOf(lord.id).isEmpty() ? "" : st.teamsOf(lord.id).get(0).id, "online_group_id", room.imId,
                "playback_url", media(room.playback), "like_count", s(room.likes), "dance_ticket", s(room.tickets),
                "rank", s(lord.rank), "dv_rank", s(lord.dvRank), "is_attention", follows(u, lord.id) ? 1 : 0);
    }

    Object roomUsers(Req r) {
        LiveRoom room = needRoom(r.need("live_room_id"));
        List<String> ids = new ArrayList<String>();
        for (String id : ("0".equals(room.stat) ? room.everWatched : room.online.keySet())) {
            if (!id.equals(room.lordId) && st.users.containsKey(id)) {
                ids.add(id);
            }
        }
        List<Object> out = new ArrayList<Object>();
        String last = "";
        for (String id : BackendServer.after(ids, new IdOf<String>() {
            public String id(String s) {
                return s;
            }
        }, r.str("live_room_mer_id"), r.num("size", 50))) {
            User u = st.users.get(id);
            out.add(m("user_id", u.id, "avatar_address", media(u.avatar), "nick_name", u.nick, "rank", s(u.rank),
                    "dv_rank", s(u.dvRank), "live_user_type", liveType(u), "user_type", s(u.userType)));
            last = u.id;
        }
        return m("list", out, "count", ids.size(), "like_count", s(room.likes), "online_number", s(room.online.size()),
                "live_room_mer_id", last);
    }

    Object heartbeat(Req r) {
        LiveRoom room = openRoom(r.need("live_room_id"));
        room.lastBeat = System.currentTimeMillis();
        if (!room.lordId.equals(r.user.id)) {
            room.online.put(r.user.id, room.lastBeat);
        }
        return m();
    }

    Object sendMessage(Req r) {
        LiveRoom room = needRoom(r.need("room_id"));
        String content = r.need("content");
        if (room.banned.contains(r.user.id)) {
            throw new ApiError("1039", "你已被禁言");
        }
        Map<String, Object> ev = who(r.user, room, "liveSendMessage");
        ev.put("isSystemMsg", false);
        ev.put("content", content);
        ev.put("onlineNumber", s(room.online.size()));
        ev.put("like_count", s(room.likes));
        room.messages.add(ev);
        if (!"0".equals(room.stat)) {
            push(room, ev, content);
        }
        return m();
    }

    Object approve(Req r) {
        LiveRoom room = openRoom(r.need("room_id"));
        room.likes++;
        Map<String, Object> ev = who(r.user, room, "liveRoomPraise");
        ev.put("exitLiveRoom", "");
        push(room, ev, r.user.nick + "点了赞");
        return m();
    }

    Object memberInfo(Req r) {
        LiveRoom room = needRoom(r.need("live_room_id"));
        User u = st.needUser(r.need("view_user_id"));
        LiveRoom own = lastRoomOf(u.id);
        return m("dance_ticket", s(u.danceTicket), "dv_rank", u.dvRank, "line_count", s(room.online.size()),
                "group_count", st.teamsOf(u.id).size(), "attent_count", u.follows.size(), "fans_count", st.fans(u.id),
                "start_time", own == null ? "" : s(own.start), "lord_name", u.nick, "is_banned", room.banned.contains(u.id) ? 1 : 0,
                "lord_id", u.id, "live_user_type", liveType(u), "lord_pic_path", media(u.avatar), "user_type", s(u.userType),
                "rank", u.rank, "is_attention", follows(r.user, u.id) ? 1 : 0, "live_user_No", u.id);
    }

    Object giftList(Req r) {
        List<Object> out = new ArrayList<Object>();
        for (JsonElement e : st.arr("gifts")) {
            JsonObject g = e.getAsJsonObject();
            out.add(m("gif_pic_path", media(g.get("gif_pic_path").getAsString()), "gift_pic_path", media(g.get("gift_pic_path").getAsString()),
                    "gift_id", g.get("gift_id").getAsString(), "gift_name", g.get("gift_name").getAsString(),
                    "gold_num", g.get("gold_num").getAsInt(), "type", g.get("type").getAsInt()));
        }
        return m("diamond_num", r.user == null ? 0 : r.user.diamond, "gold_num", r.user == null ? 0 : r.user.gold, "list", out);
    }

    Object reportList(Req r) {
        List<Object> out = new ArrayList<Object>();
        for (JsonElement e : st.arr("report_reasons")) {
            JsonObject o = e.getAsJsonObject();
            out.add(m("report_id", o.get("report_id").getAsString(), "content", o.get("content").getAsString(), "live_room_id", ""));
        }
        return m("list", out);
    }

    /** type 1 gifts cost gold, type 2 diamonds; the anchor earns the price as dance tickets. */
    Object giveGift(Req r) {
        JsonObject g = st.find("gifts", "gift_id", r.need("gift_id"));
        if (g == null) {
            throw new ApiError("1043", "礼物不存在");
        }
        LiveRoom room = openRoom(r.need("room_id"));
        if (room.lordId.equals(r.user.id)) {
            throw new ApiError("1044", "不能给自己送礼物");
        }
        int price = g.get("gold_num").getAsInt();
        int type = g.get("type").getAsInt();
        if (type == 1) {
            if (r.user.gold < price) {
                throw new ApiError("1041", "金币不足");
            }
            st.addGold(r.user, -price, "送礼物：" + g.get("gift_name").getAsString());
        } else {
            if (r.user.diamond < price) {
                throw new ApiError("1042", "钻石不足");
            }
            st.addDiamonds(r.user, -price, "送礼物：" + g.get("gift_name").getAsString());
        }
        User lord = st.users.get(room.lordId);
        // only diamond gifts count toward the anchor's dance tickets (earnings)
        int tickets = type == 1 ? 0 : price;
        lord.danceTicket += tickets;
        room.tickets += tickets;
        GiftRecord rec = new GiftRecord();
        rec.id = st.newId();
        rec.from = r.user.id;
        rec.to = lord.id;
        rec.giftId = g.get("gift_id").getAsString();
        rec.roomId = room.id;
        rec.price = price;
        rec.type = type;
        rec.time = System.currentTimeMillis();
        st.gifts.add(rec);
        Map<String, Object> ev = who(r.user, room, "liveGifts");
        ev.put("gift_id", rec.giftId);
        ev.put("pic_path", media(g.get("gift_pic_path").getAsString()));
        ev.put("gift_name", g.get("gift_name").getAsString());
        ev.put("room_id", room.id);
        ev.put("continue_num", s(r.num("continue_num", 1)));
        ev.put("dance_ticket", s(room.tickets));
        ev.put("gift_gif_path", media(g.get("gif_pic_path").getAsString()));
        push(room, ev, r.user.nick + "送出了" + g.get("gift_name").getAsString());
        return m("gold_num", r.user.gold, "diamond_num", r.user.diamond,
                "change_tips", "送出" + g.get("gift_name").getAsString() + (tickets > 0 ? "，主播获得" + tickets + "舞票" : ""));
    }

    Object receivedGifts(Req r) {
        int type = r.num("type", 1);
        int gold = 0, diamond = 0;
        List<GiftRecord> l = new ArrayList<GiftRecord>();
        for (GiftRecord g : BackendServer.reversed(st.gifts)) {
            if (g.to.equals(r.user.id)) {
                if (g.type == 1) {
                    gold += g.price;
                } else {
                    diamond += g.price;
                }
                if (g.type == type) {
                    l.add(g);
                }
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (GiftRecord g : BackendServer.after(l, new IdOf<GiftRecord>() {
            public String id(GiftRecord g) {
                return g.id;
            }
        }, r.str("record_id"), r.num("page_size", 20))) {
            User from = st.users.get(g.from);
            JsonObject gift = st.find("gifts", "gift_id", g.giftId);
            out.add(m("avatar_address", media(from.avatar), "gift_pic_path", media(gift.get("gift_pic_path").getAsString()),
                    "gift_name", gift.get("gift_name").getAsString(), "gift_date", s(g.time), "user_id", from.id,
                    "user_name", from.nick, "price", s(g.price), "record_id", g.id));
        }
        return m("total_gold_num", s(gold), "total_diamond_num", s(diamond), "list", out);
    }

    Object profit(Req r) {
        User u = st.needUser(r.need("user_id"));
        return m("dance_ticket", u.danceTicket, "money", u.danceTicket / 10f);
    }

    Object report(Req r) {
        String reason = r.need("report_id");
        if (st.find("report_reasons", "report_id", reason) == null) {
            throw new ApiError("1043", "举报原因不存在");
        }
        st.needUser(r.need("reported_id"));
        Map<String, String> rep = new java.util.LinkedHashMap<String, String>();
        rep.put("user_id", r.user.id);
        rep.put("reported_id", r.str("reported_id"));
        rep.put("report_id", reason);
        rep.put("room_id", r.str("room_id", ""));
        rep.put("time", s(System.currentTimeMillis()));
        st.reports.add(rep);
        return m();
    }

    /** type 1 bans the target from the room's chat, anything else lifts the ban; anchor only. */
    Object ban(Req r) {
        LiveRoom room = needRoom(r.need("room_id"));
        User target = st.needUser(r.need("target_id"));
        if (!room.lordId.equals(r.user.id)) {
            throw new ApiError("1044", "只有主播可以禁言");
        }
        if (r.num("type", 1) == 1) {
            room.banned.add(target.id);
            push(room, m("type", "systemLiveMsg", "live_room_id", room.id, "body", target.nick + "被禁言"), target.nick + "被禁言");
        } else {
            room.banned.remove(target.id);
        }
        return m();
    }

    Object playbackInfo(Req r) {
        LiveRoom room = needRoom(r.need("room_id"));
        long end = "0".equals(room.stat) ? room.end : System.currentTimeMillis();
        return m("live_room_id", room.id, "creater", room.lordId, "dance_ticket", room.tickets, "live_time", (end - room.start) / 1000,
                "live_end_time", room.end, "live_start_time", room.start, "watch_count", room.watchCount, "approve_count", room.likes);
    }

    Object share(Req r) {
        LiveRoom room = needRoom(r.need("room_id"));
        User u = st.needUser(r.need("user_id"));
        if (!"0".equals(room.stat)) {
            push(room, who(u, room, "shareLive"), u.nick + "分享了直播");
        }
        return m();
    }

    Object lordLastRoom(Req r) {
        LiveRoom room = lastRoomOf(st.needUser(r.need("lord_id")).id);
        if (room == null) {
            throw new ApiError("1037", "直播间不存在");
        }
        return leftInfo(room, r.user);
    }

    /** type "1" (app paused): the room is paused; "2" (resumed): live again. Anchor only. */
    Object suspend(Req r) {
        LiveRoom room = openRoom(r.need("room_id"));
        if (!room.lordId.equals(r.user.id)) {
            throw new ApiError("1044", "只有主播可以操作");
        }
        boolean pause = "1".equals(r.need("type"));
        room.stat = pause ? "2" : "1";
        String body = pause ? "主播暂时离开，马上回来" : "主播回来了";
        push(room, m("type", pause ? "temporarilyLeave" : "startTemporarilyLeave", "live_room_id", room.id, "body", body), body);
        return m();
    }

    Object playbacks(Req r) {
        User lord = st.needUser(r.need("user_id"));
        List<LiveRoom> l = new ArrayList<LiveRoom>();
        for (LiveRoom room : BackendServer.reversed(st.rooms.values())) {
            if (room.lordId.equals(lord.id) && "0".equals(room.stat) && !room.playbackDeleted) {
                l.add(room);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (LiveRoom room : BackendServer.after(l, new IdOf<LiveRoom>() {
            public String id(LiveRoom x) {
                return x.id;
            }
        }, r.str("back_id"), r.num("size", 20))) {
            out.add(m("room_id", room.id, "lord_id", lord.id, "video_url", media(room.playback), "lord_name", lord.nick,
                    "video_title", room.title, "backId", room.id, "watch_count", s(room.watchCount), "video_desc", room.desc,
                    "create_time", s(room.start), "cover_pic", media(room.cover)));
        }
        return m("count", l.size(), "list", out);
    }

    Object deletePlayback(Req r) {
        LiveRoom room = needRoom(r.need("channel_id"));
        if (!room.lordId.equals(r.user.id)) {
            throw new ApiError("1044", "只能删除自己的回放");
        }
        if (!"0".equals(room.stat)) {
            throw new ApiError("1045", "直播尚未结束");
        }
        room.playbackDeleted = true;
        return m();
    }
}
