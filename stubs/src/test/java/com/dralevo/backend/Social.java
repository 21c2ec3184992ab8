// Part of the small working replacement of the app's backend, chat and upload servers, for tests and
// the README's start command. Handlers for the dance circle (dynamics, comments, likes, user search),
// teams (create, edit, notice, members, join requests and invitations, nearby, search, QR link),
// system messages and news. Team events are also pushed to the chat hub the way the app reads them
// (Base64 myType {newstype, user_id} from group.mk; join requests as system pushes; on chat login, a
// news notice per article not yet sent).
package com.dralevo.backend;

import com.dralevo.backend.BackendServer.ApiError;
import com.dralevo.backend.BackendServer.IdOf;
import com.dralevo.backend.BackendServer.Req;
import com.dralevo.backend.Store.Apply;
import com.dralevo.backend.Store.Comment;
import com.dralevo.backend.Store.Dynamic;
import com.dralevo.backend.Store.Member;
import com.dralevo.backend.Store.Team;
import com.dralevo.backend.Store.User;
import com.dralevo.backend.Store.Video;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.dralevo.backend.BackendServer.m;
import static com.dralevo.backend.BackendServer.media;
import static com.dralevo.backend.BackendServer.range;
import static com.dralevo.backend.BackendServer.s;

final class Social {

    private final Store st;

    Social(Store st) {
        this.st = st;
    }

    private Team needTeam(String id) {
        Team t = st.team(id);
        if (t == null) {
            throw new ApiError("1023", "舞队不存在");
        }
        return t;
    }

    private static void needCreator(Team t, User u) {
        if (!t.creator.equals(u.id)) {
            throw new ApiError("1033", "只有队长可以进行此操作");
        }
    }

    // ================================================================= chat pushes

    /** Chat members of a team (by m_group_id) or a live room (by online_group_id). */
    /** Pushes a news notice (encrypted myType {msg_type "news", title, describe}) for each news article not yet sent to the user. */
    static void pushNews(Store st, String userId) {
        User u = st.users.get(userId);
        if (u == null) {
            return;
        }
        for (JsonElement e : st.arr("news")) {
            if (u.newsSent.add(e.getAsJsonObject().get("article_id").getAsString())) {
                JsonObject first = e.getAsJsonObject().getAsJsonArray("sublist").get(0).getAsJsonObject();
                String title = first.get("title").getAsString();
                ChatHub.pushSystem(userId, title, ChatHub.aes(BackendServer.GSON.toJson(m("msg_type", "news", "title", title,
                        "describe", first.get("desc").getAsString(), "video_id", ""))));
            }
        }
    }

    static List<String> chatMembers(Store st, String groupId) {
        List<String> out = new ArrayList<String>();
        for (Team t : st.teams.values()) {
            if (!t.deleted && groupId.equals(t.imId)) {
                out.addAll(t.members.keySet());
                return out;
            }
        }
        for (Store.LiveRoom room : st.rooms.values()) {
            if (groupId.equals(room.imId)) {
                out.add(room.lordId);
                for (String id : room.online.keySet()) {
                    if (!id.equals(room.lordId)) {
                        out.add(id);
                    }
                }
                return out;
            }
        }
        return out;
    }

    private void pushTeam(Team t, String newstype, String userId, String text) {
        ChatHub.pushGroup(t.imId, text, ChatHub.base64(BackendServer.GSON.toJson(m("newstype", newstype, "user_id", userId))));
    }

    private void pushApply(String toUser, Apply a, String text) {
        ChatHub.pushSystem(toUser, text, ChatHub.base64(BackendServer.GSON.toJson(
                m("msg_type", "joingroup", "type", "invite".equals(a.kind) ? "joingroupmsg_invitee" : "joingroupmsg_approve", "apply_id", a.id))));
        st.notify(toUser, "1", text, m("msg_type", "joingroup", "title", "舞队消息", "describe", text, "task_type", "",
                "task_id", 0, "video_id", "", "type", "invite".equals(a.kind) ? "2" : "1"));
    }

    // ================================================================= circle

