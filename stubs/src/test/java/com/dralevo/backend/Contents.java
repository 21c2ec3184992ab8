// Part of the small working replacement of the app's backend, chat and upload servers, for tests and
// the README's start command. Handlers for videos (home page, plates, categories, publish / edit /
// delete, detail, search, keywords, share), favourites, downloads and watch history, hot lists,
// rankings, and the coach / course calls the app makes through Retrofit.
package com.dralevo.backend;

import com.dralevo.backend.BackendServer.ApiError;
import com.dralevo.backend.BackendServer.IdOf;
import com.dralevo.backend.BackendServer.Req;
import com.dralevo.backend.Store.Pic;
import com.dralevo.backend.Store.Record;
import com.dralevo.backend.Store.Team;
import com.dralevo.backend.Store.User;
import com.dralevo.backend.Store.Video;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.dralevo.backend.BackendServer.m;
import static com.dralevo.backend.BackendServer.media;
import static com.dralevo.backend.BackendServer.range;
import static com.dralevo.backend.BackendServer.s;

/**
 * Answers the app's video, favourite, download, watch-history, hot-list, ranking, coach and course
 * requests from the shared Store: each handler reads its parameters from a Req and returns nested
 * maps built with m, or throws ApiError with a code and a message. Most video listings drop
 * deleted videos and sort either by createTime, newest first, or by the hot score plays + 10 ×
 * likes + 5 × downloads (100 plays, 3 likes and 2 downloads give 140). Pages come from range or
 * from a row_num or record_id cursor, and stored paths pass through media before they are
 * returned. Some calls also change the Store: publishing, editing and deleting videos, saving a
 * watch record when a video's detail is read, counting search keywords, adding and removing a
 * user's records, and creating course orders.
 */
final class Contents {

    private final Store st;

    Contents(Store st) {
        this.st = st;
    }

    // ================================================================= video rows

    private List<Video> allVideos() {
        List<Video> out = new ArrayList<Video>();
        for (Video v : st.videos.values()) {
            if (!v.deleted) {
                out.add(v);
            }
        }
        return out;
    }

    private static void newestFirst(List<Video> l) {
        Collections.sort(l, new Comparator<Video>() {
            public int compare(Video a, Video b) {
                return Long.compare(b.createTime, a.createTime);
            }
        });
    }

    private static void hottestFirst(List<Video> l) {
        Collections.sort(l, new Comparator<Video>() {
            public int compare(Video a, Video b) {
                return Integer.compare(hot(b), hot(a));
            }
        });
    }

    static int hot(Video v) {
        return v.plays + 10 * v.likes.size() + 5 * v.downs;
    }

    private String itemName(String id) {
        JsonObject t = st.find("dance_types", "item_id", id);
        return t == null ? "" : t.get("item_name").getAsString();
    }

    private String groupName(Video v) {
        Team t = st.team(v.groupId);
        return t == null ? "" : t.name;
    }

    private String nick(String userId) {
        User u = userId == null ? null : st.users.get(userId);
        return u == null ? "" : u.nick;
    }

    private int comments(String originalId) {
        int n = 0;
        for (Store.Comment c : st.comments.values()) {
            if (originalId.equals(c.originalId)) {
                n++;
            }
        }
        return n;
    }

    private List<Object> pics(Video v, boolean withIds) {
        List<Object> out = new ArrayList<Object>();
        for (Pic p : v.pics) {
            out.add(withIds ? m("video_pic_id", p.id, "pic_path", media(p.path), "is_cover", p.cover)
                    : m("is_cover", p.cover, "visit_url", media(p.path)));
        }
        return out;
    }

    private String joinedItems(Video v) {
        StringBuilder sb = new StringBuilder();
        for (String i : v.items) {
            sb.append(sb.length() > 0 ? "," : "").append(i);
        }
        return sb.toString();
    }

    private String joinedItemNames(Video v) {
        StringBuilder sb = new StringBuilder();
        for (String i : v.items) {
            sb.append(sb.length() > 0 ? "," : "").append(itemName(i));
        }
        return sb.toString();
    }

    /** entity/VideoListEntity row. */
    private Map<String, Object> listRow(Video v, int rowNum) {
        List<Object> info = new ArrayList<Object>();
        for (String i : v.items) {
            info.add(m("item_id", i, "item_name", itemName(i)));
        }
        return m("status", v.status, "video_id", v.id, "item_id", joinedItems(v), "user_id", v.userId,
                "access_url", media(v.url), "video_name", v.name, "like_count", v.likes.size(), "item_name", joinedItemNames(v),
                "video_url", media(v.url), "video_pic_list", pics(v, true), "row_num", s(rowNum), "create_time", v.createTime,
                "group_id", v.groupId, "group_name", groupName(v), "item_info", info);
    }

