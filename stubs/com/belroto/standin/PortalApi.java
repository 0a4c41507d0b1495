// Stand-in server (stands in for the video portal's API at panel.videoportal.example/json/newapi/
// and its video upload host): every endpoint the app calls, worked on the seed data and on the
// state kept while the server runs.
package com.belroto.standin;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@SuppressWarnings("unchecked")
public class PortalApi {

    private static final int PER_PAGE = 15;
    /** The leaderboard's page: the app takes a page of fewer than 14 users for the last. */
    private static final int LEADERBOARD_PER_PAGE = 14;

    private final Map<String, Object> seed;
    private final Map<String, Object> channel;
    private final String channelId;
    private final List<Map<String, Object>> users;
    private final List<Map<String, Object>> videos;
    private final List<Map<String, Object>> playlists;
    private final List<Map<String, Object>> feed;
    private final List<Map<String, Object>> feedComments;
    private final List<Map<String, Object>> wall;
    private final List<Map<String, Object>> wallComments;
    private final List<Map<String, Object>> wallVideos;
    private final List<Map<String, Object>> calendar;
    private final List<Map<String, Object>> items;
    private final List<Map<String, Object>> activities;
    private final Map<String, Object> poll;
    /** Uploaded files by name, served back under /uploads/. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** Access tokens handed out by saveAuth, to user ids. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> pollVoters = new HashMap<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final List<Map<String, Object>> devices = new ArrayList<>();
    private final List<Map<String, Object>> purchases = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long lastTs;

    public PortalApi(Map<String, Object> seed) {
        this.seed = seed;
        channel = (Map<String, Object>) seed.get("channel");
        channelId = str(channel, "id");
        users = records("users");
        videos = records("videos");
        playlists = records("playlists");
        feed = records("feed");
        feedComments = records("feedComments");
        wall = records("wall");
        wallComments = records("wallComments");
        wallVideos = records("wallVideos");
        calendar = records("calendar");
        items = records("items");
        activities = records("activities");
        poll = (Map<String, Object>) seed.get("poll");
        for (List<Map<String, Object>> list : java.util.Arrays.asList(feed, feedComments, wall, wallComments)) {
            for (Map<String, Object> m : list) {
                lastTs = Math.max(lastTs, num(m, "ts"));
            }
        }
    }

    private List<Map<String, Object>> records(String key) {
        Object list = seed.get(key);
        return list == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) list;
    }

    public synchronized void handle(Exchange r) {
        String prefix = "/json/newapi/";
        if (!r.path.startsWith(prefix)) {
            r.json(404, error("endpoint"));
            return;
        }
        String endpoint = r.path.substring(prefix.length());
        switch (endpoint) {
            case "getEventTemplates": r.json(200, seed.get("eventTemplates")); break;
            case "getLiveEvent": liveEvent(r); break;
            case "getChannel": channel(r); break;
            case "getChannelVideo": video(r); break;
            case "getChannelSearchResults": search(r); break;
            case "getChannelVideoSimilars": similars(r); break;
            case "getChannelPlaylist": playlist(r); break;
            case "getChannelVideos": channelVideos(r); break;
            case "getChannelFeed": feedList(r); break;
            case "getChannelFeedPost": feedPost(r); break;
            case "getChannelFeedComments": comments(r, feedComments, feed); break;
            case "getChannelWall": wallList(r); break;
            case "getChannelWallPost": wallPost(r); break;
            case "getChannelWallPostComments": comments(r, wallComments, wall); break;
            case "getChannelPoll": pollGet(r); break;
            case "getLeaderboard": leaderboard(r); break;
            case "getLeaderboardActivities": r.json(200, activityList()); break;
            case "getUser": userGet(r); break;
            case "getChannelItems": channelItems(r); break;
            case "getChannelCalendarEvents": calendarList(r); break;
            case "getChannelRecommendedApps": apps(r); break;
            case "saveAuth": saveAuth(r); break;
            case "saveChannelAppMessage": message(r); break;
            case "registerPartnerAppAndroidDevice": registerDevice(r); break;
            case "saveChannelWallPost": saveWallPost(r); break;
            case "saveChannelWallPostComment": saveComment(r, wallComments, wall, true); break;
            case "saveChannelFeedComment": saveComment(r, feedComments, feed, false); break;
            case "saveChannelPollVote": vote(r); break;
            case "saveChannelItemPurchase": purchase(r); break;
            case "likeChannelWallPost": like(r, wall, r.param("post"), "likedBy", "likes", false); break;
            case "hateChannelWallPost": like(r, wall, r.param("post"), "hatedBy", "hates", false); break;
            case "likeChannelFeedItem":
                like(r, feed, r.param("item").isEmpty() ? r.param("id") : r.param("item"), "likedBy", "likes", false);
                break;
            case "likeChannelCalendarEvent": like(r, calendar, r.param("event"), "likedBy", "likes", false); break;
            case "likeChannelWallPostComment": like(r, wallComments, r.param("comment"), "likedBy", "likes", false); break;
            case "hateChannelWallPostComment": like(r, wallComments, r.param("comment"), "hatedBy", "hates", false); break;
            case "likeChannelFeedComment": like(r, feedComments, r.param("comment"), "likedBy", "likes", true); break;
            case "hateChannelFeedComment": like(r, feedComments, r.param("comment"), "hatedBy", "hates", true); break;
            case "deleteChannelWallPost": deleteWallPost(r); break;
            case "deleteChannelWallPostComment": deleteComment(r, wallComments, wall); break;
            case "deleteChannelFeedComment": deleteComment(r, feedComments, null); break;
            case "uploadWallPostImage": uploadImage(r); break;
            default: r.json(404, error("endpoint"));
        }
    }

    // ---- channel, live, templates

    private boolean channelOk(Exchange r, String param) {
        if (channelId.equals(r.param(param))) {
            return true;
        }
        r.json(404, error("channel"));
        return false;
    }

    private void channel(Exchange r) {
        if (!channelOk(r, "id")) {
            return;
        }
        Map<String, Object> out = copy(channel);
        Map<String, Object> settings = (Map<String, Object>) out.get("settings");
        settings.put("poll", poll == null ? Boolean.FALSE : pollJson());
        Map<String, Object> leaderboard = (Map<String, Object>) settings.get("leaderboard");
        if (leaderboard != null) {
            leaderboard.put("activities", activityList());
        }
        r.json(200, out);
    }

    private void liveEvent(Exchange r) {
        if (!channelOk(r, "user")) {
            return;
        }
        r.json(200, seed.get("live"));
    }

    /** The channel deletes a video: the portal no longer lists or serves it. */
    public synchronized void removeVideo(String id) {
        videos.remove(videoById(id));
    }