    private Map<String, Object> dynamicRow(Dynamic d) {
        User a = st.users.get(d.userId);
        Video v = st.video(d.videoId);
        List<Object> likes = new ArrayList<Object>();
        for (String uid : d.likes.keySet()) {
            User u = st.users.get(uid);
            if (u != null) {
                likes.add(m("avatar", media(u.avatar), "user_id", u.id, "nickname", u.nick, "m_user_id", u.id));
            }
        }
        List<Object> comms = new ArrayList<Object>();
        for (Comment c : st.comments.values()) {
            if (d.id.equals(c.originalId)) {
                User cu = st.users.get(c.userId);
                User to = st.users.get(c.toUserId);
                comms.add(m("comm_id", c.id, "user_id", c.userId, "m_user_id", c.userId, "nickname", cu == null ? "" : cu.nick,
                        "to_user_id", c.toUserId, "to_nickname", to == null ? "" : to.nick, "content", c.content,
                        "faceContent", c.content, "avatar", cu == null ? "" : media(cu.avatar), "creatime", s(c.time)));
            }
        }
        List<Object> pics = new ArrayList<Object>();
        for (String p : d.pics) {
            pics.add(media(p));
        }
        String type = d.dynaPara != null ? "3" : d.videoId.length() > 0 ? "1" : d.pics.isEmpty() ? "0" : "2";
        Map<String, Object> row = m("dynamic_id", d.id, "type", type, "user_id", d.userId, "content", d.content,
                "faceContent", d.content, "creatime", s(d.time), "nickname", a == null ? "" : a.nick, "m_user_id", d.userId,
                "avatar", a == null ? "" : media(a.avatar), "video_id", d.videoId, "title", d.title, "pic_list", pics,
                "video_img", v == null ? "" : media(v.cover()));
        if (d.dynaPara != null) {
            row.put("dyna_para", d.dynaPara);
        }
        row.put("like_list", likes);
        row.put("comm_list", comms);
        return row;
    }

    private Object circlePage(User owner, List<Dynamic> l, Req r) {
        List<Object> out = new ArrayList<Object>();
        for (Dynamic d : BackendServer.after(l, new IdOf<Dynamic>() {
            public String id(Dynamic d) {
                return d.id;
            }
        }, r.str("record_id"), r.num("size", 10))) {
            out.add(dynamicRow(d));
        }
        return m("bg_image", media(owner.bgImage), "avatar", media(owner.avatar), "nickname", owner.nick, "count", l.size(), "list", out);
    }

    /** The caller's circle: own dynamics, those of followed users and of teammates, newest first. */
    Object circle(Req r) {
        Set<String> authors = new LinkedHashSet<String>();
        authors.add(r.user.id);
        authors.addAll(r.user.follows.keySet());
        authors.addAll(st.teammates(r.user.id));
        List<Dynamic> l = new ArrayList<Dynamic>();
        for (Dynamic d : BackendServer.reversed(st.dynamics.values())) {
            if (!d.deleted && authors.contains(d.userId)) {
                l.add(d);
            }
        }
        return circlePage(r.user, l, r);
    }

    Object userDynamics(Req r) {
        User u = st.needUser(r.need("user_id"));
        List<Dynamic> l = new ArrayList<Dynamic>();
        for (Dynamic d : BackendServer.reversed(st.dynamics.values())) {
            if (!d.deleted && d.userId.equals(u.id)) {
                l.add(d);
            }
        }
        return circlePage(u, l, r);
    }