    /** entity/HotVideoListTypeEntity row. */
    private Map<String, Object> hotRow(Video v) {
        return m("video_id", v.id, "video_name", v.name, "pic_path", media(v.cover()), "access_url", media(v.url),
                "tv_dacne_nick", groupName(v), "group_id", v.groupId);
    }

    private Map<String, Object> shortRow(Video v) {
        return m("access_url", media(v.url), "video_id", v.id, "video_name", v.name, "pic_path", media(v.cover()));
    }

    private Video needVideo(String id) {
        Video v = st.video(id);
        if (v == null) {
            throw new ApiError("1024", "视频不存在");
        }
        return v;
    }

    private List<Map<String, Object>> playbacks() {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Store.LiveRoom room : BackendServer.reversed(st.rooms.values())) {
            if ("0".equals(room.stat) && !room.playbackDeleted) {
                out.add(m("video_title", room.title, "video_desc", room.desc, "cover_pic", media(room.cover), "room_id", room.id,
                        "lord_id", room.lordId, "lord_name", nick(room.lordId), "watch_count", s(room.watchCount),
                        "create_time", s(room.start), "video_url", media(room.playback), "video_type", "2", "backId", room.id));
            }
        }
        return out;
    }

    // ================================================================= home, plates, categories

    private List<Video> plateVideos(String source) {
        List<Video> l = allVideos();
        if ("hot".equals(source)) {
            hottestFirst(l);
        } else {
            newestFirst(l);
        }
        return l;
    }

    Object home(Req r) {
        List<Object> banners = new ArrayList<Object>();
        for (JsonElement e : st.arr("banners")) {
            banners.add(banner(e.getAsJsonObject()));
        }
        List<Object> plates = new ArrayList<Object>();
        for (JsonElement e : st.arr("plates")) {
            JsonObject p = e.getAsJsonObject();
            String source = p.get("source").getAsString();
            List<Object> videos = new ArrayList<Object>();
            List<Object> backs = new ArrayList<Object>();
            String firstVideo = "", firstRoom = "";
            if ("playback".equals(source)) {
                for (Map<String, Object> b : playbacks()) {
                    if (backs.size() < 6) {
                        backs.add(b);
                    }
                }
                firstRoom = backs.isEmpty() ? "" : s(((Map<?, ?>) backs.get(0)).get("room_id"));
            } else {
                for (Video v : plateVideos(source)) {
                    if (videos.size() < 6) {
                        videos.add(m("video_id", v.id, "access_url", media(v.url), "video_name", v.name,
                                "like_count", s(v.likes.size()), "pic_path", media(v.cover()), "play_count", s(v.plays)));
                    }
                }
                firstVideo = videos.isEmpty() ? "" : s(((Map<?, ?>) videos.get(0)).get("video_id"));
            }
            plates.add(m("jump_url", media(p.get("jump_url").getAsString()), "lord_id", p.get("lord_id").getAsString(),
                    "pl_id", p.get("pl_id").getAsString(), "name", p.get("name").getAsString(),
                    "plate_code", p.get("plate_code").getAsString(), "plate_desc", p.get("plate_desc").getAsString(),
                    "plate_id", p.get("plate_id").getAsString(), "plate_pic_url", media(p.get("plate_pic_url").getAsString()),
                    "video_data", videos, "playback_list", backs, "show_order", p.get("show_order").getAsString(),
                    "show_pic_url", media(p.get("show_pic_url").getAsString()), "show_version", p.get("show_version").getAsString(),
                    "type", p.get("type").getAsString(), "video_id", firstVideo, "playback_room_id", firstRoom));
        }
        return m("count", plates.size(), "banner_list", banners, "plate_data", plates);
    }

    private Map<String, Object> banner(JsonObject b) {
        return m("show_order", b.get("show_order").getAsString(), "pic_url", media(b.get("pic_url").getAsString()),
                "banner_title", b.get("banner_title").getAsString(), "banner_url", media(b.get("banner_url").getAsString()),
                "video_id", b.get("video_id").getAsString(), "lord_id", b.get("lord_id").getAsString());
    }

    Object platePlayback(Req r) {
        JsonObject plate = st.find("plates", "pl_id", r.need("pl_id"));
        if (plate == null) {
            throw new ApiError("1022", "板块不存在");
        }
        String source = plate.get("source").getAsString();
        List<Map<String, Object>> rows;
        if ("playback".equals(source)) {
            rows = playbacks();
        } else {
            rows = new ArrayList<Map<String, Object>>();
            for (Video v : plateVideos(source)) {
                rows.add(m("lord_name", nick(v.userId), "video_title", v.name, "watch_count", s(v.plays), "backId", v.id,
                        "lord_id", v.userId, "room_id", "", "cover_pic", media(v.cover()), "video_desc", v.desc,
                        "video_url", media(v.url), "video_type", "1", "create_time", s(v.createTime)));
            }
        }
        return m("list", range(rows, r), "keyWord", "", "count", rows.size());
    }

    /** video/index (legacy home). */
    Object legacyHome(Req r) {
        List<Object> banners = new ArrayList<Object>();
        List<Object> full = new ArrayList<Object>();
        for (JsonElement e : st.arr("banners")) {
            Map<String, Object> b = banner(e.getAsJsonObject());
            banners.add(m("banner_url", b.get("banner_url"), "pic_url", b.get("pic_url"), "video_id", b.get("video_id")));
            b.remove("lord_id");
            full.add(b);
        }
        List<Video> newest = allVideos();
        newestFirst(newest);
        List<Video> hottest = allVideos();
        hottestFirst(hottest);
        List<Object> n = new ArrayList<Object>(), h = new ArrayList<Object>(), reco = new ArrayList<Object>();
        for (int i = 0; i < Math.min(6, newest.size()); i++) {
            n.add(shortRow(newest.get(i)));
            h.add(shortRow(hottest.get(i)));
        }
        for (Video v : hottest) {
            if (reco.size() < 6 && !v.likes.isEmpty()) {
                reco.add(shortRow(v));
            }
        }
        if (reco.isEmpty()) {
            reco.addAll(h);
        }
        // VideoHomeEntity reads the banners a second time from "resData", beside res_data
        return new BackendServer.TopLevel(m("res_data", m("banner_list", banners, "new_list", n, "hot_rank_list", h,
                "hot_reco_list", reco), "resData", m("list", full)));
    }

    /** Same path for VideoCateEntity and HotDanceTypeEntity: rows carry the fields of both. */
    Object categories(Req r) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (JsonElement e : st.arr("dance_types")) {
            JsonObject t = e.getAsJsonObject();
            int n = 0;
            for (Video v : allVideos()) {
                if (v.items.contains(t.get("item_id").getAsString())) {
                    n++;
                }
            }
            rows.add(m("item_id", t.get("item_id").getAsString(), "item_name", t.get("item_name").getAsString(),
                    "item_desc", t.get("item_desc").getAsString(), "img_url", media(t.get("img_url").getAsString()),
                    "tv_dacne_nick", n + "个舞蹈"));
        }
        return m("count", rows.size(), "list", r.has("start") || r.has("end") ? range(rows, r) : rows);
    }

    // ================================================================= video calls

    /** A team's videos (or, without group_id, the caller's own), newest first, row_num as cursor. */
    Object queryVideos(Req r) {
        String groupId = r.str("group_id", "");
        List<Video> l = new ArrayList<Video>();
        if (groupId.length() > 0) {
            if (st.team(groupId) == null) {
                throw new ApiError("1023", "舞队不存在");
            }
            l = st.videosOfTeam(groupId);
        } else {
            for (Video v : allVideos()) {
                if (v.userId.equals(r.user.id)) {
                    l.add(v);
                }
            }
        }
        newestFirst(l);
        int after = r.num("row_num", 0);
        int size = r.num("size", 20);
        List<Object> out = new ArrayList<Object>();
        for (int i = after; i < l.size() && out.size() < size; i++) {
            out.add(listRow(l.get(i), i + 1));
        }
        return m("count", l.size(), "list", out);
    }

    Object videoDetail(Req r) {
        Video v = needVideo(r.need("video_id"));
        Team t = st.team(v.groupId);
        User owner = st.users.get(v.userId);
        String viewer = r.user == null ? null : r.user.id;
        boolean liked = viewer != null && v.likes.contains(viewer);
        boolean collected = viewer != null && r.user.collects.containsKey(v.id);
        if (r.user != null) {
            r.user.watches.remove(v.id);
            r.user.watches.put(v.id, new Record(st.newId(), System.currentTimeMillis()));
        }
        return m("group_pic", t == null ? "" : media(t.pic), "comments_count", comments(v.id), "group_name", t == null ? "" : t.name,
                "video_id", v.id, "group_id", v.groupId, "user_id", v.userId, "item_id", joinedItems(v), "video_name", v.name,
                "video_url", media(v.url), "like_count", v.likes.size(), "access_url", media(v.url), "play_count", v.plays,
                "create_time", v.createTime, "is_like", liked ? 1 : 0, "down_count", v.downs, "is_collect", collected ? 1 : 0,
                "status", v.status, "trainer_id", v.userId, "trainer_name", owner == null ? "" : owner.nick,
                "trainer_avatar", owner == null ? "" : media(owner.avatar), "video_pic_list", pics(v, true),
                "access_url_720", media(v.url), "access_url_1080", media(v.url), "access_url_480", media(v.url));
    }

    private void checkTeamMember(Req r, String groupId) {
        if (groupId.length() == 0) {
            return;
        }
        Team t = st.team(groupId);
        if (t == null) {
            throw new ApiError("1023", "舞队不存在");
        }
        if (!t.members.containsKey(r.user.id)) {
            throw new ApiError("1025", "你不是该舞队成员");
        }
    }

    private List<Pic> readPics(Req r, Video old) {
        List<Pic> out = new ArrayList<Pic>();
        for (JsonElement e : r.arr("video_pic_list")) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject o = e.getAsJsonObject();
            Pic p = new Pic();
            p.id = o.has("video_pic_id") && old != null ? o.get("video_pic_id").getAsString() : st.newId();
            p.path = o.has("visit_url") ? o.get("visit_url").getAsString() : "";
            p.cover = o.has("is_cover") ? o.get("is_cover").getAsInt() : 0;
            out.add(p);
        }
        return out;
    }

    Object publishVideo(Req r) {
        String url = r.need("video_url");
        String name = r.need("video_name");
        String groupId = r.str("group_id", "");
        checkTeamMember(r, groupId);
        Video v = new Video();
        v.id = st.newId();
        v.name = name;
        v.url = url;
        v.desc = r.str("video_desc", "");
        v.videoRes = r.str("video_res", "0");
        v.userId = r.user.id;
        v.groupId = groupId;
        v.items = r.list("item_id");
        v.pics = readPics(r, null);
        v.createTime = System.currentTimeMillis();
        st.videos.put(v.id, v);
        st.award(r.user, "publish_video");
        return m("video_id", v.id);
    }

    private Video ownVideo(Req r, String id) {
        Video v = needVideo(id);
        Team t = st.team(v.groupId);
        if (!v.userId.equals(r.user.id) && (t == null || !t.creator.equals(r.user.id))) {
            throw new ApiError("1026", "只能操作自己的视频");
        }
        return v;
    }

    Object editVideo(Req r) {
        Video v = ownVideo(r, r.need("video_id"));
        String groupId = r.str("group_id", v.groupId);
        checkTeamMember(r, groupId);
        v.groupId = groupId;
        v.name = r.str("video_name", v.name);
        v.url = r.str("video_url", v.url);
        if (r.p.has("video_desc")) {
            v.desc = r.str("video_desc", "");
        }
        if (r.p.has("item_id")) {
            v.items = r.list("item_id");
        }
        if (r.p.has("video_pic_list")) {
            v.pics = readPics(r, v);
        }
        return m("video_id", v.id);
    }

    Object deleteVideos(Req r) {
        List<String> ids = r.list("video_ids");
        if (ids.isEmpty()) {
            throw new ApiError("1001", "缺少参数：video_ids");
        }
        for (String id : ids) {
            ownVideo(r, id);
        }
        for (String id : ids) {
            st.videos.get(id).deleted = true;
        }
        return m();
    }

    /** Marks the video as the teams' study video (msg/notic_video then returns it). */
    Object studyVideo(Req r) {
        Video v = needVideo(r.need("video_id"));
        List<String> groups = r.list("group_ids");
        if (groups.isEmpty()) {
            throw new ApiError("1001", "缺少参数：group_ids");
        }
        for (String g : groups) {
            checkTeamMember(r, g);
        }
        for (String g : groups) {
            v.studiedBy.put(g, System.currentTimeMillis());
            st.team(g).studyVideoId = v.id;
        }
        return m();
    }

    Object searchVideos(Req r) {
        String word = r.str("key_word", "").trim();
        String item = r.str("item_id", "");
        List<Video> l = new ArrayList<Video>();
        for (Video v : allVideos()) {
            if (item.length() > 0 && !v.items.contains(item)) {
                continue;
            }
            if (word.length() > 0 && !v.name.contains(word) && !v.desc.contains(word) && !groupName(v).contains(word)) {
                continue;
            }
            l.add(v);
        }
        if (word.length() > 0 && r.num("start", 0) == 0) {
            Integer n = st.keywords.get(word);
            st.keywords.put(word, n == null ? 1 : n + 1);
            if (!st.keywordIds.containsKey(word)) {
                st.keywordIds.put(word, st.newId());
            }
        }
        if ("1".equals(r.str("type"))) {
            hottestFirst(l);
        } else {
            newestFirst(l);
        }
        List<Object> out = new ArrayList<Object>();
        for (Video v : range(l, r)) {
            out.add(m("user_id", v.userId, "group_name", groupName(v), "video_id", v.id, "item_id", joinedItems(v),
                    "like_count", v.likes.size(), "group_id", v.groupId, "access_url", media(v.url), "video_url", media(v.url),
                    "video_name", v.name, "video_pic_list", pics(v, false)));
        }
        return m("count", l.size(), "keyWord", word, "timestamp", s(System.currentTimeMillis()), "list", out);
    }

    Object keywords(Req r) {
        List<Map.Entry<String, Integer>> l = new ArrayList<Map.Entry<String, Integer>>(st.keywords.entrySet());
        Collections.sort(l, new Comparator<Map.Entry<String, Integer>>() {
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Map.Entry<String, Integer> e : range(l, r)) {
            out.add(m("count", e.getValue(), "id", st.keywordIds.get(e.getKey()), "key_word", e.getKey()));
        }
        return m("count", l.size(), "list", out);
    }

    Object shareUrl(Req r) {
        Video v = needVideo(r.need("video_id"));
        return m("url", BackendServer.base() + "web/share/video/" + v.id + "?from=" + r.user.id);
    }

    // ================================================================= favourites, downloads, watch history

    private List<Object> recordRows(User u, Map<String, Record> records, String after, int size) {
        List<Map.Entry<String, Record>> rows = BackendServer.reversed(records.entrySet());
        List<Object> out = new ArrayList<Object>();
        for (Map.Entry<String, Record> e : BackendServer.after(rows, new IdOf<Map.Entry<String, Record>>() {
            public String id(Map.Entry<String, Record> e) {
                return e.getValue().id;
            }
        }, after, size)) {
            Video v = st.videos.get(e.getKey());
            out.add(m("record_id", e.getValue().id, "user_id", u.id, "record_time", s(e.getValue().time), "video_id", e.getKey(),
                    "video_name", v == null ? "" : v.name, "pic_path", v == null ? "" : media(v.cover())));
        }
        return out;
    }

    private void addRecords(Req r, Map<String, Record> records, boolean download) {
        List<String> ids = r.list("list");
        if (ids.isEmpty()) {
            throw new ApiError("1001", "缺少参数：list");
        }
        for (String id : ids) {
            needVideo(id);
        }
        for (String id : ids) {
            if (!records.containsKey(id)) {
                records.put(id, new Record(st.newId(), System.currentTimeMillis()));
                if (download) {
                    st.videos.get(id).downs++;
                }
            }
        }
    }

    /** The list holds video ids or record ids. */
    private static void removeRecords(Req r, Map<String, Record> records) {
        List<String> ids = r.list("list");
        if (ids.isEmpty()) {
            throw new ApiError("1001", "缺少参数：list");
        }
        for (String id : ids) {
            if (records.remove(id) == null) {
                for (Map.Entry<String, Record> e : new ArrayList<Map.Entry<String, Record>>(records.entrySet())) {
                    if (e.getValue().id.equals(id)) {
                        records.remove(e.getKey());
                    }
                }
            }
        }
    }

    Object collectList(Req r) {
        return m("count", r.user.collects.size(),
                "list", recordRows(r.user, r.user.collects, r.str("record_id"), r.num("size", 20)));
    }

    Object collectAdd(Req r) {
        addRecords(r, r.user.collects, false);
        return m("count", s(r.user.collects.size()));
    }

    Object collectDel(Req r) {
        removeRecords(r, r.user.collects);
        return m("count", s(r.user.collects.size()));
    }

    /** MapEntity (scalar values only): the rows go as a JSON string. type "2" = watch history. */
    Object downloadList(Req r) {
        Map<String, Record> records = "2".equals(r.str("type")) ? r.user.watches : r.user.downloads;
        List<Object> rows = recordRows(r.user, records, r.str("record_id"), r.num("size", 20));
        return m("count", s(records.size()), "list", BackendServer.GSON.toJson(rows));
    }

    Object downloadAdd(Req r) {
        addRecords(r, r.user.downloads, true);
        return m("count", s(r.user.downloads.size()));
    }

    Object downloadDel(Req r) {
        removeRecords(r, r.user.downloads);
        return m("count", s(r.user.downloads.size()));
    }

    Object watchAdd(Req r) {
        addRecords(r, r.user.watches, false);
        return m("count", s(r.user.watches.size()));
    }

    Object watchDel(Req r) {
        removeRecords(r, r.user.watches);
        return m("count", s(r.user.watches.size()));
    }

    // ================================================================= hot lists

    Object hotAudios(Req r) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (JsonElement e : st.arr("audios")) {
            JsonObject a = e.getAsJsonObject();
            int n = 0, plays = 0;
            for (Video v : allVideos()) {
                if (a.get("audio_id").getAsString().equals(v.audioId)) {
                    n++;
                    plays += v.plays;
                }
            }
            rows.add(m("audio_id", a.get("audio_id").getAsString(), "audio_name", a.get("audio_name").getAsString(),
                    "count", s(n), "singer_composer", a.get("singer_composer").getAsString(), "play_count", s(plays),
                    "tv_dacne_nick", n + "个舞蹈"));
        }
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Integer.parseInt(s(b.get("play_count"))) - Integer.parseInt(s(a.get("play_count")));
            }
        });
        return m("count", rows.size(), "list", range(rows, r));
    }

    private Object videosWhere(Req r, String field, String value) {
        List<Video> l = new ArrayList<Video>();
        for (Video v : allVideos()) {
            if ("audio".equals(field) ? value.equals(v.audioId) : v.items.contains(value)) {
                l.add(v);
            }
        }
        if ("2".equals(r.str("video_type"))) {
            newestFirst(l);
        } else {
            hottestFirst(l);
        }
        List<Object> out = new ArrayList<Object>();
        for (Video v : range(l, r)) {
            out.add(hotRow(v));
        }
        return m("count", l.size(), "list", out);
    }

    Object audioVideos(Req r) {
        return videosWhere(r, "audio", r.need("audio_id"));
    }

    Object itemVideos(Req r) {
        return videosWhere(r, "item", r.need("item_id"));
    }

    private int teamHot(Team t) {
        int h = 5 * t.members.size();
        for (Video v : st.videosOfTeam(t.id)) {
            h += hot(v);
        }
        return h;
    }

    private List<Team> teamsByHot() {
        List<Team> l = new ArrayList<Team>();
        for (Team t : st.teams.values()) {
            if (!t.deleted) {
                l.add(t);
            }
        }
        Collections.sort(l, new Comparator<Team>() {
            public int compare(Team a, Team b) {
                return teamHot(b) - teamHot(a);
            }
        });
        return l;
    }

    Object hotGroups(Req r) {
        List<Team> l = teamsByHot();
        List<Object> out = new ArrayList<Object>();
        for (Team t : range(l, r)) {
            User c = st.users.get(t.creator);
            out.add(m("user_id", t.creator, "nickname", c == null ? "" : c.nick, "avatar", c == null ? "" : media(c.avatar),
                    "group_id", t.id, "group_name", t.name, "group_pic", media(t.pic), "tv_dacne_nick", t.name,
                    "tv_coach_nick", c == null ? "" : c.nick, "count", s(t.members.size())));
        }
        return m("count", l.size(), "list", out);
    }

    Object channels(Req r) {
        List<Object> out = new ArrayList<Object>();
        for (JsonElement e : st.arr("web_channels")) {
            JsonObject c = e.getAsJsonObject();
            out.add(m("channel_id", c.get("channel_id").getAsString(), "channel_name", c.get("channel_name").getAsString(),
                    "stat", c.get("stat").getAsString(), "video_desc", c.get("video_desc").getAsString(),
                    "video_title", c.get("video_title").getAsString(), "web_video_url", media(c.get("web_video_url").getAsString())));
        }
        return m("list", out);
    }

    // ================================================================= rankings

    Object groupRank(Req r) {
        List<Team> l = teamsByHot();
        int current = -1;   // -1: not on the list (the app then shows 未上榜)
        if (r.has("user_id")) {
            for (int i = 0; i < l.size() && current == -1; i++) {
                if (l.get(i).members.containsKey(r.str("user_id"))) {
                    current = i + 1;
                }
            }
        }
        List<Object> out = new ArrayList<Object>();
        int start = Math.max(0, r.num("start", 0));
        int i = start;
        for (Team t : range(l, r)) {
            int likes = 0, plays = 0;
            for (Video v : st.videosOfTeam(t.id)) {
                likes += v.likes.size();
                plays += v.plays;
            }
            out.add(m("group_id", t.id, "group_name", t.name, "group_pic", media(t.pic), "hot_value", s(teamHot(t)),
                    "nickname", nick(t.creator), "num", s(++i), "rank_count", s(teamHot(t)), "like_count", s(likes), "play_count", s(plays)));
        }
        return m("count", l.size(), "current_num", current, "list", out);
    }

    Object videoRank(Req r) {
        List<Video> l = allVideos();
        hottestFirst(l);
        List<Object> out = new ArrayList<Object>();
        for (Video v : range(l, r)) {
            Team t = st.team(v.groupId);
            out.add(m("pic_path", media(v.cover()), "hot_value", s(hot(v)), "video_id", v.id, "video_name", v.name,
                    "coach_name", nick(v.userId), "play_count", s(v.plays), "like_count", s(v.likes.size()),
                    "group_pic", t == null ? "" : media(t.pic)));
        }
        return m("count", l.size(), "list", out);
    }

    private int coachScore(User u) {
        int score = 10 * st.fans(u.id);
        for (Video v : allVideos()) {
            if (v.userId.equals(u.id)) {
                score += hot(v);
            }
        }
        return score;
    }

    private List<User> coaches() {
        List<User> l = new ArrayList<User>();
        for (User u : st.users.values()) {
            if (u.coach) {
                l.add(u);
            }
        }
        return l;
    }

    /** choreographer_sort_list: Volley POST or Retrofit GET ?start=&end=&user_id=. */
    Object starRank(Req r) {
        List<User> l = coaches();
        for (User u : st.users.values()) {
            if (!u.coach && coachScore(u) > 0) {    // stars: the coaches and any dancer with fans or played videos
                l.add(u);
            }
        }
        Collections.sort(l, new Comparator<User>() {
            public int compare(User a, User b) {
                return coachScore(b) - coachScore(a);
            }
        });
        int current = -1;
        for (int i = 0; i < l.size(); i++) {
            if (l.get(i).id.equals(r.str("user_id"))) {
                current = i + 1;
            }
        }
        List<Object> out = new ArrayList<Object>();
        int i = Math.max(0, r.num("start", 0));
        for (User u : range(l, r)) {
            List<Object> labels = new ArrayList<Object>();
            for (Map<String, Object> lab : u.labels) {
                labels.add(m("choreographer_certification", s(lab.get("choreographer_certification")),
                        "choreographer_level_type", s(lab.get("choreographer_level_type")),
                        "choreographer_level", s(lab.get("choreographer_level")), "label_name", s(lab.get("label_name"))));
            }
            out.add(m("avatar_address", media(u.avatar), "num", s(++i), "user_id", u.id, "rank_count", s(coachScore(u)),
                    "user_name", u.nick, "labels", labels));
        }
        return m("count", l.size(), "current_num", current, "list", out);
    }

    // ================================================================= coaches, courses (Retrofit)

    private User coach(String id) {
        User u = id == null ? null : st.users.get(id);
        if (u == null || !u.coach) {
            throw new ApiError("1027", "教练不存在");
        }
        return u;
    }

    private List<Object> coachLabels(User u, boolean withPosition) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> l : u.labels) {
            Map<String, Object> row = m("choreographer_level", s(l.get("choreographer_level")),
                    "choreographer_level_type", s(l.get("choreographer_level_type")),
                    "choreographer_certification", s(l.get("choreographer_certification")),
                    "choreographer_id", u.id, "label_name", s(l.get("label_name")));
            if (withPosition) {
                row.put("position", s(l.get("position")));
            }
            out.add(row);
        }
        return out;
    }

    private Map<String, Object> courseRow(Map<String, Object> c, int rowNum) {
        int id = ((Number) c.get("course_id")).intValue();
        return m("course_id", id, "row_num", rowNum, "course_name", s(c.get("course_name")),
                "course_resume", s(c.get("course_resume")), "price", ((Number) c.get("price")).doubleValue(),
                "course_url", media(s(c.get("course_url"))), "course_jump_url", BackendServer.base() + "web/course/" + id);
    }

    private Map<String, Object> coachCourseEntity(User u, List<Object> rows) {
        return m("record_count", u.courses.size(), "video_url", media(u.coachVideo), "video_pic", media(u.coachVideoPic),
                "remark", u.coachRemark, "choreographer_id", u.id, "choreographer_name", u.nick, "avatar_address", media(u.avatar),
                "city_id", u.cityId, "area", st.areaName(u.cityId) + st.areaName(u.districtId), "list", rows,
                "labels", coachLabels(u, true));
    }

    Object coachSpecial(Req r) {
        User u = coach(r.pathParams.get(0));
        List<Object> rows = new ArrayList<Object>();
        int i = 0;
        for (Map<String, Object> c : u.courses) {
            i++;
            if (Boolean.TRUE.equals(c.get("special"))) {
                rows.add(courseRow(c, i));
            }
        }
        return coachCourseEntity(u, rows);
    }

    /** record_count = page size, row_num = the last row seen (cursor). */
    Object coachCourses(Req r) {
        User u = coach(r.pathParams.get(0));
        int size = r.num("record_count", 10);
        int after = r.num("row_num", 0);
        List<Object> rows = new ArrayList<Object>();
        for (int i = after; i < u.courses.size() && rows.size() < size; i++) {
            rows.add(courseRow(u.courses.get(i), i + 1));
        }
        return coachCourseEntity(u, rows);
    }

    private static double distance(User u, double lat, double lng) {
        if (Double.isNaN(u.lat) || Double.isNaN(lat)) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(u.lat - lat), dLng = Math.toRadians(u.lng - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(u.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private boolean live(User u) {
        for (Store.LiveRoom room : st.rooms.values()) {
            if (u.id.equals(room.lordId) && !"0".equals(room.stat)) {
                return true;
            }
        }
        return false;
    }

    Object recommendCoaches(Req r) {
        String name = r.str("search_name", "");
        String city = r.str("city_id", "");
        final double lat = r.dbl("latitude"), lng = r.dbl("longitude");
        List<User> l = new ArrayList<User>();
        for (User u : coaches()) {
            if ((city.length() == 0 || city.equals(u.cityId)) && (name.length() == 0 || u.nick.contains(name) || u.name.contains(name))) {
                l.add(u);
            }
        }
        String flag = l.isEmpty() ? "0" : "1";
        if (l.isEmpty() && city.length() > 0 && name.length() == 0) {
            l = coaches();          // no coach in that city: flag "2", the nearest coaches of other cities
            flag = "2";
        }
        Collections.sort(l, new Comparator<User>() {
            public int compare(User a, User b) {
                return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (User u : range(l, r)) {
            List<Object> labels = new ArrayList<Object>();
            for (Object o : coachLabels(u, false)) {
                labels.add(o);
            }
            out.add(m("choreographer_id", u.id, "avatar_address", media(u.avatar), "choreographer_name", u.nick,
                    "province_id", u.provinceId, "province_name", st.areaName(u.provinceId), "city_id", u.cityId,
                    "city_name", st.areaName(u.cityId), "district_id", u.districtId, "district_name", st.areaName(u.districtId),
                    "area", "", "choreographer_ongoing", live(u) ? "1" : "0",   // area: the street part after the district (none kept)
                    "labels", labels));
        }
        return m("flag", flag, "record_count", s(l.size()), "list", out);
    }

    Object cities(Req r) {
        List<Object> out = new ArrayList<Object>();
        for (JsonElement e : st.arr("coach_cities")) {
            out.add(Store.toMap(e.getAsJsonObject()));
        }
        return m("list", out);
    }

    /** manager/pay: a bare CoursePayParams body; the user must have a session. */
    Object payCourse(Req r) {
        User u = st.users.get(r.need("user_id"));
        if (u == null) {
            throw new ApiError("100000", "用户不存在，请重新登录");
        }
        if (u.token == null) {
            throw new ApiError("100006", "登录已失效，请重新登录");
        }
        String courseId = r.need("course_id");
        Map<String, Object> course = null;
        for (User c : coaches()) {
            for (Map<String, Object> x : c.courses) {
                if (courseId.equals(String.valueOf(((Number) x.get("course_id")).intValue()))) {
                    course = x;
                }
            }
        }
        if (course == null) {
            throw new ApiError("1028", "课程不存在");
        }
        int number = Math.max(1, r.num("number", 1));
        Store.Order o = new Store.Order();
        o.outTradeNo = "C" + st.newId();
        o.userId = u.id;
        o.kind = "course";
        o.courseId = courseId;
        o.number = s(number);
        o.phone = r.str("phone", "");
        o.payWay = r.str("pay_way", "2");
        o.amount = ((Number) course.get("price")).doubleValue() * number;
        o.time = System.currentTimeMillis();
        st.orders.put(o.outTradeNo, o);
        return m("appid", "wx0000000000000000", "noncestr", st.randomHex(8), "package_value", "Sign=WXPay",
                "partnerid", "1900000109", "prepayid", "wx" + st.randomHex(12), "sign", st.randomHex(16).toUpperCase(),
                "timestamp", s(o.time / 1000), "out_trade_no", o.outTradeNo, "bill_id", o.outTradeNo);
    }

    /** No payment provider here: a bill stays unpaid unless a test's own call (BackendServer.markPaid) paid it. */
    Object coursePayResult(Req r) {
        Store.Order o = st.orders.get(r.pathParams.get(0));
        if (o == null || !"course".equals(o.kind)) {
            throw new ApiError("1017", "订单不存在");
        }
        if (!o.paidByTest) {
            return m("result", "0", "jump_url", "");
        }
        o.status = "1";
        return m("result", "1", "jump_url", BackendServer.base() + "web/course/" + o.courseId);
    }
}
