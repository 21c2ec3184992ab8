// Part of the small working replacement of the app's backend, chat and upload servers, for tests and
// the README's start command. Handlers for accounts (SMS codes, register, login, third-party login,
// passwords, profile, devices), common calls (areas, upload tokens, events), medals, promotion and
// certification applications, tasks (sign-in, gold) and recharge. Each reads and changes Store.
package com.dralevo.backend;

import com.dralevo.backend.BackendServer.ApiError;
import com.dralevo.backend.BackendServer.Req;
import com.dralevo.backend.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.dralevo.backend.BackendServer.m;
import static com.dralevo.backend.BackendServer.media;
import static com.dralevo.backend.BackendServer.s;

/**
 * Keeps no state of its own beyond the Store it is given. Each handler takes a parsed Req, reads
 * or changes Store, and then either returns a map built with m() or throws ApiError with a code
 * and message. A throw stops the handler, so any change placed after the failing check never
 * happens.
 */
final class Accounts {

    /**
     * These ids match the "task_id" of entries in the catalogue's "tasks" array. SIGN_TASK and
     * INVITE_TASK get their own rules in claimTask, taskPrompt and unfinishedTasks; every other id
     * is a one-time claim.
     */
    private static final int SIGN_TASK = 1, REGISTER_TASK = 2, INVITE_TASK = 3;

    /**
     * The one shared store; all accounts, codes, tickets, ledgers and orders live there between
     * calls.
     */
    private final Store st;

    Accounts(Store st) {
        this.st = st;
    }

    // ================================================================= phone, SMS code

    private static String phone(Req r, String key) {
        // The value is trimmed first, so surrounding spaces pass. The pattern then needs exactly
        // 11 digits starting with 1: "13800138000" passes, while "+8613800138000" or a 10-digit
        // number gets 1004.
        String p = r.need(key).trim();
        if (!p.matches("1\\d{10}")) {
            throw new ApiError("1004", "手机号格式不正确");
        }
        return p;
    }

    /** "0" = the phone is free (the app then registers it); a taken phone is an error with msg. */
    Object checkLoginId(Req r) {
        // Only a phone with no account succeeds; WithMsg sends the message along with an empty
        // data map.
        String p = phone(r, "login_id");
        if (st.userByPhone(p) != null) {
            throw new ApiError("1003", "该手机号已注册");
        }
        return new BackendServer.WithMsg("该手机号未注册", m());
    }

    Object getCode(Req r) {
        // Type "2" requires an existing account, while the default "1" and any other type send a
        // code for any phone.
        String p = phone(r, "login_id");
        String type = r.str("type", "1");
        if ("2".equals(type) && st.userByPhone(p) == null) {
            throw new ApiError("1005", "该手机号未注册");
        }
        // The code has four digits and is zero-padded, so a draw of 42 becomes "0042". It is
        // stored per phone, so asking again replaces the earlier code. No SMS goes out: the code
        // exists only in smsCodes and is not in the response.
        String code = String.format("%04d", st.random.nextInt(10000));
        st.smsCodes.put(p, code);
        return m("login_id", p);
    }

    /** Checks the SMS code and hands out a one-use ticket (vali_code) for reg / reset / bind. */
    Object checkCode(Req r) {
        String p = phone(r, "login_id");
        String code = r.need("code").trim();
        // A code that was never requested, or was already used, gives the same 1006 as a wrong
        // code.
        String expected = st.smsCodes.get(p);
        if (expected == null || !expected.equals(code)) {
            throw new ApiError("1006", "验证码错误");
        }
        // A matched code is removed, so it cannot be checked twice. The client keeps the
        // 8-hex-char ticket, which maps back to this phone, for register, resetPassword or
        // thirdBindPhone.
        st.smsCodes.remove(p);
        String ticket = st.randomHex(8);
        st.tickets.put(ticket, p);
        return m("vali_code", ticket);
    }

    /** Takes the ticket from code/check (or the SMS code itself) for this phone. */
    private void useTicket(String phone, String valiCode) {
        // A ticket counts only for the phone it was issued to, and it is removed here, so it works
        // once.
        if (valiCode != null && phone.equals(st.tickets.get(valiCode))) {
            st.tickets.remove(valiCode);
            return;
        }
        // Otherwise the raw SMS code is accepted, so a client may skip code/check entirely; that
        // code is used up the same way.
        if (valiCode != null && valiCode.equals(st.smsCodes.get(phone))) {
            st.smsCodes.remove(phone);
            return;
        }
        // Reached when valiCode is null, or matches neither a ticket for this phone nor its
        // pending code.
        throw new ApiError("1006", "验证码错误或已过期");
    }

    // ================================================================= register, login

    private User newUser() {
        // Gives the id, an invite code built from it (id "1005" gives "I1005"), a random chat
        // password and the register time. The user is stored and given the "register" award before
        // the caller fills in phone, nick and the other fields.
        User u = new User();
        u.id = st.newId();
        u.inviteCode = "I" + u.id;
        u.mPwd = st.randomHex(8);
        u.regTime = System.currentTimeMillis();
        st.users.put(u.id, u);
        st.award(u, "register");
        return u;
    }

    private Map<String, Object> session(User u) {
        // Each login makes a new 16-hex-char token, which replaces any token already held by the
        // user.
        u.token = st.randomHex(16);
        return loginInfo(u);
    }