    Object publishDynamic(Req r) {
        Dynamic d = new Dynamic();
        d.content = r.str("content", "");
        d.videoId = r.str("video_id", "");
        for (JsonElement e : r.arr("pic_list")) {
            if (e.isJsonObject() && e.getAsJsonObject().has("url")) {
                d.pics.add(e.getAsJsonObject().get("url").getAsString());
            } else if (e.isJsonPrimitive()) {
                d.pics.add(e.getAsString());
            }
        }
        JsonObject para = r.obj("dyna_para");
        if (d.content.trim().length() == 0 && d.pics.isEmpty() && d.videoId.length() == 0 && para == null) {
            throw new ApiError("1001", "动态内容不能为空");
        }
        if (d.videoId.length() > 0 && st.video(d.videoId) == null) {
            throw new ApiError("1024", "视频不存在");
        }
        if (para != null) {
            JsonObject inner = para.has("para") && para.get("para").isJsonObject() ? para.getAsJsonObject("para") : new JsonObject();
            d.dynaPara = m("url", str(para, "url"), "sys", num(para, "sys"), "dyna_type", str(para, "dyna_type"),
                    "para", m("live_room_id", str(inner, "live_room_id"), "lord_id", str(inner, "lord_id"),
                            "lord_pic_path", str(inner, "lord_pic_path"), "live_user_no", str(inner, "live_user_no"),
                            "cover_pic", str(inner, "cover_pic"), "type", num(inner, "type")));
        }
        d.id = st.newId();
        d.userId = r.user.id;
        d.title = r.str("title", "");
        d.accessAuth = r.num("access_auth", 0);
        d.time = System.currentTimeMillis();
        st.dynamics.put(d.id, d);
        st.award(r.user, "publish_dynamic");
        return m("dynamic_id", d.id);
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private static int num(JsonObject o, String k) {
        try {
            return o.has(k) && !o.get(k).isJsonNull() ? (int) Double.parseDouble(o.get(k).getAsString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Dynamic needDynamic(String id) {
        Dynamic d = id == null ? null : st.dynamics.get(id);
        if (d == null || d.deleted) {
            throw new ApiError("1029", "动态不存在");
        }
        return d;
    }

    Object dynamicDetail(Req r) {
        return dynamicRow(needDynamic(r.need("dynamic_id")));
    }

    Object deleteDynamic(Req r) {
        Dynamic d = needDynamic(r.need("dynamic_id"));
        if (!d.userId.equals(r.user.id)) {
            throw new ApiError("1030", "只能删除自己的动态");
        }
        d.deleted = true;
        for (Comment c : new ArrayList<Comment>(st.comments.values())) {
            if (d.id.equals(c.originalId)) {
                st.comments.remove(c.id);
            }
        }
        return m();
    }

    /** type "1" video, "2" dynamic, "3" reply (comm_obj_id = the user answered). */
    Object publishComment(Req r) {
        String original = r.need("original_id");
        String content = r.need("content");
        String type = r.str("type", "2");
        boolean isVideo = st.video(original) != null;
        boolean isDynamic = st.dynamics.containsKey(original) && !st.dynamics.get(original).deleted;
        if ("1".equals(type) ? !isVideo : !(isDynamic || isVideo)) {
            throw new ApiError("1029", "评论的内容不存在");
        }
        Comment c = new Comment();
        // comm_obj_id is the user answered: every caller in the app sends the reply target's user_id
        String replyTo = r.str("comm_obj_id", "");
        if (replyTo.length() > 0) {
            c.toUserId = st.needUser(replyTo).id;
        }
        c.id = st.newId();
        c.userId = r.user.id;
        c.type = type;
        c.originalId = original;
        c.content = content;
        c.time = System.currentTimeMillis();
        st.comments.put(c.id, c);
        return m("record_id", c.id);
    }

    Object deleteComments(Req r) {
        List<String> ids = r.list("record_ids");
        if (ids.isEmpty()) {
            throw new ApiError("1001", "缺少参数：record_ids");
        }
        for (String id : ids) {
            Comment c = st.comments.get(id);
            if (c == null) {
                throw new ApiError("1031", "评论不存在");
            }
            Dynamic d = st.dynamics.get(c.originalId);
            Video v = st.videos.get(c.originalId);
            boolean owner = (d != null && d.userId.equals(r.user.id)) || (v != null && v.userId.equals(r.user.id));
            if (!c.userId.equals(r.user.id) && !owner) {
                throw new ApiError("1031", "无权删除该评论");
            }
        }
        for (String id : ids) {
            st.comments.remove(id);
        }
        return m();
    }

    Object queryComments(Req r) {
        String original = r.need("original_id");
        List<Comment> l = new ArrayList<Comment>();
        for (Comment c : BackendServer.reversed(st.comments.values())) {
            if (original.equals(c.originalId)) {
                l.add(c);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Comment c : BackendServer.after(l, new IdOf<Comment>() {
            public String id(Comment c) {
                return c.id;
            }
        }, r.str("record_id"), r.num("size", 20))) {
            User u = st.users.get(c.userId);
            out.add(m("record_id", c.id, "user_id", c.userId, "m_user_id", c.userId, "nick_name", u == null ? "" : u.nick,
                    "avatar_address", u == null ? "" : media(u.avatar), "comment_content", c.content, "comm_time", c.time));
        }
        return m("count", l.size(), "list", out);
    }

    /** type "1" video, "2" dynamic; opt 1 like, 0 unlike. */
    Object like(Req r) {
        String id = r.need("like_id");
        boolean on = r.num("opt", 1) == 1;
        if ("1".equals(r.str("type", "2"))) {
            Video v = st.video(id);
            if (v == null) {
                throw new ApiError("1024", "视频不存在");
            }
            if (on) {
                v.likes.add(r.user.id);
            } else {
                v.likes.remove(r.user.id);
            }
            return m("like_count", s(v.likes.size()));
        }
        Dynamic d = needDynamic(id);
        if (on) {
            if (!d.likes.containsKey(r.user.id)) {
                d.likes.put(r.user.id, System.currentTimeMillis());
            }
        } else {
            d.likes.remove(r.user.id);
        }
        return m("like_count", s(d.likes.size()));
    }

    Object searchUsers(Req r) {
        String key = r.need("keyword").trim();
        List<User> l = new ArrayList<User>();
        for (User u : st.users.values()) {
            if (u.nick.contains(key) || (u.phone != null && u.phone.contains(key)) || u.id.equals(key)) {
                l.add(u);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (User u : range(l, r)) {
            out.add(m("user_id", u.id, "nick_name", u.nick, "avatar_address", media(u.avatar), "phone_number", s(u.phone),
                    "group_status", 0));
        }
        return m("count", l.size(), "keyWord", key, "list", out);
    }

    // ================================================================= teams

    Object createTeam(Req r) {
        String name = r.need("group_name").trim();
        for (Team t : st.teams.values()) {
            if (!t.deleted && t.name.equals(name)) {
                throw new ApiError("1032", "舞队名称已存在");
            }
        }
        Team t = new Team();
        t.id = st.newId();
        t.name = name;
        t.desc = r.str("group_desc", "");
        t.pic = r.str("group_pic", "");
        t.creator = r.user.id;
        t.imId = "g" + t.id;
        t.createTime = System.currentTimeMillis();
        Member m = new Member();
        m.identity = "1";
        m.joinTime = t.createTime;
        t.members.put(r.user.id, m);
        st.teams.put(t.id, t);
        st.award(r.user, "create_group");
        pushTeam(t, "creategroup", r.user.id, r.user.nick + "创建了舞队" + t.name);
        return m("group_id", t.id, "m_group_id", t.imId);
    }

    /** The caller's teams; type "2": only those the caller created. group_id is the cursor. */
    Object myTeams(Req r) {
        boolean own = "2".equals(r.str("type"));
        List<Team> l = new ArrayList<Team>();
        for (Team t : st.teamsOf(r.user.id)) {
            if (!own || t.creator.equals(r.user.id)) {
                l.add(t);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Team t : BackendServer.after(l, new IdOf<Team>() {
            public String id(Team t) {
                return t.id;
            }
        }, r.str("group_id"), r.num("size", 20))) {
            out.add(m("m_group_id", t.imId, "create_time", s(t.createTime), "group_creater", t.creator, "group_id", t.id,
                    "group_name", t.name, "group_desc", t.desc, "group_stat", "1", "group_pic", media(t.pic),
                    "video_count", st.videosOfTeam(t.id).size()));
        }
        return m("list", out, "count", l.size());
    }

    Object teamDetail(Req r) {
        Team t = needTeam(r.need("group_id"));
        List<Object> members = new ArrayList<Object>();
        for (Map.Entry<String, Member> e : t.members.entrySet()) {
            User u = st.users.get(e.getKey());
            members.add(m("avatar_address", u == null ? "" : media(u.avatar), "user_id", e.getKey(), "nick_name", u == null ? "" : u.nick,
                    "identity_type", e.getValue().identity, "group_nick_name", e.getValue().groupNick, "m_user_id", e.getKey()));
        }
        List<Video> vl = st.videosOfTeam(t.id);
        List<Object> videos = new ArrayList<Object>();
        for (Video v : BackendServer.reversed(vl)) {
            videos.add(m("access_url", media(v.url), "video_id", v.id, "pic_path", media(v.cover()),
                    "item_id", v.items.isEmpty() ? "" : v.items.get(0), "item_name", itemNames(v), "video_url", media(v.url),
                    "status", s(v.status), "video_name", v.name, "pub_time", v.createTime));
        }
        return m("create_time", s(t.createTime), "group_id", t.id, "group_name", t.name, "group_desc", t.desc,
                "group_creater", t.creator, "group_pic", media(t.pic), "m_group_id", t.imId, "member_count", s(t.members.size()),
                "member_list", members, "video_count", vl.size(), "video_list", videos, "video_waiting_count", 0);
    }

    private String itemNames(Video v) {
        StringBuilder sb = new StringBuilder();
        for (String i : v.items) {
            JsonObject t = st.find("dance_types", "item_id", i);
            if (t != null) {
                sb.append(sb.length() > 0 ? "," : "").append(t.get("item_name").getAsString());
            }
        }
        return sb.toString();
    }

    Object editTeam(Req r) {
        Team t = needTeam(r.need("group_id"));
        needCreator(t, r.user);
        if (r.has("group_name")) {
            t.name = r.str("group_name").trim();
        }
        if (r.p.has("group_desc")) {
            t.desc = r.str("group_desc", "");
        }
        if (r.has("group_pic")) {
            t.pic = r.str("group_pic");
        }
        return m();
    }

    Object deleteTeam(Req r) {
        Team t = needTeam(r.need("group_id"));
        needCreator(t, r.user);
        pushTeam(t, "quitgroup", r.user.id, "舞队" + t.name + "已解散");
        t.deleted = true;
        return m();
    }

    Object teamNotice(Req r) {
        Team t = needTeam(r.need("group_id"));
        needCreator(t, r.user);
        t.noticeId = st.newId();
        t.noticeTitle = r.str("notice_title", "");
        t.noticeContent = r.need("notic_content");
        t.noticeUser = r.user.id;
        t.noticeTime = System.currentTimeMillis();
        return m("notice_id", t.noticeId);
    }

    Object members(Req r) {
        Team t = needTeam(r.need("group_id"));
        List<Map.Entry<String, Member>> l = new ArrayList<Map.Entry<String, Member>>(t.members.entrySet());
        User creator = st.users.get(t.creator);
        List<Object> out = new ArrayList<Object>();
        for (Map.Entry<String, Member> e : BackendServer.after(l, new IdOf<Map.Entry<String, Member>>() {
            public String id(Map.Entry<String, Member> e) {
                return e.getKey();
            }
        }, r.str("record_id"), r.num("size", 20))) {
            User u = st.users.get(e.getKey());
            int videos = 0;
            for (Video v : st.videosOfTeam(t.id)) {
                if (v.userId.equals(e.getKey())) {
                    videos++;
                }
            }
            out.add(m("user_id", e.getKey(), "m_user_id", e.getKey(), "group_nick_name", e.getValue().groupNick,
                    "gender", u == null ? "" : u.gender, "avatar_address", u == null ? "" : media(u.avatar),
                    "identity_type", e.getValue().identity, "rank", u == null ? "" : s(u.rank), "dv_rank", u == null ? "" : s(u.dvRank),
                    "count", s(videos), "nick_name", u == null ? "" : u.nick, "group_id", t.id,
                    "tv_coach_nick", creator == null ? "" : creator.nick, "tv_dacne_nick", t.name));
        }
        return m("count", t.members.size(), "list", out);
    }

    Object removeMembers(Req r) {
        Team t = needTeam(r.need("group_id"));
        List<String> ids = r.list("list");
        if (ids.isEmpty()) {
            throw new ApiError("1001", "缺少参数：list");
        }
        boolean self = ids.size() == 1 && ids.get(0).equals(r.user.id);
        if (!self) {
            needCreator(t, r.user);
        }
        for (String id : ids) {
            if (id.equals(t.creator)) {
                throw new ApiError("1033", "队长不能被移出舞队");
            }
        }
        for (String id : ids) {
            if (t.members.remove(id) != null) {
                pushTeam(t, "quitgroup", id, nickOf(id) + "离开了舞队");
            }
        }
        return m();
    }

    private String nickOf(String id) {
        User u = st.users.get(id);
        return u == null ? "" : u.nick;
    }

    /**
     * The team's creator invites the listed users (each must accept); anyone else asks to join
     * (list = [self]) and the creator decides. Both wait in member/handle until member/invitation.
     */
    Object addMembers(Req r) {
        Team t = needTeam(r.need("group_id"));
        List<String> ids = r.list("list");
        if (ids.isEmpty()) {
            throw new ApiError("1001", "缺少参数：list");
        }
        boolean creator = t.creator.equals(r.user.id);
        if (!creator && !(ids.size() == 1 && ids.get(0).equals(r.user.id))) {
            throw new ApiError("1034", "只有队长可以邀请成员");
        }
        List<String> made = new ArrayList<String>();
        for (String id : ids) {
            st.needUser(id);
            if (t.members.containsKey(id)) {
                if (!creator) {
                    throw new ApiError("1035", "你已经是该舞队成员");
                }
                continue;
            }
            Apply pending = null;
            for (Apply a : st.applies.values()) {
                if (a.groupId.equals(t.id) && a.userId.equals(id) && "1".equals(a.status)) {
                    pending = a;
                }
            }
            if (pending != null) {
                made.add(pending.id);
                continue;
            }
            Apply a = new Apply();
            a.id = st.newId();
            a.groupId = t.id;
            a.userId = id;
            a.by = r.user.id;
            a.kind = creator ? "invite" : "apply";
            a.desc = r.str("apply_desc", "");
            a.time = System.currentTimeMillis();
            st.applies.put(a.id, a);
            made.add(a.id);
            if (creator) {
                pushApply(id, a, r.user.nick + "邀请你加入舞队" + t.name);
            } else {
                pushApply(t.creator, a, r.user.nick + "申请加入舞队" + t.name);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String id : made) {
            sb.append(sb.length() > 0 ? "," : "").append(id);
        }
        return m("apply_ids", sb.toString());
    }

    private boolean canDecide(Apply a, User u) {
        Team t = st.team(a.groupId);
        return t != null && ("invite".equals(a.kind) ? a.userId.equals(u.id) : t.creator.equals(u.id));
    }

    /** stat "3" agrees, "2" refuses (as the app's agree and refuse buttons send them). */
    Object answerApplies(Req r) {
        List<String> ids = r.list("apply_ids");
        String stat = r.need("stat");
        if (ids.isEmpty()) {
            throw new ApiError("1001", "缺少参数：apply_ids");
        }
        if (!"2".equals(stat) && !"3".equals(stat)) {
            throw new ApiError("1002", "参数格式错误：stat");
        }
        for (String id : ids) {
            Apply a = st.applies.get(id);
            if (a == null || !canDecide(a, r.user)) {
                throw new ApiError("1035", "无权处理该申请");
            }
        }
        for (String id : ids) {
            Apply a = st.applies.get(id);
            if (!"1".equals(a.status)) {
                continue;
            }
            a.status = stat;
            Team t = st.team(a.groupId);
            if ("3".equals(stat) && !t.members.containsKey(a.userId)) {
                Member m = new Member();
                m.identity = "2";
                m.joinTime = System.currentTimeMillis();
                t.members.put(a.userId, m);
                pushTeam(t, "joingroup", a.userId, nickOf(a.userId) + "加入了舞队");
            }
            String who = "invite".equals(a.kind) ? a.by : a.userId;
            st.notify(who, "1", ("3".equals(stat) ? "已同意：" : "已拒绝：") + t.name, m("msg_type", "joingroup_result",
                    "title", "舞队消息", "describe", t.name, "task_type", "", "task_id", 0, "video_id", "", "type", stat));
        }
        return m();
    }

    /** The waiting requests the caller decides on: applies to the caller's teams, invitations to the caller. */
    Object applyList(Req r) {
        String groupId = r.str("group_id", "");
        List<Object> out = new ArrayList<Object>();
        for (Apply a : BackendServer.reversed(st.applies.values())) {
            if (!"1".equals(a.status) || !canDecide(a, r.user) || (groupId.length() > 0 && !groupId.equals(a.groupId))) {
                continue;
            }
            User who = st.users.get("invite".equals(a.kind) ? a.by : a.userId);
            out.add(m("apply_id", a.id, "user_id", who.id, "nick_name", who.nick, "gender", who.gender,
                    "avatar_address", media(who.avatar), "apply_time", s(a.time), "m_user_id", who.id));
        }
        return m("count", out.size(), "list", out);
    }

    /** The team's QR link: its last path segment is the encrypted team id, as the app's UrlUtils.parseGroupId reads it. */
    Object teamQrUrl(Req r) {
        Team t = needTeam(r.need("group_id"));
        return m("url", BackendServer.base() + "web/group/" + ChatHub.aes(t.id));
    }

    Object noticeAndVideo(Req r) {
        Team t = needTeam(r.need("group_id"));
        Map<String, Object> notice = m("user_id", t.noticeUser, "group_id", t.id,
                "pub_time", t.noticeTime == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(t.noticeTime)),
                "notice_title", t.noticeTitle, "notic_content", t.noticeContent);
        Video v = st.video(t.studyVideoId);
        Map<String, Object> video = v == null ? m("access_url", "", "pic_path", "", "video_id", "", "video_name", "", "video_url", "")
                : m("access_url", media(v.url), "pic_path", media(v.cover()), "video_id", v.id, "video_name", v.name, "video_url", media(v.url));
        return m("notic_json", notice, "study_video", video);
    }

    /** group_status for a user: 2 member, 1 waiting request / invitation, 0 none. */
    private int teamStatus(Team t, String userId) {
        if (userId == null) {
            return 0;
        }
        if (t.members.containsKey(userId)) {
            return 2;
        }
        for (Apply a : st.applies.values()) {
            if (a.groupId.equals(t.id) && a.userId.equals(userId) && "1".equals(a.status)) {
                return 1;
            }
        }
        return 0;
    }

    private Map<String, Object> teamRow(Team t, String userId) {
        List<Object> members = new ArrayList<Object>();
        for (String id : t.members.keySet()) {
            members.add(m("user_id", id));
        }
        return m("group_id", t.id, "group_name", t.name, "group_desc", t.desc, "group_creater", t.creator,
                "create_time", s(t.createTime), "group_pic", media(t.pic), "m_group_id", t.imId, "member_list", members,
                "group_status", teamStatus(t, userId));
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** distance is in kilometres; a team is where its creator last reported a position. */
    Object nearbyTeams(Req r) {
        final double lat = r.dbl("lat"), lng = r.dbl("lng");
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            throw new ApiError("1001", "缺少位置信息");
        }
        double max = r.num("distance", 1000) * 1000.0;
        List<Team> l = new ArrayList<Team>();
        for (Team t : st.teams.values()) {
            User c = st.users.get(t.creator);
            if (!t.deleted && c != null && !Double.isNaN(c.lat) && distance(lat, lng, c.lat, c.lng) <= max) {
                l.add(t);
            }
        }
        Collections.sort(l, new Comparator<Team>() {
            public int compare(Team a, Team b) {
                User ca = st.users.get(a.creator), cb = st.users.get(b.creator);
                return Double.compare(distance(lat, lng, ca.lat, ca.lng), distance(lat, lng, cb.lat, cb.lng));
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Team t : range(l, r)) {
            out.add(teamRow(t, r.str("user_id")));
        }
        return m("count", l.size(), "list", out);
    }

    /** group_status: 2 in one of the caller's teams, 1 invited to one, 0 neither. */
    Object nearbyUsers(Req r) {
        final double lat = r.dbl("lat"), lng = r.dbl("lng");
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            throw new ApiError("1001", "缺少位置信息");
        }
        double max = r.num("distance", 1000) * 1000.0;
        String me = r.str("user_id", "");
        List<User> l = new ArrayList<User>();
        for (User u : st.users.values()) {
            if (!u.id.equals(me) && !Double.isNaN(u.lat) && distance(lat, lng, u.lat, u.lng) <= max) {
                l.add(u);
            }
        }
        Collections.sort(l, new Comparator<User>() {
            public int compare(User a, User b) {
                return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (User u : range(l, r)) {
            int status = 0;
            for (Team t : st.teamsOf(me)) {
                if (t.creator.equals(me)) {
                    status = Math.max(status, teamStatus(t, u.id));
                }
            }
            out.add(m("user_id", u.id, "nick_name", u.nick, "avatar_address", media(u.avatar), "lat", u.lat, "lng", s(u.lng),
                    "record_time", s(u.geoTime), "distance", (int) distance(lat, lng, u.lat, u.lng), "group_status", status));
        }
        return m("count", l.size(), "list", out);
    }

    Object searchTeams(Req r) {
        String name = r.need("group_name").trim();
        List<Team> l = new ArrayList<Team>();
        for (Team t : st.teams.values()) {
            if (!t.deleted && (t.name.contains(name) || t.id.equals(name))) {
                l.add(t);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Team t : range(l, r)) {
            out.add(teamRow(t, r.str("user_id")));
        }
        return m("count", l.size(), "list", out);
    }

    /** The teams of target_id with their videos (DjGroupVideoEntity). */
    Object teamVideos(Req r) {
        User target = st.needUser(r.str("target_id", r.str("user_id")));
        List<Object> out = new ArrayList<Object>();
        for (Team t : st.teamsOf(target.id)) {
            List<Object> videos = new ArrayList<Object>();
            for (Video v : BackendServer.reversed(st.videosOfTeam(t.id))) {
                int comments = 0;
                for (Comment c : st.comments.values()) {
                    if (v.id.equals(c.originalId)) {
                        comments++;
                    }
                }
                videos.add(m("access_url", media(v.url), "access_url_1080", media(v.url), "access_url_480", media(v.url),
                        "access_url_720", media(v.url), "comments_count", comments, "down_count", v.downs,
                        "item_id", v.items.isEmpty() ? "" : v.items.get(0), "item_name", itemNames(v), "like_count", v.likes.size(),
                        "pic_path", media(v.cover()), "play_count", v.plays, "status", v.status, "user_id", v.userId,
                        "video_id", v.id, "video_name", v.name, "video_url", media(v.url)));
            }
            out.add(m("group_creater", t.creator, "group_id", t.id, "group_name", t.name, "group_pic", media(t.pic),
                    "im_group_id", t.imId, "video_list", videos));
        }
        return m("count", out.size(), "list", out);
    }

    /** user/group/list: a coach's teams; group_exist "1" when self_user_id is in the team. */
    Object coachGroups(Req r) {
        User u = st.needUser(r.need("user_id"));
        String self = r.str("self_user_id", "");
        List<Team> l = st.teamsOf(u.id);
        List<Object> out = new ArrayList<Object>();
        for (Team t : BackendServer.after(l, new IdOf<Team>() {
            public String id(Team t) {
                return t.id;
            }
        }, r.str("group_id"), r.num("size", 20))) {
            out.add(m("group_id", t.id, "group_name", t.name, "group_pic", media(t.pic), "group_creater", t.creator,
                    "group_exist", t.members.containsKey(self) ? "1" : "0", "m_group_id", t.imId));
        }
        return m("count", s(l.size()), "list", out);
    }

    /** user/add/coach (legacy): the creator adds a registered user by phone. */
    Object addCoachByPhone(Req r) {
        Team t = needTeam(r.need("group_id"));
        needCreator(t, r.user);
        String phone = r.need("phone_number").trim();
        User u = st.userByPhone(phone);
        if (u == null) {
            throw new ApiError("1005", "该手机号未注册");
        }
        if (!t.members.containsKey(u.id)) {
            Member m = new Member();
            m.identity = "2";
            m.groupNick = r.str("name", "");
            m.joinTime = System.currentTimeMillis();
            t.members.put(u.id, m);
            pushTeam(t, "joingroup", u.id, u.nick + "加入了舞队");
        }
        List<Object> phones = new ArrayList<Object>();
        phones.add(Accounts.phoneInfo(st, phone));
        return m("phones", phones);
    }

    // ================================================================= messages, news

    Object systemMessages(Req r) {
        String type = r.str("type", "");
        List<Store.SystemMessage> l = new ArrayList<Store.SystemMessage>();
        for (Store.SystemMessage msg : BackendServer.reversed(st.messages)) {
            if (msg.userId.equals(r.user.id) && (type.length() == 0 || "0".equals(type) || type.equals(msg.type))) {
                l.add(msg);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Store.SystemMessage msg : BackendServer.after(l, new IdOf<Store.SystemMessage>() {
            public String id(Store.SystemMessage x) {
                return x.id;
            }
        }, r.str("record_id"), r.num("size", 20))) {
            Map<String, Object> c = msg.custom;
            out.add(m("msg_id", msg.id, "content", msg.content, "sent_time", s(msg.time),
                    "custom_info", m("msg_type", s(c.get("msg_type")), "title", s(c.get("title")), "describe", s(c.get("describe")),
                            "task_type", s(c.get("task_type")), "task_id", c.get("task_id") instanceof Number ? ((Number) c.get("task_id")).intValue() : 0,
                            "video_id", s(c.get("video_id")), "type", s(c.get("type")))));
        }
        return m("count", l.size(), "list", out);
    }

    Object news(Req r) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : st.arr("news")) {
            l.add(e.getAsJsonObject());
        }
        String version = r.str("receive_version", "");
        List<Object> out = new ArrayList<Object>();
        for (JsonObject a : BackendServer.after(l, new IdOf<JsonObject>() {
            public String id(JsonObject o) {
                return o.get("article_id").getAsString();
            }
        }, r.str("record_id"), r.num("size", 10))) {
            List<Object> sub = new ArrayList<Object>();
            for (JsonElement e : a.getAsJsonArray("sublist")) {
                JsonObject n = e.getAsJsonObject();
                sub.add(m("b_p_flag", n.get("b_p_flag").getAsString(), "receive_version", version, "title", n.get("title").getAsString(),
                        "creator", n.get("creator").getAsString(), "content", n.get("content").getAsString(),
                        "desc", n.get("desc").getAsString(), "pub_time", n.get("pub_time").getAsString(),
                        "info_id", n.get("info_id").getAsString(), "pic_url", media(n.get("pic_url").getAsString()),
                        "info_url", media(n.get("info_url").getAsString()), "external_url", n.get("external_url").getAsString(),
                        "article_id", a.get("article_id").getAsString()));
            }
            out.add(m("article_id", a.get("article_id").getAsString(), "sublist", sub));
        }
        return m("count", l.size(), "list", out);
    }
}