    /** The channel publishes a new version of the app (its "version.android"). */
    public synchronized void setAppVersion(String android) {
        ((Map<String, Object>) channel.get("version")).put("android", android);
    }

    /** The broadcaster starts ("active") or ends (e.g. "passive") the live event. */
    public synchronized void setLiveStatus(String status) {
        ((Map<String, Object>) seed.get("live")).put("status", status);
    }

    // ---- videos

    private Map<String, Object> videoById(String id) {
        return find(videos, id);
    }

    private Map<String, Object> videoSummary(Map<String, Object> v) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", str(v, "id"));
        out.put("title", str(v, "title"));
        out.put("thumbnail", "{base}/media/img/video-" + str(v, "id") + ".png");
        out.put("date", date(num(v, "addDate"), "dd.MM.yyyy"));
        out.put("duration", clock(num(v, "duration")));
        return out;
    }

    private void video(Exchange r) {
        Map<String, Object> v = videoById(r.param("id"));
        if (v == null) {
            r.json(404, error("video"));
            return;
        }
        // a detail request is a view
        v.put("views", num(v, "views") + 1);
        v.put("weekViews", num(v, "weekViews") + 1);
        String id = str(v, "id");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("adcatid", str(v, "adcatid"));
        out.put("addDate", date(num(v, "addDate"), "dd.MM.yyyy HH:mm"));
        out.put("catId", str(v, "catId"));
        Map<String, Object> count = new LinkedHashMap<>();
        int comments = 0;
        for (Map<String, Object> f : feed) {
            if (id.equals(str(f, "video"))) {
                comments += countWhere(feedComments, "post", str(f, "id"));
            }
        }
        count.put("comments", String.valueOf(comments));
        count.put("likes", String.valueOf(num(v, "likes")));
        count.put("views", String.valueOf(num(v, "views")));
        out.put("count", count);
        out.put("description", str(v, "description"));
        out.put("durationFormatted", clock(num(v, "duration")));
        out.put("id", id);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("adTimeout", "5");
        params.put("adVastTimeout", "5000");
        params.put("adVideoStartTimeout", "10000");
        params.put("contenttype", "video");
        params.put("catid", str(v, "catId"));
        params.put("duration", String.valueOf(num(v, "duration")));
        params.put("info", id + "@" + str(v, "adcatid"));
        params.put("userid", str(v, "userid"));
        params.put("videoid", id);
        params.put("wVID", "w" + id);
        params.put("listid", "");
        params.put("virgulid", "");
        params.put("trafficsource", "app");
        params.put("trafficoutsource", r.param("deviceType"));
        out.put("params", params);
        out.put("shareUrl", "https://izl.sn/" + id);
        Map<String, Object> streaming = new LinkedHashMap<>();
        streaming.put("method", "mp4");
        streaming.put("url", "{base}/media/video/" + id + ".mp4");
        streaming.put("urlHD", "{base}/media/video/" + id + "-hd.mp4");
        out.put("streaming", streaming);
        out.put("thumbnailB", "{base}/media/img/video-" + id + "-b.png");
        out.put("thumbnailS", "{base}/media/img/video-" + id + ".png");
        out.put("title", str(v, "title"));
        Map<String, Object> owner = user(str(v, "userid"));
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", str(owner, "id"));
        u.put("name", str(owner, "name"));
        u.put("picture", str(owner, "avatar"));
        long views = 0;
        int count2 = 0;
        for (Map<String, Object> other : videos) {
            if (str(other, "userid").equals(str(owner, "id"))) {
                views += num(other, "views");
                count2++;
            }
        }
        u.put("videoCount", String.valueOf(count2));
        u.put("viewCount", String.valueOf(views));
        out.put("user", u);
        out.put("videoUrl", "{base}/media/video/" + id + ".mp4");
        r.json(200, out);
    }

    private void channelVideos(Exchange r) {
        if (!channelOk(r, "user")) {
            return;
        }
        String sort = r.param("sort");
        final boolean desc = sort.startsWith("-");
        String field = desc ? sort.substring(1) : sort;
        final String key;
        switch (field) {
            case "id": key = "id"; break;
            case "addDate": case "date": key = "addDate"; break;
            case "views": case "viewCount": key = "views"; break;
            case "viewHistory.lastWeek": key = "weekViews"; break;
            case "likes": key = "likes"; break;
            case "title": key = "title"; break;
            case "duration": key = "duration"; break;
            default:
                r.json(400, error("sort"));
                return;
        }
        List<Map<String, Object>> list = new ArrayList<>(videos);
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int c = key.equals("title") ? str(a, key).compareTo(str(b, key))
                        : Long.compare(key.equals("id") ? Long.parseLong(str(a, "id")) : num(a, key),
                        key.equals("id") ? Long.parseLong(str(b, "id")) : num(b, key));
                return desc ? -c : c;
            }
        });
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> v : page(list, r.intParam("page", 1), r.intParam("perPage", PER_PAGE))) {
            out.add(videoSummary(v));
        }
        r.json(200, out);
    }

    private void search(Exchange r) {
        if (!channelOk(r, "user")) {
            return;
        }
        // the app encodes the query as ISO-8859-1: letters outside it (ı, ş, ğ) arrive as '?',
        // which match any one such letter here
        String pattern = fold(r.queryParam("query", "ISO-8859-1").trim());
        List<Map<String, Object>> found = new ArrayList<>();
        if (!pattern.isEmpty()) {
            for (Map<String, Object> v : videos) {
                if (matches(str(v, "title"), pattern)) {
                    found.add(v);
                }
            }
        }
        sortByDesc(found, "views");
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> v : page(found, r.intParam("page", 1), r.intParam("perPage", PER_PAGE))) {
            results.add(videoSummary(v));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("query", r.queryParam("query", "ISO-8859-1"));
        out.put("total", found.size());
        out.put("results", results);
        r.json(200, out);
    }

    private void similars(Exchange r) {
        if (!channelOk(r, "user")) {
            return;
        }
        final Map<String, Object> v = videoById(r.param("video"));
        if (v == null) {
            r.json(404, error("video"));
            return;
        }
        final Map<String, Integer> score = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> other : videos) {
            if (other == v) {
                continue;
            }
            int s = str(other, "catId").equals(str(v, "catId")) ? 1 : 0;
            for (Object tag : (List<Object>) other.get("tags")) {
                if (((List<Object>) v.get("tags")).contains(tag)) {
                    s += 2;
                }
            }
            if (s > 0) {
                score.put(str(other, "id"), s);
                list.add(other);
            }
        }
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int c = score.get(str(b, "id")) - score.get(str(a, "id"));
                return c != 0 ? c : Long.compare(num(b, "views"), num(a, "views"));
            }
        });
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : page(list, 1, r.intParam("perPage", PER_PAGE))) {
            out.add(videoSummary(s));
        }
        r.json(200, out);
    }

    private void playlist(Exchange r) {
        // the id is a playlist id, or the "next" cursor of a former page: "<playlist>:<page>"
        String id = r.param("id");
        int pageNo = 1;
        int colon = id.lastIndexOf(':');
        if (colon > 0) {
            try {
                pageNo = Integer.parseInt(id.substring(colon + 1));
                id = id.substring(0, colon);
            } catch (NumberFormatException e) {
                pageNo = 0;
            }
        }
        Map<String, Object> p = find(playlists, id);
        if (p == null || pageNo < 1) {
            r.json(404, error("playlist"));
            return;
        }
        int size = (int) num(seed, "playlistPageSize");
        List<Object> ids = (List<Object>) p.get("videos");
        List<Object> videosOut = new ArrayList<>();
        for (Object videoId : page(ids, pageNo, size)) {
            Map<String, Object> v = videoById((String) videoId);
            if (v != null) {
                videosOut.add(videoSummary(v));
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", id);
        out.put("name", str(p, "name"));
        out.put("next", pageNo * size < ids.size() ? id + ":" + (pageNo + 1) : null);
        out.put("videos", videosOut);
        r.json(200, out);
    }

    // ---- social feed and blog

    private Map<String, Object> feedJson(Map<String, Object> f) {
        Map<String, Object> out = new LinkedHashMap<>();
        String id = str(f, "id");
        out.put("id", id);
        out.put("platform", str(f, "platform"));
        out.put("name", str(f, "name"));
        if (f.containsKey("username")) {
            out.put("username", str(f, "username"));
        }
        if (f.containsKey("type")) {
            out.put("type", str(f, "type"));
        }
        if (f.containsKey("title")) {
            out.put("title", str(f, "title"));
        }
        out.put("url", f.get("url"));
        if (f.containsKey("video")) {
            out.put("video", str(f, "video"));
        }
        out.put("likes", String.valueOf(num(f, "likes") + list(f, "likedBy").size()));
        out.put("avatar", f.get("avatar"));
        out.put("date", date(num(f, "ts"), "dd.MM.yyyy HH:mm"));
        out.put("image", f.get("image"));
        out.put("content", str(f, "content"));
        addDimensions(out, f);
        addFirstComment(out, feedComments, id);
        return out;
    }

    private void feedList(Exchange r) {
        if (!channelOk(r, "id")) {
            return;
        }
        String platform = r.param("platform");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> f : feed) {
            boolean blog = str(f, "platform").equals("blog");
            if (platform.isEmpty() ? !blog : str(f, "platform").equals(platform)) {
                list.add(f);
            }
        }
        sortByDesc(list, "ts");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : page(list, r.intParam("page", 1), r.intParam("perPage", PER_PAGE))) {
            out.add(feedJson(f));
        }
        r.json(200, out);
    }

    private void feedPost(Exchange r) {
        Map<String, Object> f = find(feed, r.param("id"));
        if (f == null) {
            r.json(404, error("post"));
        } else {
            r.json(200, feedJson(f));
        }
    }

    // ---- comments (wall and feed)

    private Map<String, Object> commentJson(Map<String, Object> c) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", str(c, "id"));
        out.put("post", str(c, "post"));
        out.put("comment", str(c, "comment"));
        Map<String, Object> author = user(str(c, "user"));
        out.put("user", userSummary(author));
        out.put("sentAt", date(num(c, "ts"), "dd.MM.yyyy HH:mm"));
        out.put("sentAtTs", String.valueOf(num(c, "ts")));
        out.put("likes", String.valueOf(num(c, "likes") + list(c, "likedBy").size()));
        out.put("hates", String.valueOf(num(c, "hates") + list(c, "hatedBy").size()));
        if (author != null && author.get("badge") != null) {
            out.put("badge", badgeImage(author));
        }
        String mention = str(c, "mention");
        if (!mention.isEmpty()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", mention);
            m.put("name", str(user(mention), "name"));
            out.put("mention", m);
        }
        return out;
    }

    private void comments(Exchange r, List<Map<String, Object>> comments, List<Map<String, Object>> posts) {
        String post = r.param("post");
        if (find(posts, post) == null) {
            r.json(404, error("post"));
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        long before = parseLong(r.param("lastTs"));
        for (Map<String, Object> c : comments) {
            if (str(c, "post").equals(post) && (before <= 0 || num(c, "ts") < before)) {
                list.add(c);
            }
        }
        sortByDesc(list, "ts");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : page(list, 1, r.intParam("perPage", PER_PAGE))) {
            out.add(commentJson(c));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("comments", out);
        r.json(200, result);
    }

    private void addFirstComment(Map<String, Object> out, List<Map<String, Object>> comments, String post) {
        Map<String, Object> newest = null;
        int total = 0;
        for (Map<String, Object> c : comments) {
            if (str(c, "post").equals(post)) {
                total++;
                if (newest == null || num(c, "ts") > num(newest, "ts")) {
                    newest = c;
                }
            }
        }
        if (newest != null) {
            Map<String, Object> first = new LinkedHashMap<>();
            first.put("comment", str(newest, "comment"));
            first.put("sentAt", date(num(newest, "ts"), "dd.MM.yyyy HH:mm"));
            first.put("sentAtTs", String.valueOf(num(newest, "ts")));
            first.put("user", userSummary(user(str(newest, "user"))));
            out.put("first_comment", first);
            out.put("total_comments", String.valueOf(total));
        }
    }

    private void saveComment(Exchange r, List<Map<String, Object>> comments, List<Map<String, Object>> posts, boolean wallSide) {
        String userId = authorized(r);
        if (userId == null) {
            r.json(403, error("auth"));
            return;
        }
        if (wallSide && !channelOk(r, "channel")) {
            return;
        }
        Map<String, Object> post = find(posts, r.param("post"));
        String text = r.param("comment").trim();
        String mention = r.param("mention");
        if (post == null || text.isEmpty() || (!mention.isEmpty() && user(mention) == null)) {
            r.json(400, error("comment"));
            return;
        }
        if (banned(user(userId), "wall")) {
            r.json(403, error("banned"));
            return;
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", nextId(comments));
        c.put("post", str(post, "id"));
        c.put("user", userId);
        c.put("comment", text);
        c.put("ts", nextTs());
        c.put("likes", 0L);
        c.put("hates", 0L);
        c.put("likedBy", new ArrayList<Object>());
        c.put("hatedBy", new ArrayList<Object>());
        if (!mention.isEmpty()) {
            c.put("mention", mention);
        }
        comments.add(c);
        award(userId, "comment");
        r.json(200, ok("id", c.get("id")));
    }

    private void deleteComment(Exchange r, List<Map<String, Object>> comments, List<Map<String, Object>> posts) {
        String userId = authorized(r);
        Map<String, Object> c = find(comments, r.param("comment"));
        if (userId == null || c == null) {
            r.json(userId == null ? 403 : 404, error(userId == null ? "auth" : "comment"));
            return;
        }
        // the author, or on the wall also the post's author, may delete a comment
        Map<String, Object> post = posts == null ? null : find(posts, str(c, "post"));
        if (!str(c, "user").equals(userId) && (post == null || !str(post, "user").equals(userId))) {
            r.json(403, error("owner"));
            return;
        }
        comments.remove(c);
        r.json(200, ok(null, null));
    }

    // ---- wall

    private String videoStatus(Map<String, Object> post) {
        String videoId = str(post, "video");
        if (videoId.isEmpty()) {
            return "active";
        }
        Map<String, Object> v = find(wallVideos, videoId);
        if (v == null || num(v, "size") == 0) {
            return "error";
        }
        // the portal ends processing on its own, "processingMillis" after the upload (seeded
        // videos have no upload time: they are long done)
        if (System.currentTimeMillis() - num(v, "uploaded") < num(seed, "processingMillis")) {
            return "inprogress";
        }
        return "active";
    }

    private Map<String, Object> wallJson(Map<String, Object> p, Exchange r, boolean firstPage) {
        Map<String, Object> out = new LinkedHashMap<>();
        String id = str(p, "id");
        Map<String, Object> author = user(str(p, "user"));
        out.put("id", id);
        out.put("user", userSummary(author));
        out.put("sentAt", date(num(p, "ts"), "dd.MM.yyyy HH:mm"));
        out.put("sentAtTs", String.valueOf(num(p, "ts")));
        out.put("text", str(p, "text"));
        out.put("likes", String.valueOf(num(p, "likes") + list(p, "likedBy").size()));
        out.put("hates", String.valueOf(num(p, "hates") + list(p, "hatedBy").size()));
        out.put("image", p.get("image"));
        out.put("type", str(p, "type"));
        String videoId = str(p, "video");
        if (!videoId.isEmpty()) {
            Map<String, Object> v = find(wallVideos, videoId);
            Map<String, Object> video = new LinkedHashMap<>();
            video.put("id", videoId);
            video.put("poster", "{base}/media/img/poster-" + videoId + ".png");
            Map<String, Object> streaming = new LinkedHashMap<>();
            // an uploaded file is served back as it came; HLS and seeded videos come as media
            streaming.put("url", r.param("streaming").equals("hls") ? "{base}/media/video/" + videoId + ".m3u8"
                    : uploads.containsKey(str(v, "file")) ? "{base}/uploads/" + str(v, "file")
                    : "{base}/media/video/" + videoId + ".mp4");
            video.put("streaming", streaming);
            video.put("contenttype", "wall");
            video.put("catid", "wall");
            video.put("duration", String.valueOf(num(v, "duration")));
            video.put("info", videoId + "@wall");
            video.put("listid", "");
            video.put("trafficsource", "wall");
            video.put("trafficoutsource", r.param("platform"));
            video.put("userid", str(p, "user"));
            video.put("virgulid", r.param("nid"));
            video.put("wVID", "w" + videoId);
            out.put("video", video);
        }
        if (author != null && author.get("badge") != null) {
            out.put("badge", badgeImage(author));
        }
        addDimensions(out, p);
        addFirstComment(out, wallComments, id);
        if (firstPage && p.containsKey("pinned")) {
            out.put("pinned", str(p, "pinned"));
            if (p.containsKey("sponsored")) {
                out.put("sponsored", p.get("sponsored"));
            }
        }
        if (list(p, "likedBy").contains(str(seed, "owner"))) {
            out.put("liked_by_channel_owner", Boolean.TRUE);
        }
        return out;
    }

    private void wallList(Exchange r) {
        if (!channelOk(r, "id")) {
            return;
        }
        String byUser = r.param("user");
        long before = parseLong(r.param("lastTs"));
        boolean firstPage = before <= 0 && byUser.isEmpty();
        List<Map<String, Object>> pinned = new ArrayList<>();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> p : wall) {
            if (!videoStatus(p).equals("active")) {
                continue;
            }
            if (!byUser.isEmpty()) {
                if (str(p, "user").equals(byUser) && (before <= 0 || num(p, "ts") < before)) {
                    list.add(p);
                }
            } else if (p.containsKey("pinned")) {
                if (firstPage) {
                    pinned.add(p);
                }
            } else if (before <= 0 || num(p, "ts") < before) {
                list.add(p);
            }
        }
        sortByDesc(pinned, "ts");
        sortByDesc(list, "ts");
        List<Object> posts = new ArrayList<>();
        for (Map<String, Object> p : pinned) {
            posts.add(wallJson(p, r, true));
        }
        for (Map<String, Object> p : page(list, 1, r.intParam("perPage", PER_PAGE))) {
            posts.add(wallJson(p, r, firstPage));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("posts", posts);
        out.put("share", seed.get("wallShare"));
        r.json(200, out);
    }

    private void wallPost(Exchange r) {
        Map<String, Object> p = find(wall, r.param("post"));
        if (p == null) {
            r.json(404, error("post"));
            return;
        }
        String status = videoStatus(p);
        Map<String, Object> out = wallJson(p, r, true);
        out.put("status", status);
        r.json(200, out);
    }

    private void saveWallPost(Exchange r) {
        String userId = authorized(r);
        if (userId == null) {
            r.json(403, errorWithId("auth"));
            return;
        }
        if (banned(user(userId), "wall")) {
            r.json(200, errorWithId("banned"));
            return;
        }
        String wallId = str((Map<String, Object>) ((Map<String, Object>) channel.get("settings")).get("wall"), "id");
        if (!r.param("wall").equals(wallId)) {
            r.json(404, errorWithId("wall"));
            return;
        }
        String text = r.param("text").trim();
        String image = r.param("image");
        String videoId = r.param("video");
        if (!videoId.isEmpty() && find(wallVideos, videoId) == null) {
            r.json(400, errorWithId("video"));
            return;
        }
        if (text.isEmpty() && image.isEmpty() && videoId.isEmpty()) {
            r.json(400, errorWithId("empty"));
            return;
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", nextId(wall));
        p.put("user", userId);
        p.put("ts", nextTs());
        p.put("text", text);
        p.put("image", image.isEmpty() ? null : image);
        p.put("type", "post");
        p.put("likes", 0L);
        p.put("hates", 0L);
        if (!image.isEmpty()) {
            byte[] data = uploads.get(image.substring(image.lastIndexOf('/') + 1));
            int[] size = data == null ? null : Media.dimensions(data);
            if (size != null) {
                p.put("width", (long) size[0]);
                p.put("height", (long) size[1]);
            }
        }
        if (!videoId.isEmpty()) {
            Map<String, Object> v = find(wallVideos, videoId);
            v.put("user", userId);
            p.put("video", videoId);
        }
        p.put("likedBy", new ArrayList<Object>());
        p.put("hatedBy", new ArrayList<Object>());
        wall.add(p);
        award(userId, "wallPost");
        r.json(200, ok("id", p.get("id")));
    }

    private void deleteWallPost(Exchange r) {
        String userId = authorized(r);
        Map<String, Object> p = find(wall, r.param("post"));
        if (userId == null || p == null) {
            r.json(userId == null ? 403 : 404, error(userId == null ? "auth" : "post"));
            return;
        }
        if (!str(p, "user").equals(userId)) {
            r.json(403, error("owner"));
            return;
        }
        wall.remove(p);
        for (Iterator<Map<String, Object>> it = wallComments.iterator(); it.hasNext(); ) {
            if (str(it.next(), "post").equals(str(p, "id"))) {
                it.remove();
            }
        }
        r.json(200, ok(null, null));
    }

    private void uploadImage(Exchange r) {
        byte[] data = firstFile(r);
        if (data == null || data.length == 0) {
            r.json(400, error("file"));
            return;
        }
        boolean png = Media.dimensions(data) != null && data[0] == (byte) 0x89;
        String name = "img-" + (uploads.size() + 1) + (png ? ".png" : ".jpg");
        uploads.put(name, data);
        r.json(200, ok("url", "{base}/uploads/" + name));
    }

    /** The video upload host: stores the file and hands back the id saveChannelWallPost takes. */
    public synchronized void uploadVideo(Exchange r) {
        if (!r.method.equals("POST")) {
            r.json(405, error("method"));
            return;
        }
        byte[] data = firstFile(r);
        if (data == null) {
            data = r.body;
        }
        String id = nextId(wallVideos);
        String name = "video-" + id + ".mp4";
        uploads.put(name, data);
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("id", id);
        v.put("user", r.param("user"));
        v.put("file", name);
        v.put("size", (long) data.length);
        v.put("duration", 0L);
        v.put("uploaded", System.currentTimeMillis());
        wallVideos.add(v);
        Map<String, Object> out = ok("id", id);
        out.put("url", "{base}/uploads/" + name);
        r.json(200, out);
    }

    public synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    private static byte[] firstFile(Exchange r) {
        return r.files.isEmpty() ? null : r.files.values().iterator().next();
    }

    // ---- likes and hates

    private void like(Exchange r, List<Map<String, Object>> list, String id, String setKey, String countKey, boolean needsToken) {
        String userId = needsToken ? authorized(r) : (user(r.param("user")) == null ? null : r.param("user"));
        Map<String, Object> target = find(list, id);
        if (userId == null || target == null) {
            r.json(userId == null ? 403 : 404, error(userId == null ? "user" : "item"));
            return;
        }
        String action = r.param("action");
        List<Object> set = list(target, setKey);
        if (action.equals("like") || action.equals("hate")) {
            if (!set.contains(userId)) {
                set.add(userId);
            }
        } else if (action.equals("unlike") || action.equals("unhate")) {
            set.remove(userId);
        } else {
            r.json(400, error("action"));
            return;
        }
        r.json(200, ok(countKey, String.valueOf(num(target, countKey) + set.size())));
    }

    // ---- poll

    private Map<String, Object> pollJson() {
        Map<String, Object> out = copy(poll);
        long total = 0;
        for (Map<String, Object> o : (List<Map<String, Object>>) poll.get("options")) {
            total += num(o, "votes");
        }
        out.put("votes", String.valueOf(total));
        for (Map<String, Object> o : (List<Map<String, Object>>) out.get("options")) {
            o.put("votes", String.valueOf(num(o, "votes")));
        }
        return out;
    }

    private void pollGet(Exchange r) {
        if (!channelOk(r, "id")) {
            return;
        }
        r.json(200, poll == null ? error("poll") : pollJson());
    }

    private void vote(Exchange r) {
        String voter = !r.param("device").isEmpty() ? "d:" + r.param("device")
                : !r.param("user").isEmpty() ? "u:" + r.param("user") : "";
        Map<String, Object> option = poll == null || !r.param("poll").equals(str(poll, "id")) ? null
                : find((List<Map<String, Object>>) poll.get("options"), r.param("option"));
        if (option == null || voter.isEmpty()) {
            r.json(400, error("vote"));
            return;
        }
        if (pollVoters.containsKey(voter)) {
            r.json(409, error("voted"));
            return;
        }
        pollVoters.put(voter, str(option, "id"));
        option.put("votes", num(option, "votes") + 1);
        r.json(200, ok("votes", pollJson().get("votes")));
    }

    // ---- leaderboard and points

    private List<Object> activityList() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : activities) {
            Map<String, Object> m = copy(a);
            m.put("points", String.valueOf(num(a, "points")));
            out.add(m);
        }
        return out;
    }

    /** Adds the points of the activity named by the event to the user's week, month and total. */
    public synchronized void award(String userId, String event) {
        Map<String, Object> u = user(userId);
        if (u == null) {
            return;
        }
        for (Map<String, Object> a : activities) {
            if (str(a, "event").equals(event)) {
                Map<String, Object> points = (Map<String, Object>) u.get("points");
                for (String period : new String[]{"week", "month", "all"}) {
                    points.put(period, num(points, period) + num(a, "points"));
                }
            }
        }
    }

    private void leaderboard(Exchange r) {
        if (!channelOk(r, "channel")) {
            return;
        }
        final String period = r.param("timeline");
        if (!period.equals("week") && !period.equals("month") && !period.equals("all")) {
            r.json(400, error("timeline"));
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> u : users) {
            if (!str(u, "id").equals(str(seed, "owner"))) {
                list.add(u);
            }
        }
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(points(b, period), points(a, period));
            }
        });
        List<Object> board = new ArrayList<>();
        for (Map<String, Object> u : page(list, r.intParam("page", 1), LEADERBOARD_PER_PAGE)) {
            Map<String, Object> e = userSummary(u);
            e.put("points", String.valueOf(points(u, period)));
            board.add(e);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("error", Boolean.FALSE);
        out.put("leaderboard", board);
        Map<String, Object> me = user(r.param("user"));
        if (me != null) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("points", points(me, period));
            m.put("position", list.indexOf(me) + 1);
            m.put("avatar", str(me, "avatar"));
            m.put("name", str(me, "name"));
            out.put("user", m);
        }
        r.json(200, out);
    }

    private static long points(Map<String, Object> u, String period) {
        return num((Map<String, Object>) u.get("points"), period);
    }

    // ---- users and sign-in

    private Map<String, Object> user(String id) {
        return find(users, id);
    }

    private String authorized(Exchange r) {
        String owner = tokens.get(r.param("accessToken"));
        return owner != null && owner.equals(r.param("user")) ? owner : null;
    }

    private static boolean banned(Map<String, Object> u, String what) {
        Map<String, Object> banned = u == null ? null : (Map<String, Object>) u.get("banned");
        return banned != null && "true".equals(str(banned, what));
    }

    private Map<String, Object> userSummary(Map<String, Object> u) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", str(u, "id"));
        out.put("name", str(u, "name"));
        out.put("avatar", u == null ? null : u.get("avatar"));
        if (u != null && u.get("badge") != null) {
            out.put("badge", copy((Map<String, Object>) u.get("badge")));
        }
        return out;
    }

    private static Map<String, Object> badgeImage(Map<String, Object> u) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("image", ((Map<String, Object>) u.get("badge")).get("image"));
        return b;
    }

    private Map<String, Object> userJson(Map<String, Object> u) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", str(u, "id"));
        out.put("name", str(u, "name"));
        out.put("avatar", str(u, "avatar"));
        out.put("balance", String.valueOf(num(u, "balance")));
        out.put("facebookId", str(u, "facebookId"));
        if (u.get("badge") != null) {
            out.put("badge", copy((Map<String, Object>) u.get("badge")));
        }
        out.put("points", copy((Map<String, Object>) u.get("points")));
        out.put("banned", copy((Map<String, Object>) u.get("banned")));
        return out;
    }

    private void userGet(Exchange r) {
        if (!channelOk(r, "channel")) {
            return;
        }
        Map<String, Object> u = user(r.param("user"));
        if (u == null) {
            r.json(404, error("user"));
        } else {
            r.json(200, userJson(u));
        }
    }

    private void saveAuth(Exchange r) {
        if (!channelOk(r, "channel")) {
            return;
        }
        String service = r.param("service");
        String providerToken = r.param("accessToken");
        if (!(service.equals("facebook") || service.equals("twitter") || service.equals("google"))
                || providerToken.isEmpty() || (service.equals("twitter") && r.param("accessSecret").isEmpty())) {
            Map<String, Object> out = error("auth");
            out.put("user", new LinkedHashMap<String, Object>());
            r.json(400, out);
            return;
        }
        // the provider's token names the account: a known one finds its user, a new one makes one
        Map<String, Object> u = null;
        for (Map<String, Object> candidate : users) {
            Map<String, Object> accounts = (Map<String, Object>) candidate.get("accounts");
            if (accounts != null && providerToken.equals(accounts.get(service))) {
                u = candidate;
            }
        }
        if (u == null) {
            Map<String, Object> fresh = (Map<String, Object>) seed.get("newUser");
            u = new LinkedHashMap<>();
            String id = nextId(users);
            u.put("id", id);
            u.put("name", str(fresh, "name") + " " + id);
            u.put("avatar", str(fresh, "avatar"));
            u.put("balance", num(fresh, "balance"));
            u.put("facebookId", service.equals("facebook") ? "10000" + id : "");
            Map<String, Object> accounts = new LinkedHashMap<>();
            accounts.put(service, providerToken);
            u.put("accounts", accounts);
            Map<String, Object> banned = new LinkedHashMap<>();
            banned.put("wall", "false");
            banned.put("chat", "false");
            banned.put("gift", "false");
            u.put("banned", banned);
            Map<String, Object> points = new LinkedHashMap<>();
            points.put("week", 0L);
            points.put("month", 0L);
            points.put("all", 0L);
            u.put("points", points);
            users.add(u);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        tokens.put(token.toString(), str(u, "id"));
        Map<String, Object> user = userJson(u);
        Map<String, Object> withToken = new LinkedHashMap<>();
        withToken.put("id", user.remove("id"));
        withToken.put("accessToken", token.toString());
        withToken.putAll(user);
        Map<String, Object> out = ok(null, null);
        out.put("user", withToken);
        r.json(200, out);
    }

    // ---- calendar, apps, items, purchases

    private void calendarList(Exchange r) {
        if (!channelOk(r, "id")) {
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>(calendar);
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(num(a, "start"), num(b, "start"));
            }
        });
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : page(list, r.intParam("page", 1), r.intParam("perPage", PER_PAGE))) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String key : new String[]{"id", "name", "description", "icon", "iconURL", "startStr"}) {
                m.put(key, str(e, key));
            }
            m.put("start", String.valueOf(num(e, "start")));
            m.put("finish", String.valueOf(num(e, "finish")));
            m.put("likes", String.valueOf(num(e, "likes") + list(e, "likedBy").size()));
            out.add(m);
        }
        r.json(200, out);
    }

    private void apps(Exchange r) {
        if (!channelOk(r, "id")) {
            return;
        }
        String platform = r.param("platform");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : records("apps")) {
            if (!str(a, platform).isEmpty()) {
                out.add(a);
            }
        }
        r.json(200, out);
    }

    private void channelItems(Exchange r) {
        if (!channelOk(r, "id")) {
            return;
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> item : items) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String key : new String[]{"id", "name", "cost", "currency", "image", "status"}) {
                m.put(key, str(item, key));
            }
            list.add(m);
        }
        r.json(200, ok("items", list));
    }

    private void purchase(Exchange r) {
        String userId = authorized(r);
        if (userId == null) {
            r.json(403, error("auth"));
            return;
        }
        if (!channelOk(r, "channel")) {
            return;
        }
        Map<String, Object> u = user(userId);
        Map<String, Object> item = find(items, r.param("item"));
        String medium = r.param("medium");
        if (item == null || !str(item, "status").equals("available") || !(medium.equals("wall") || medium.equals("live"))) {
            r.json(400, error("item"));
            return;
        }
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("user", userId);
        record.put("item", str(item, "id"));
        record.put("medium", medium);
        Map<String, Object> out;
        if (str(item, "currency").equals("real")) {
            // a store purchase: its data must name this item and be new; it adds coins
            String data = r.param("purchaseData");
            Object parsed;
            try {
                parsed = data.isEmpty() ? null : Json.parse(data);
            } catch (IllegalArgumentException e) {
                parsed = null;
            }
            String order = parsed instanceof Map ? str((Map<String, Object>) parsed, "orderId") : "";
            boolean sameItem = parsed instanceof Map
                    && str(item, "id").toLowerCase().equals(str((Map<String, Object>) parsed, "productId"));
            if (!sameItem || order.isEmpty() || orderUsed(order)) {
                r.json(400, error("purchase"));
                return;
            }
            record.put("orderId", order);
            u.put("balance", num(u, "balance") + num(item, "coins"));
            out = ok("balance", String.valueOf(num(u, "balance")));
        } else {
            long cost = parseLong(str(item, "cost"));
            if (banned(u, "gift")) {
                r.json(403, error("banned"));
                return;
            }
            if (num(u, "balance") < cost) {
                Map<String, Object> refused = error("balance");
                refused.put("balance", String.valueOf(num(u, "balance")));
                r.json(402, refused);
                return;
            }
            u.put("balance", num(u, "balance") - cost);
            out = ok("balance", String.valueOf(num(u, "balance")));
            if (medium.equals("wall")) {
                Map<String, Object> gift = new LinkedHashMap<>();
                gift.put("id", nextId(wall));
                gift.put("user", userId);
                gift.put("ts", nextTs());
                gift.put("text", str(channel, "name") + "'ya bir " + str(item, "name") + " gönderdi.");
                gift.put("image", str(item, "image"));
                gift.put("type", "gift");
                gift.put("likes", 0L);
                gift.put("hates", 0L);
                gift.put("likedBy", new ArrayList<Object>());
                gift.put("hatedBy", new ArrayList<Object>());
                wall.add(gift);
                out.put("post", gift.get("id"));
            }
            Map<String, Object> bonus = (Map<String, Object>) item.get("bonus");
            if (bonus != null) {
                Map<String, Object> badge = new LinkedHashMap<>();
                badge.put("item", str(item, "id"));
                badge.put("expires", date(System.currentTimeMillis() / 1000 + num(bonus, "days") * 86400, "yyyy-MM-dd"));
                badge.put("image", str(item, "image"));
                u.put("badge", badge);
                Map<String, Object> b = new LinkedHashMap<>();
                for (String key : new String[]{"title", "message", "image", "text"}) {
                    b.put(key, str(bonus, key));
                }
                out.put("bonus", b);
                out.put("badge", copy(badge));
            }
        }
        purchases.add(record);
        r.json(200, out);
    }

    private boolean orderUsed(String order) {
        for (Map<String, Object> p : purchases) {
            if (order.equals(p.get("orderId"))) {
                return true;
            }
        }
        return false;
    }

    // ---- recorded requests

    private void message(Exchange r) {
        if (!str(channel, "urlname").equals(r.param("id")) || r.param("email").trim().isEmpty()
                || r.param("message").trim().isEmpty()) {
            r.json(400, error("message"));
            return;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("email", r.param("email"));
        m.put("message", r.param("message"));
        messages.add(m);
        r.json(200, ok(null, null));
    }

    private void registerDevice(Exchange r) {
        if (!channelOk(r, "channel")) {
            return;
        }
        if (r.param("id").isEmpty() || r.param("token").isEmpty()) {
            r.json(400, error("device"));
            return;
        }
        for (Iterator<Map<String, Object>> it = devices.iterator(); it.hasNext(); ) {
            if (r.param("id").equals(it.next().get("id"))) {
                it.remove();
            }
        }
        devices.add(new LinkedHashMap<String, Object>(r.params));
        r.json(200, ok(null, null));
    }

    /** Contact messages, device registrations and purchases received so far. */
    public synchronized Map<String, Object> records() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("messages", new ArrayList<Object>(messages));
        out.put("devices", new ArrayList<Object>(devices));
        out.put("purchases", new ArrayList<Object>(purchases));
        out.put("votes", new LinkedHashMap<String, Object>(pollVoters));
        return out;
    }

    // ---- helpers

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("error", Boolean.FALSE);
        if (key != null) {
            out.put(key, value);
        }
        return out;
    }

    /** An error answer; it never holds the text "false", which some callers take for success. */
    private static Map<String, Object> error(String what) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("error", what);
        return out;
    }

    private static Map<String, Object> errorWithId(String what) {
        Map<String, Object> out = error(what);
        out.put("id", "");
        return out;
    }

    private long nextTs() {
        lastTs = Math.max(lastTs + 1, System.currentTimeMillis() / 1000);
        return lastTs;
    }

    private static String nextId(List<Map<String, Object>> list) {
        long max = 0;
        for (Map<String, Object> m : list) {
            max = Math.max(max, parseLong(str(m, "id")));
        }
        return String.valueOf(max + 1);
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (Map<String, Object> m : list) {
            if (id.equals(str(m, "id"))) {
                return m;
            }
        }
        return null;
    }

    private static int countWhere(List<Map<String, Object>> list, String key, String value) {
        int n = 0;
        for (Map<String, Object> m : list) {
            if (value.equals(str(m, key))) {
                n++;
            }
        }
        return n;
    }

    private static <T> List<T> page(List<T> list, int page, int perPage) {
        if (page < 1 || perPage < 1) {
            return new ArrayList<>();
        }
        int from = Math.min(list.size(), (page - 1) * perPage);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + perPage)));
    }

    private static void sortByDesc(List<Map<String, Object>> list, final String key) {
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(num(b, key), num(a, key));
            }
        });
    }

    private static void addDimensions(Map<String, Object> out, Map<String, Object> from) {
        if (from.containsKey("width") && from.containsKey("height")) {
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("width", num(from, "width"));
            d.put("height", num(from, "height"));
            out.put("dimensions", d);
        }
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? "" : v.toString();
    }

    static long num(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return parseLong(v == null ? "" : v.toString());
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<Object> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (!(v instanceof List)) {
            v = new ArrayList<Object>();
            m.put(key, v);
        }
        return (List<Object>) v;
    }

    static Map<String, Object> copy(Map<String, Object> m) {
        return (Map<String, Object>) deepCopy(m);
    }

    private static Object deepCopy(Object o) {
        if (o instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                out.put(e.getKey(), deepCopy(e.getValue()));
            }
            return out;
        }
        if (o instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<Object>) o) {
                out.add(deepCopy(item));
            }
            return out;
        }
        return o;
    }

    private static String date(long seconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, new Locale("tr"));
        format.setTimeZone(TimeZone.getTimeZone("Europe/Istanbul"));
        return format.format(new Date(seconds * 1000));
    }

    private static String clock(long seconds) {
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Lower case without Turkish letters, so "Kış" and "kis" match. */
    private static String fold(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            int i = "ıİşŞğĞüÜöÖçÇ".indexOf(c);
            sb.append(i >= 0 ? "iissgguuoocc".charAt(i) : Character.toLowerCase(c));
        }
        return sb.toString();
    }

    private static boolean matches(String title, String pattern) {
        String text = fold(title);
        outer:
        for (int i = 0; i + pattern.length() <= text.length(); i++) {
            for (int j = 0; j < pattern.length(); j++) {
                char p = pattern.charAt(j);
                if (p == '?' ? title.charAt(i + j) <= 0xff : p != text.charAt(i + j)) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