    /** The login res_data (entity/LoginEntity keys + flag); all values are strings (MapEntity). */
    static Map<String, Object> loginInfo(User u) {
        // Every value goes through s() or media(). flag is "1" while passwordNeedsChange is set
        // and "0" otherwise.
        return m("user_id", u.id, "token", s(u.token), "m_user_id", u.id, "m_pwd", s(u.mPwd),
                "nick_name", s(u.nick), "avatar_address", media(u.avatar), "user_type", s(u.userType),
                "phone_number", s(u.phone), "birthday", s(u.birthday), "gender", s(u.gender),
                "flag", u.passwordNeedsChange ? "1" : "0");
    }

    Object register(Req r) {
        String p = phone(r, "login_id");
        String passwd = r.need("passwd");
        String vali = r.need("vali_code");
        // The phone, account, invite and password checks all run before useTicket. A rejected
        // request therefore leaves the ticket usable for a retry, and the user is created only
        // after the ticket is spent.
        if (st.userByPhone(p) != null) {
            throw new ApiError("1003", "该手机号已注册");
        }
        String invite = r.str("invite_code", "");
        User inviter = null;
        // An empty invite code means none was given, but a non-empty code that matches nobody
        // rejects the whole registration.
        if (invite.length() > 0) {
            inviter = byInviteCode(invite);
            if (inviter == null) {
                throw new ApiError("1007", "邀请码无效");
            }
        }
        useTicket(p, vali);
        User u = newUser();
        u.phone = p;
        u.passwd = passwd;
        // The default nick ends with the phone's last four digits: "13800138000".substring(7)
        // gives "8000".
        u.nick = r.str("nick_name", "舞友" + p.substring(7));
        u.avatar = r.str("avatar_address", "");
        u.deviceId = r.str("device_id", "");
        u.uuid = r.str("uuid", "");
        u.provinceId = r.str("province_id", "");
        u.cityId = r.str("city_id", "");
        u.districtId = r.str("district_id", "");
        if (inviter != null) {
            u.invitedBy = inviter.id;
        }
        // The phone index is written last, so userByPhone finds the user only once its fields are
        // set.
        st.phones.put(p, u.id);
        return session(u);
    }

    private User byInviteCode(String code) {
        // This is a linear scan over all users and the first match wins. The comparison ignores
        // case, so "i1005" finds "I1005".
        for (User u : st.users.values()) {
            if (code.equalsIgnoreCase(u.inviteCode)) {
                return u;
            }
        }
        return null;
    }

    /** passwd arrives as UPPER(md5(password)); it is stored and compared as it arrives. */
    Object login(Req r) {
        // The login id is trimmed here but not checked against the phone pattern.
        String p = r.need("login_id").trim();
        String passwd = r.need("passwd");
        User u = st.userByPhone(p);
        if (u == null) {
            throw new ApiError("1005", "该手机号未注册");
        }
        // Accounts made through thirdLogin have no password until one is set.
        if (u.passwd == null) {
            throw new ApiError("1008", "该账号未设置密码");
        }
        // The check ignores case, so a lower-case digest still matches the stored upper-case one.
        if (!u.passwd.equalsIgnoreCase(passwd)) {
            throw new ApiError("1009", "密码错误");
        }
        return session(u);
    }

    Object logout(Req r) {
        // Clearing the token ends the current session; the next login or thirdLogin issues a new
        // one through session().
        r.user.token = null;
        return m();
    }

    Object resetPassword(Req r) {
        String p = phone(r, "login_id");
        String passwd = r.need("new_passwd");
        String vali = r.need("vali_code");
        User u = st.userByPhone(p);
        // An unknown phone is rejected before useTicket, so its ticket stays valid.
        if (u == null) {
            throw new ApiError("1005", "该手机号未注册");
        }
        useTicket(p, vali);
        u.passwd = passwd;
        // Clearing the flag makes loginInfo report "0" from now on.
        u.passwordNeedsChange = false;
        return m();
    }

    Object oneKeyLogin(Req r) {
        // Returns the current user's data with the token it already has, unlike login, which makes
        // a new one.
        return loginInfo(r.user);
    }

    /** QQ / WeChat login: the open id's user, or a new one made from the third-party profile. */
    Object thirdLogin(Req r) {
        String openId = r.need("open_id");
        String unionId = r.str("union_id", "");
        User u = null;
        // A user matches on open_id, or on union_id when one is given, and the first match in
        // users' order wins.
        for (User x : st.users.values()) {
            if (openId.equals(x.openId) || (unionId.length() > 0 && unionId.equals(x.unionId))) {
                u = x;
                break;
            }
        }
        // A new third-party user has no phone and no password. Its nick defaults to the prefix
        // plus its id.
        if (u == null) {
            u = newUser();
            u.openId = openId;
            u.unionId = unionId;
            u.thirdType = r.str("type", "");
            u.nick = r.str("third_nick_name", "舞友" + u.id);
            u.avatar = r.str("third_avatar_address", "");
            u.deviceId = r.str("device_id", "");
            u.uuid = r.str("uuid", "");
        }
        return session(u);
    }

    Object bindThird(Req r) {
        String openId = r.need("open_id");
        for (User x : st.users.values()) {
            // Only another user holding this open id blocks the bind, so binding it again to the
            // same user succeeds. union_id and thirdType are left as they were.
            if (openId.equals(x.openId) && x != r.user) {
                throw new ApiError("1010", "该第三方账号已绑定其他用户");
            }
        }
        r.user.openId = openId;
        return m();
    }

    Object setPassword(Req r) {
        String old = r.need("old_passwd");
        String neu = r.need("new_passwd");
        // A user with no password yet must still send old_passwd, but its value is not compared.
        if (r.user.passwd != null && !r.user.passwd.equalsIgnoreCase(old)) {
            throw new ApiError("1009", "原密码错误");
        }
        r.user.passwd = neu;
        r.user.passwordNeedsChange = false;
        return m();
    }

    /** flag "false": the area is set; "true": the app asks for it. */
    Object checkAddress(Req r) {
        // Both province and city must be non-empty for the area to count as set; district is not
        // needed.
        boolean set = r.user.provinceId.length() > 0 && r.user.cityId.length() > 0;
        return m("flag", set ? "false" : "true");
    }

    Object editInfo(Req r) {
        User u = r.user;
        boolean any = false;
        // r.p.has tests whether the key is in the request, so a key sent with an empty value still
        // counts as an edit; nick_name must also be non-empty once trimmed.
        if (r.p.has("nick_name")) {
            String nick = r.str("nick_name", "").trim();
            if (nick.length() == 0) {
                throw new ApiError("1001", "昵称不能为空");
            }
            u.nick = nick;
            any = true;
        }
        if (r.p.has("name")) {
            u.name = r.str("name", "");
            any = true;
        }
        // Sending either area key rewrites city and district and sets each to "" when it is
        // absent. Province changes only when province_id is sent.
        if (r.p.has("city_id") || r.p.has("province_id")) {
            if (r.has("province_id")) {
                u.provinceId = r.str("province_id");
            }
            u.cityId = r.str("city_id", "");
            u.districtId = r.str("district_id", "");
            any = true;
        }
        // A request with none of the editable keys is an error rather than a silent no-op.
        if (!any) {
            throw new ApiError("1001", "没有要修改的资料");
        }
        return m();
    }

    Object setAvatar(Req r) {
        r.user.avatar = r.need("avatar_address");
        return m();
    }

    Object userList(Req r) {
        List<Object> out = new ArrayList<Object>();
        // Unknown ids are skipped, so the result can be shorter than the request; found users keep
        // the requested order.
        for (String id : r.list("user_ids")) {
            User u = st.users.get(id);
            if (u != null) {
                out.add(userInfo(st, u));
            }
        }
        return m("user_ids", out);
    }

    /** One row of entity/UserInfoListEntity (m_user_id / m_pwd are the chat login). */
    static Map<String, Object> userInfo(Store st, User u) {
        // Every count is worked out by scanning the store on each call. Only undeleted videos
        // owned by u are counted. member_count adds the sizes of all of u's teams, so a person who
        // is in two of them counts twice. back_video_num counts rooms u leads whose stat is "0"
        // and whose playback is not deleted.
        int videos = 0, teamVideos = 0, members = 0, backs = 0;
        for (Store.Video v : st.videos.values()) {
            if (!v.deleted && u.id.equals(v.userId)) {
                videos++;
            }
        }
        List<Store.Team> teams = st.teamsOf(u.id);
        for (Store.Team t : teams) {
            members += t.members.size();
            teamVideos += st.videosOfTeam(t.id).size();
        }
        for (Store.LiveRoom room : st.rooms.values()) {
            if (u.id.equals(room.lordId) && "0".equals(room.stat) && !room.playbackDeleted) {
                backs++;
            }
        }
        List<Object> medals = new ArrayList<Object>();
        for (String mid : u.medals.keySet()) {
            JsonObject medal = st.find("medals", "medal_id", mid);
            // A medal id missing from the catalogue is skipped, so no picture is shown for it.
            if (medal != null) {
                medals.add(m("picture_address", media(medal.get("picture_address").getAsString())));
            }
        }
        // Most values go through s(), but attent_count, fans_count, live_permit, dv_rank,
        // dance_ticket, group_video_num and back_video_num are passed as they are.
        return m("avatar_address", media(u.avatar), "district_name", st.areaName(u.districtId), "user_id", u.id,
                "m_user_id", u.id, "nick_name", s(u.nick), "attent_count", u.follows.size(), "fans_count", st.fans(u.id),
                "video_count", s(videos), "member_count", s(members), "group_count", s(teams.size()),
                "user_type", s(u.userType), "live_permit", u.livePermit, "live_user_no", u.id, "live_user_type", u.coach ? "2" : "1",
                "rank", s(u.rank), "gender", s(u.gender), "phone_number", s(u.phone), "dv_rank", u.dvRank,
                "lables", labels(u), "birthday", s(u.birthday), "m_pwd", s(u.mPwd), "city_id", s(u.cityId),
                "province_name", st.areaName(u.provinceId), "city_name", st.areaName(u.cityId),
                "gold_num", s(u.gold), "diamond_num", s(u.diamond), "is_coach", u.coach ? "1" : "0",
                "col_count", s(u.collects.size()), "name", s(u.name), "dance_ticket", u.danceTicket,
                "my_account", BackendServer.base() + "web/my_account", "my_enter", BackendServer.base() + "web/my_order", "group_video_num", teamVideos,
                "back_video_num", backs, "medal_picture_list", medals);
    }

    static List<Object> labels(User u) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> l : u.labels) {
            // choreographer_id is always the owner's id, whatever the label map holds, and missing
            // label keys go through s().
            out.add(m("choreographer_level", s(l.get("choreographer_level")),
                    "choreographer_level_type", s(l.get("choreographer_level_type")),
                    "label_name", s(l.get("label_name")),
                    "choreographer_certification", s(l.get("choreographer_certification")),
                    "choreographer_id", u.id));
        }
        return out;
    }

    Object checkPhones(Req r) {
        List<Object> out = new ArrayList<Object>();
        for (String p : r.list("phones")) {
            out.add(phoneInfo(st, p));
        }
        return m("phones", out);
    }

    /** One row of entity/PhoneInfoEntity: flag "1" registered, "0" not. */
    static Map<String, Object> phoneInfo(Store st, String phone) {
        // Non-digits are dropped, and a leading "86" is removed only when 13 digits remain. For
        // example, "+86 138-0013-8000" becomes "8613800138000" and then "13800138000". The
        // response echoes the phone as it was sent.
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.startsWith("86") && digits.length() == 13) {
            digits = digits.substring(2);
        }
        User u = st.userByPhone(digits);
        if (u == null) {
            // Unregistered numbers get the same keys, filled with empty values, so every row has
            // one shape.
            return m("user_id", "", "phone_number", phone, "flag", "0", "avatar_address", "", "group_list", new ArrayList<Object>(),
                    "nick_name", "", "m_user_id", "", "rank", "", "user_type", "");
        }
        List<Object> teams = new ArrayList<Object>();
        for (Store.Team t : st.teamsOf(u.id)) {
            teams.add(t.id);
        }
        return m("user_id", u.id, "phone_number", phone, "flag", "1", "avatar_address", media(u.avatar), "group_list", teams,
                "nick_name", s(u.nick), "m_user_id", u.id, "rank", s(u.rank), "user_type", s(u.userType));
    }

    Object checkSetPassword(Req r) {
        // This phone is only trimmed, not checked against the phone pattern.
        String p = r.need("phone").trim();
        User u = st.userByPhone(p);
        if (u == null) {
            // code "2": the phone is free (the bind step then goes straight to the SMS code)
            throw new ApiError("2", "该手机号未注册");
        }
        // A thirdType of "1" is reported as QQ, and any other type that has an open id is reported
        // as WeChat.
        boolean qq = u.openId != null && "1".equals(u.thirdType);
        boolean wx = u.openId != null && !"1".equals(u.thirdType);
        return m("is_set_pass", u.passwd == null ? "0" : "1", "is_bind_qq", qq ? "1" : "0", "is_bind_weixin", wx ? "1" : "0");
    }

    /** Binds a phone to the third-party account (creating the user when neither exists yet). */
    Object thirdBindPhone(Req r) {
        String p = phone(r, "phone");
        String openId = r.need("open_id");
        // The ticket is spent before any account is found or changed.
        useTicket(p, r.need("vali_code"));
        User byOpen = null;
        // The loop has no break, so if several users hold this open id, the last one in users'
        // order is the one taken.
        for (User x : st.users.values()) {
            if (openId.equals(x.openId)) {
                byOpen = x;
            }
        }
        User u = st.userByPhone(p);
        if (u == null) {
            // For a phone with no account, the open id's user is reused only if it has no phone
            // yet; otherwise a new user is made and gets this phone.
            u = byOpen != null && byOpen.phone == null ? byOpen : newUser();
            u.phone = p;
            st.phones.put(p, u.id);
            if (u.nick.length() == 0) {
                u.nick = "舞友" + p.substring(7);
            }
        } else if (byOpen != null && byOpen != u) {
            byOpen.openId = null;
        }
        u.openId = openId;
        // union_id keeps its old value when the request leaves it out.
        u.unionId = r.str("union_id", u.unionId);
        String invite = r.str("invite_code", "");
        // An inviter is recorded only once per user. An unknown code or the user's own code is
        // ignored silently here, whereas register rejects an unknown code.
        if (invite.length() > 0 && u.invitedBy == null) {
            User inviter = byInviteCode(invite);
            if (inviter != null && inviter != u) {
                u.invitedBy = inviter.id;
            }
        }
        return session(u);
    }

    Object checkInviteCode(Req r) {
        // The code is trimmed, and the match ignores case as in byInviteCode.
        if (byInviteCode(r.need("invite_code").trim()) == null) {
            throw new ApiError("1007", "邀请码无效");
        }
        return m();
    }

    Object setIdentity(Req r) {
        // Any value is accepted and stored as sent.
        r.user.userType = r.need("user_type");
        return m();
    }

    Object registerDevice(Req r) {
        String id = r.need("device_id");
        Map<String, String> d = new java.util.LinkedHashMap<String, String>();
        // Every request parameter is stored, device_id included. JSON null becomes "", a primitive
        // becomes its string, and an object or array becomes its JSON text. A later call with the
        // same device_id replaces the whole entry.
        for (Map.Entry<String, JsonElement> e : r.p.entrySet()) {
            d.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
        st.devices.put(id, d);
        return m();
    }

    Object time(Req r) {
        // The server's current time in epoch milliseconds, sent as a string.
        return m("time", s(System.currentTimeMillis()));
    }

    // ================================================================= common

    Object uploadToken(Req r) {
        String type = r.str("type", "1");
        // access_prefix_url points at this server's own files/ path.
        return m("upload_token", BackendServer.newUploadToken(st, r.str("user_id"), type),
                "access_prefix_url", BackendServer.base() + "files/");
    }

    Object downloadToken(Req r) {
        String url = r.need("url");
        String sign = st.randomHex(10);
        // The deadline is now plus one hour, in epoch seconds. The join uses "&" when the url
        // already has a query and "?" otherwise. The signature is random and is not derived from
        // the url.
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        return m("access_url", url + (url.contains("?") ? "&" : "?") + "e=" + deadline + "&token=dralevo:" + sign);
    }

    /** The one answer with its fields at top level; an unchanged version gets a non-"0" code. */
    Object nationList(Req r) {
        JsonObject nations = st.catalogue.getAsJsonObject("nation_list");
        String version = nations.get("version").getAsString();
        // A client that sends the catalogue's current version gets error 1021 rather than the
        // list, which tells it nothing changed.
        if (version.equals(r.str("version"))) {
            throw new ApiError("1021", "地区数据已是最新");
        }
        return new BackendServer.TopLevel(m("version", version, "list", Store.toMap(nations).get("list")));
    }

    Object syncGeo(Req r) {
        double lat = r.dbl("lat"), lng = r.dbl("lng");
        // When either coordinate is NaN, nothing is stored and the call still succeeds.
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
            r.user.lat = lat;
            r.user.lng = lng;
            r.user.geoTime = System.currentTimeMillis();
        }
        return m();
    }

    /** Counts events; a "video_play_count" event (data_json.video_id) counts a play of that video. */
    Object event(Req r) {
        String code = r.need("event_code");
        Integer n = st.eventCounts.get(code);
        // The first event with a given code stores 1, and each later one adds 1.
        st.eventCounts.put(code, n == null ? 1 : n + 1);
        JsonObject data = r.obj("data_json");
        // A play counts only when data_json has a video_id that names a known video; an unknown id
        // is ignored.
        if ("video_play_count".equals(code) && data != null && data.has("video_id")) {
            Store.Video v = st.video(data.get("video_id").getAsString());
            if (v != null) {
                v.plays++;
            }
        }
        return m();
    }

    Object servicePhones(Req r) {
        return m("phone_numbers", st.catalogue.get("customer_phones").getAsString());
    }

    // ================================================================= medals, promotion, certification

    Object myMedals(Req r) {
        List<Object> out = new ArrayList<Object>();
        for (String id : r.user.medals.keySet()) {
            JsonObject medal = st.find("medals", "medal_id", id);
            // Medal ids missing from the catalogue are left out, and medal_count counts only the
            // medals listed.
            if (medal != null) {
                out.add(m("medal_id", id, "picture_address", media(medal.get("picture_address").getAsString()),
                        "medal_name", medal.get("medal_name").getAsString()));
            }
        }
        return m("medal_count", s(out.size()), "medal_list", out);
    }

    Object medal(Req r) {
        String id = r.need("medal_id");
        JsonObject medal = st.find("medals", "medal_id", id);
        if (medal == null) {
            throw new ApiError("1020", "勋章不存在");
        }
        List<Long> times = new ArrayList<Long>();
        // Collects the award time of every user who holds the medal.
        for (User u : st.users.values()) {
            if (u.medals.containsKey(id)) {
                times.add(u.medals.get(id));
            }
        }
        String ranking = "";
        // r.user may be null here, and then ranking stays "". Otherwise the rank is one plus the
        // number of holders who got the medal strictly earlier, so ties share a rank. For example,
        // times 100, 200, 200 and 300 with mine at 200 give before = 1 and ranking "2".
        if (r.user != null && r.user.medals.containsKey(id)) {
            long mine = r.user.medals.get(id);
            int before = 0;
            for (Long t : times) {
                if (t < mine) {
                    before++;
                }
            }
            ranking = s(before + 1);
        }
        return m("medal_id", id, "medal_name", medal.get("medal_name").getAsString(),
                "picture_address", media(medal.get("picture_address").getAsString()),
                "web_url", media(medal.get("web_url").getAsString()), "medal_describe", medal.get("medal_describe").getAsString(),
                "ranking", ranking, "user_count", s(times.size()), "medal_title", medal.get("medal_title").getAsString());
    }

    private Store.AuthApply latestApply(String userId, String version) {
        Store.AuthApply found = null;
        // Keeps the last matching application in authApplies' iteration order. A null version
        // matches any version.
        for (Store.AuthApply a : st.authApplies.values()) {
            if (a.userId.equals(userId) && (version == null || version.equals(a.version))) {
                found = a;
            }
        }
        return found;
    }

    /** auth_status "2": may apply; "1": an application is being reviewed. */
    Object authStatus(Req r) {
        Store.AuthApply a = latestApply(r.user.id, r.str("apply_version", "1"));
        // Any status other than "1" reports "2", including when there is no application at all.
        return m("auth_status", a != null && "1".equals(a.status) ? "1" : "2");
    }

    private Store.AuthApply newApply(Req r, String type, String rank) {
        String version = r.str("apply_version", "1");
        Store.AuthApply old = latestApply(r.user.id, version);
        // Only an application of the same version that is under review blocks a new one.
        if (old != null && "1".equals(old.status)) {
            throw new ApiError("1018", "认证申请正在审核中");
        }
        // No status is set here, so the new application keeps Store.AuthApply's default until
        // applyData sends is_over 1.
        Store.AuthApply a = new Store.AuthApply();
        a.id = st.newId();
        a.userId = r.user.id;
        a.version = version;
        a.rank = rank;
        a.type = type;
        a.haveCertificate = r.str("have_certificate", "");
        a.time = System.currentTimeMillis();
        st.authApplies.put(a.id, a);
        return a;
    }

    Object promotion(Req r) {
        // Promotion stores type "2" and certification stores type "1"; otherwise the two calls run
        // the same.
        Store.AuthApply a = newApply(r, "2", r.need("apply_rank"));
        return m("res_data", "1", "auth_id", a.id, "apply_version", a.version);
    }

    Object applyAuth(Req r) {
        Store.AuthApply a = newApply(r, "1", r.need("apply_rank"));
        return m("res_data", "1", "auth_id", a.id, "apply_version", a.version);
    }

    /** One step of the application's data; is_over 1 sends it to review. */
    Object applyData(Req r) {
        Store.AuthApply a = st.authApplies.get(r.need("auth_id"));
        if (a == null || !a.userId.equals(r.user.id)) {
            throw new ApiError("1019", "申请不存在");
        }
        // Only these keys are copied. Each step overwrites the values that earlier steps gave for
        // the same keys.
        for (String k : new String[]{"data_type", "pic_url_1", "pic_url_2", "group_member_count", "step", "name", "card_no",
                "province_id", "city_id", "district_id", "detail_address"}) {
            if (r.has(k)) {
                a.data.put(k, r.str(k));
            }
        }
        // Status "1" marks the application as under review, which makes newApply refuse another of
        // the same version.
        if (r.num("is_over", 0) == 1) {
            a.status = "1";
        }
        return m();
    }

    Object getAuthApply(Req r) {
        Store.AuthApply a = latestApply(r.user.id, r.str("apply_version", "1"));
        if (a == null) {
            // With no application, placeholder values are returned with res_data "0".
            return m("res_data", "0", "auth_id", "", "apply_rank", "", "status", 0, "apply_type", "", "apply_version", r.str("apply_version", "1"));
        }
        // status is parsed as an int here, so a non-numeric status would fail.
        return m("res_data", "1", "auth_id", a.id, "apply_rank", a.rank, "status", Integer.parseInt(a.status),
                "apply_type", a.type, "apply_version", a.version);
    }

    // ================================================================= tasks, sign-in, gold

    private static String day(long t) {
        // Gives the day key in the JVM's default time zone. signDays stores these strings, so
        // changing the pattern would break matching with existing entries.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(t));
    }

    /** Consecutive signed days ending today (or yesterday, if today is not signed yet). */
    private static int signStreak(User u) {
        // For example, if signed days are yesterday, the day before and the day before that, but
        // not today, counting starts at yesterday and returns 3. If today is also signed, it
        // returns 4. The first missing day ends the count.
        Calendar c = Calendar.getInstance();
        if (!u.signDays.contains(day(c.getTimeInMillis()))) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        int n = 0;
        while (u.signDays.contains(day(c.getTimeInMillis()))) {
            n++;
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return n;
    }

    private JsonObject task(int id) {
        // Task ids are looked up as strings; the result is null when no task has the id.
        return st.find("tasks", "task_id", String.valueOf(id));
    }

    private User anyUser(Req r) {
        // These handlers take user_id from the request rather than the session user, and
        // st.needUser decides what an unknown id does.
        return st.needUser(r.need("user_id"));
    }

    Object signInInfo(Req r) {
        User u = anyUser(r);
        JsonObject t = task(SIGN_TASK);
        List<Object> days = new ArrayList<Object>();
        int i = 1;
        // One row per entry of the task's gold array, labelled day 1 to n.
        for (JsonElement g : t.getAsJsonArray("gold")) {
            days.add(m("sign_day", "第" + i++ + "天", "gold_num", g.getAsInt()));
        }
        int streak = signStreak(u);
        boolean today = u.signDays.contains(day(System.currentTimeMillis()));
        // sign_count is capped at the number of rows, so a 10-day streak with 7 rows reports 7.
        return m("task_id", SIGN_TASK, "sign_count", Math.min(streak, days.size()), "is_sign", today ? 1 : 0, "list", days);
    }

    private int invitees(User u) {
        int n = 0;
        for (User x : st.users.values()) {
            // Counts every user whose invitedBy is u's id.
            if (u.id.equals(x.invitedBy)) {
                n++;
            }
        }
        return n;
    }

    private int inviteRewarded(User u) {
        int n = 0;
        for (Store.Ledger l : st.gold) {
            // Each rewarded invitee writes one gold row with this description, so invitees(u)
            // minus this count gives the invitees not yet paid for.
            if (l.userId.equals(u.id) && "邀请好友".equals(l.desc)) {
                n++;
            }
        }
        return n;
    }

    Object claimTask(Req r) {
        User u = r.user;
        int id = r.num("task_id", -1);
        JsonObject t = task(id);
        if (t == null) {
            throw new ApiError("1015", "任务不存在");
        }
        int got;
        if (id == SIGN_TASK) {
            String today = day(System.currentTimeMillis());
            if (u.signDays.contains(today)) {
                throw new ApiError("1012", "今天已经签到过了");
            }
            // Today is added before the streak is counted, so the streak is at least 1 and the
            // index below is never negative.
            u.signDays.add(today);
            int streak = signStreak(u);
            int n = t.getAsJsonArray("gold").size();
            // Streak day n earns gold[n-1], and longer streaks keep the last entry. With gold [5,
            // 10, 15], a streak of 5 gives index 2, which pays 15.
            got = t.getAsJsonArray("gold").get(Math.min(streak, n) - 1).getAsInt();
            st.addGold(u, got, "签到");
            st.award(u, "sign_in");
        } else if (id == INVITE_TASK) {
            // Each pending invitee pays gold[0] as a separate ledger row, so a later call counts
            // them as rewarded. For example, 3 invitees, 1 already rewarded and gold[0] = 20 write
            // two rows, giving 40.
            int pending = invitees(u) - inviteRewarded(u);
            if (pending <= 0) {
                throw new ApiError("1014", "还没有好友用你的邀请码注册");
            }
            got = 0;
            int each = t.getAsJsonArray("gold").get(0).getAsInt();
            for (int i = 0; i < pending; i++) {
                st.addGold(u, each, "邀请好友");
                got += each;
            }
            u.taskClaims.put(id, System.currentTimeMillis());
        } else {
            // Any other task pays gold[0] once, with its title as the ledger description.
            if (u.taskClaims.containsKey(id)) {
                throw new ApiError("1013", "奖励已领取");
            }
            got = t.getAsJsonArray("gold").get(0).getAsInt();
            st.addGold(u, got, t.get("title").getAsString());
            u.taskClaims.put(id, System.currentTimeMillis());
        }
        // The balance is sent under both gold_count and gold_coun.
        return m("get_num", s(got), "gold_count", s(u.gold), "gold_coun", s(u.gold));
    }

    /** flag 0: a reward is waiting (invitees not yet rewarded); 1: nothing to claim. */
    Object taskPrompt(Req r) {
        User u = anyUser(r);
        int id = r.num("task_id", INVITE_TASK);
        JsonObject t = task(id);
        if (t == null) {
            throw new ApiError("1015", "任务不存在");
        }
        // Invite is pending while some invitees are unrewarded, sign-in while today is unsigned,
        // and any other task until its first claim.
        boolean pending = id == INVITE_TASK ? invitees(u) > inviteRewarded(u)
                : id == SIGN_TASK ? !u.signDays.contains(day(System.currentTimeMillis())) : !u.taskClaims.containsKey(id);
        // For the invite task, the user's invite code is appended to the content.
        String content = t.get("content").getAsString() + (id == INVITE_TASK ? "，我的邀请码：" + u.inviteCode : "");
        Long last = u.taskClaims.get(id);
        // Sign-in claims do not write taskClaims, so for sign-in and for unclaimed tasks
        // last_get_time is 0.
        return m("content", content, "title", t.get("title").getAsString(), "flag", pending ? 0 : 1,
                "last_get_time", last == null ? 0L : last);
    }

    Object closeTask(Req r) {
        User u = anyUser(r);
        int id = r.num("task_id", -1);
        if (task(id) == null) {
            throw new ApiError("1015", "任务不存在");
        }
        // A closed task is only hidden from unfinishedTasks, and only when it is not sign-in;
        // claiming it stays possible.
        u.closedTasks.add(id);
        return m();
    }

    Object unfinishedTasks(Req r) {
        User u = anyUser(r);
        List<Object> out = new ArrayList<Object>();
        for (JsonElement e : st.arr("tasks")) {
            JsonObject t = e.getAsJsonObject();
            int id = t.get("task_id").getAsInt();
            boolean open;
            if (id == SIGN_TASK) {
                // Sign-in stays listed until today is signed, even if the user closed it.
                open = !u.signDays.contains(day(System.currentTimeMillis()));
            } else if (id == INVITE_TASK) {
                open = !u.closedTasks.contains(id) && invitees(u) > inviteRewarded(u);
            } else {
                open = !u.closedTasks.contains(id) && !u.taskClaims.containsKey(id);
            }
            if (open) {
                out.add(m("task_id", id, "task_type", t.get("task_type").getAsString()));
            }
        }
        return m("list", out);
    }

    Object goldDetail(Req r) {
        String type = r.str("type", "0");
        List<Store.Ledger> rows = new ArrayList<Store.Ledger>();
        // Rows come newest first. Type "0" takes every type, and any other value matches the
        // ledger type exactly.
        for (Store.Ledger l : BackendServer.reversed(st.gold)) {
            if (l.userId.equals(r.user.id) && ("0".equals(type) || type.equals(l.type))) {
                rows.add(l);
            }
        }
        List<Object> out = new ArrayList<Object>();
        // BackendServer.after cuts one page of rows, using temp_id and size (default 20). count is
        // the number of filtered rows, not the page length.
        for (Store.Ledger l : BackendServer.after(rows, new BackendServer.IdOf<Store.Ledger>() {
            public String id(Store.Ledger l) {
                return l.id;
            }
        }, r.str("temp_id"), r.num("size", 20))) {
            // The amount is sent twice: as a string under gold_count and as a number under count.
            out.add(m("gold_id", l.id, "gold_count", s(l.amount), "gold_descrip", l.desc, "time", s(l.time),
                    "gold_type", l.type, "count", l.amount));
        }
        return m("count", rows.size(), "gold_list", out);
    }

    Object myGold(Req r) {
        int spent = 0;
        for (Store.Ledger l : st.gold) {
            // Only ledger rows of type "2" count as spent gold.
            if (l.userId.equals(r.user.id) && "2".equals(l.type)) {
                spent += l.amount;
            }
        }
        List<Object> gifts = new ArrayList<Object>();
        for (JsonElement e : st.arr("gifts")) {
            JsonObject g = e.getAsJsonObject();
            gifts.add(m("gift_id", g.get("gift_id").getAsString(), "img_url", media(g.get("gift_pic_path").getAsString())));
        }
        return m("usable_gold", r.user.gold, "consume_gold", spent, "gift_list", gifts);
    }

    // ================================================================= recharge (diamonds)

    Object payConfig(Req r) {
        JsonObject pc = st.catalogue.getAsJsonObject("pay_config");
        return m("vno", pc.get("vno").getAsString(), "is_third_pay", pc.get("is_third_pay").getAsString(),
                "diamond_num", s(r.user.diamond), "config_list", Store.toMap(pc).get("list"));
    }

    /** Creates an order; the WeChat fields are made up (no payment provider here). */
    Object pay(Req r) {
        String buyId = r.need("buy_id");
        JsonObject item = null;
        // The loop has no break, so if several entries share buy_id, the last one is used.
        for (JsonElement e : st.catalogue.getAsJsonObject("pay_config").getAsJsonArray("list")) {
            if (buyId.equals(e.getAsJsonObject().get("buy_id").getAsString())) {
                item = e.getAsJsonObject();
            }
        }
        if (item == null) {
            throw new ApiError("1016", "充值项不存在");
        }
        Store.Order o = new Store.Order();
        o.outTradeNo = "T" + st.newId();
        o.userId = r.user.id;
        o.buyId = buyId;
        o.payWay = r.str("pay_way", "2");
        o.kind = "diamond";
        // The diamonds are the bought amount plus the bonus: "60" and "6" give 66. Both must be
        // integer strings, or parseInt throws.
        o.diamonds = Integer.parseInt(item.get("buy_num").getAsString()) + Integer.parseInt(item.get("buy_give_num").getAsString());
        o.amount = Double.parseDouble(item.get("amount").getAsString());
        o.time = System.currentTimeMillis();
        st.orders.put(o.outTradeNo, o);
        String ts = s(o.time / 1000);
        // pay_status is whatever Store.Order starts with, and every wxpay_info value is made up
        // locally.
        return m("out_trade_no", o.outTradeNo, "user_id", o.userId, "payment_id", buyId, "pay_amount", item.get("amount").getAsString(),
                "pay_status", o.status, "pay_way", o.payWay,
                "wxpay_info", m("partnerid", "1900000109", "appid", "wx0000000000000000", "noncestr", st.randomHex(8),
                        "package_value", "Sign=WXPay", "sign", st.randomHex(16).toUpperCase(), "prepayid", "wx" + st.randomHex(12),
                        "timestamp", ts, "alipay_info", ""));
    }

    /** There is no payment provider: an order stays unpaid unless a test's own call (BackendServer.markPaid) paid it. */
    Object payResult(Req r) {
        Store.Order o = st.orders.get(r.need("out_trade_no"));
        // Another user's order is reported as missing, the same as an unknown order.
        if (o == null || !o.userId.equals(r.user.id)) {
            throw new ApiError("1017", "订单不存在");
        }
        // The status changes to "1" when diamonds are credited, so repeating the call does not
        // credit them again.
        if (o.paidByTest && "0".equals(o.status)) {
            o.status = "1";
            st.addDiamonds(r.user, o.diamonds, "充值");
        }
        return m("diamond_num", s(r.user.diamond), "pay_status", o.status);
    }

    Object diamondDetail(Req r) {
        // Type 1 fills input_list and type 2 fills output_list, with the other list empty. Any
        // other type matches no ledger type, so both lists come back empty.
        int type = r.num("type", 1);
        List<Store.Ledger> rows = new ArrayList<Store.Ledger>();
        for (Store.Ledger l : BackendServer.reversed(st.diamonds)) {
            if (l.userId.equals(r.user.id) && String.valueOf(type).equals(l.type)) {
                rows.add(l);
            }
        }
        List<Object> out = new ArrayList<Object>();
        // Pages the same way as goldDetail, with record_id as the cursor and page_size (default
        // 20) as the page length.
        for (Store.Ledger l : BackendServer.after(rows, new BackendServer.IdOf<Store.Ledger>() {
            public String id(Store.Ledger l) {
                return l.id;
            }
        }, r.str("record_id"), r.num("page_size", 20))) {
            out.add(m("date", s(l.time), "desc", l.desc, "diamond_num", s(l.amount), "record_id", l.id));
        }
        return m("input_list", type == 1 ? out : new ArrayList<Object>(), "output_list", type == 2 ? out : new ArrayList<Object>());
    }
}
