/*
 * Stand-in for the endpoints of the remote hosts the app names (test side only; StandInServer
 * serves them): one route per endpoint family. Each reply is computed from the request (channel
 * or category, cursor, page, size, ids) and the stand-in catalogue stubs/standin-catalogue.json,
 * in the JSON shapes the app's parsers read. Unknown ids get an error returncode with a message,
 * empty pages an empty list; the log and UMS sinks fail a post that lacks what LogReporter or the
 * UMS agent puts in it. StandInServer.received keeps every request.
 */
package com.calbedor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Routes {
    private static final String JSON = "application/json; charset=utf-8";
    /** The HttpDNS account and DES key QueryEngineImpl names. */
    private static final String DNS_ID = "YOUR_DNSPOD_ID";
    private static final String DNS_KEY = "PLACEHLD";
    /** The parameter names of the .json paths, longest first. */
    private static final String[] NAMES = {"lastid", "imgid", "nid", "cid", "pm", "vt", "ss", "sp", "l", "b", "t", "p", "s"};
    private static final Pattern HTML_PARAMS = Pattern.compile(".*/(videolist|orinews|cardutu|newsdetailpicarticle|fastnewslist)-(.*)\\.json");

    private final JsonObject catalogue;
    private final Map<String, String> settings;
    private final Set<String> hosts;

    Routes(JsonObject catalogue, Map<String, String> settings, Set<String> hosts) {
        this.catalogue = catalogue;
        this.settings = settings;
        this.hosts = hosts;
    }

    StandInServer.Reply reply(Map<String, String> request) throws Exception {
        String host = request.get("host");
        String path = request.get("path");
        String where = host + path;
        Map<String, String> q = params(request.get("query"), "&");
        Matcher html = HTML_PARAMS.matcher(where);
        if (html.matches()) {
            Map<String, String> p = params(html.group(2), "-");
            switch (html.group(1)) {
                case "videolist":
                    return where.startsWith("news.app.cardemo.example/") ? videoList(p) : null;
                case "orinews":
                    return where.startsWith("news.example/") ? newsFeed(p.get("l")) : null;
                case "cardutu":
                    return where.startsWith("cont.app.carportal.example/") ? gallery(p) : null;
                case "newsdetailpicarticle":
                    return where.startsWith("cont.app.example/") ? article(p.get("nid")) : null;
                default:
                    return where.startsWith("news.app.example/") ? bulletins(p) : null;
            }
        }
        if (where.matches("news\\.app\\.example/shouye_v[^/]+/mobile/metadata\\.ashx")) return navigation(q.get("types"));
        if (where.matches("comm\\.app\\.cardemo\\.example/comm_v[^/]+/ashx/tvswitch\\.ashx")) {
            return ok(object("isok", Integer.parseInt(sw("tvswitch.isok")), "ismosaic", Integer.parseInt(sw("tvswitch.ismosaic"))));
        }
        if (where.matches("comm\\.app\\.example/comm_v[^/]+/ashx/getappdomainname\\.json")) return ok(catalogue.get("preloadDomains"));
        if (where.matches("(comm\\.app|comm\\.app\\.vendor|comm)\\.example/comm_v[^/]+/mobile/timestamp\\.ashx")) {
            return ok(object("timestamp", String.valueOf(System.currentTimeMillis() / 1000 + Long.parseLong(sw("time.skew")))));
        }
        if (where.matches("video\\.example/newspf_v[^/]+/newspf/npgetvideoaudiosource\\.ashx")) return playSource(q.get("mids"));
        if (where.matches("news\\.app\\.example/news_v[^/]+/news/getimageinfo\\.ashx")) return pictures(q);
        if (where.matches("clientlive\\.api\\.carportal\\.example/api/live/room")) return liveRoom(q.get("roomid"));
        if (where.equals("119.29.29.29/d")) return httpDns(q.get("dn"), q.get("id"));
        if (where.matches("(comm\\.app\\.vendor|comm)\\.example/comm_v[^/]+/applog/config\\.ashx")) {
            return ok(object("randomnum", Integer.parseInt(sw("log.randomnum")), "postrandomnum", Integer.parseInt(sw("log.postrandomnum")),
                    "imagerandomnum", Integer.parseInt(sw("log.imagerandomnum"))));
        }
        if (where.matches("(applogapi\\.vendor|log-api)\\.example/app/.+")) {
            // The form key LogReporter puts each kind under: COLLECT's, a crash's fields, the others' errorjson.
            String key = path.contains("/1_0/") ? "visittimestamp=" : path.endsWith("/crash") ? "crashinfo=" : "errorjson=";
            return ("&" + URLDecoder.decode(request.get("body"), "UTF-8")).contains("&" + key) ? ok(null) : fail(1, "no " + key);
        }
        if (host.equals("upload.example")) {
            return json("{\"flag\":" + (jsonObject(request.get("body")) ? "1,\"msg\":\"ok\"}" : "-1,\"msg\":\"not a JSON object\"}"));
        }
        if (where.equals("pv.example/common/pv/pvList")) return pvRules(q.get("timestamp"));
        if (path.matches(".*\\.(png|jpe?g|gif|webp)") && (host.equals("img.example") || host.equals("app0.carimages.example"))) {
            return new StandInServer.Reply(200, "image/png", png(160, 90, where.hashCode() | 0x404040));
        }
        return null;
    }

    /** The navigation lists newer than the client's timestamps ("newstype|T,videotype|T,..."). */
    private StandInServer.Reply navigation(String types) {
        JsonArray metalist = new JsonArray();
        JsonObject navigation = catalogue.getAsJsonObject("navigation");
        for (String pair : (types == null ? "" : types).split(",")) {
            String[] keyTime = pair.split("\\|");
            JsonObject nav = navigation.getAsJsonObject(keyTime[0]);
            if (nav == null || nav.get("timestamp").getAsLong() <= number(keyTime.length > 1 ? keyTime[1] : "")) continue;
            JsonArray list = new JsonArray();
            for (JsonElement tab : nav.getAsJsonArray("list")) {
                list.add(object("name", tab.getAsJsonArray().get(1), "value", tab.getAsJsonArray().get(0), "type", "1",
                        "iconurl", "", "signtext", "", "signurl", ""));
            }
            metalist.add(object("key", keyTime[0], "timestamp", nav.get("timestamp"), "list", list));
        }
        return ok(object("metalist", metalist));
    }

    /** videolist-pm2-vt{type}-s{size}-lastid{id}: the channel's videos after the cursor ("0" = all channels). */
    private StandInServer.Reply videoList(Map<String, String> p) {
        List<JsonObject> channel = new ArrayList<>();
        for (JsonElement video : catalogue.getAsJsonArray("videos")) {
            JsonObject v = video.getAsJsonObject();
            if ("0".equals(p.get("vt")) || v.get("vt").getAsString().equals(p.get("vt"))) channel.add(v);
        }
        List<JsonObject> page = page(channel, "id", p.get("lastid"), 0, (int) number(p.get("s")));
        JsonArray list = new JsonArray();
        for (JsonObject v : page) {
            String id = v.get("id").getAsString();
            list.add(object("id", v.get("id"), "indexdetail", "", "title", v.get("title"), "type", v.get("vt").getAsString(),
                    "smallimg", url("image", "video" + id), "time", v.get("time"), "replycount", v.get("replycount"),
                    "playcount", v.get("playcount"), "updatetime", v.get("time"), "content", "", "videotag", "",
                    "playtime", v.get("playtime"), "vid", "V" + id, "lastid", id, "videoaddress", "",
                    "videohighadress", url("vod", id), "isplaynow", false, "session_id", ""));
        }
        return ok(object("rowcount", channel.size(), "isloadmore", more(channel, page), "list", list));
    }

    /** npgetvideoaudiosource.ashx?mids=V1,V2: the play copies of each known video (setting "playurl:V1" replaces its URL). */
    private StandInServer.Reply playSource(String mids) {
        JsonArray result = new JsonArray();
        for (String mid : (mids == null ? "" : mids).split(",")) {
            if (find("videos", "id", mid.replaceFirst("^V", "")) == null || !mid.startsWith("V")) continue;
            JsonArray copies = new JsonArray();
            String playurl = settings.get("playurl:" + mid);
            copies.add(object("playurl", playurl != null ? playurl : url("vod", mid.substring(1)), "quality", 1, "desp", "标清"));
            result.add(object("mid", mid, "copieslist", copies));
        }
        return ok(result);
    }

    /** orinews-pm2-l{lasttime}: the news cards after the card with that lasttime. */
    private StandInServer.Reply newsFeed(String cursor) {
        List<JsonObject> all = objects("news");
        int size = catalogue.get("newsPageSize").getAsInt();
        List<JsonObject> page = page(all, "lasttime", cursor, 0, size);
        JsonArray cards = new JsonArray();
        for (JsonObject n : page) {
            String updated = n.get("lasttime").getAsString();
            JsonObject data = object("id", n.get("id"), "title", n.get("title"), "mediatype", 1, "thirdsource", "",
                    "content", n.get("content"), "time", n.get("time"), "replycount", n.get("replycount"), "updatetime", updated,
                    "type", "", "imgurl", url("image", "news" + n.get("id")), "jumptype", 0, "jumpurl", "", "appurlscheme", "",
                    "fromtype", 0, "medianame", n.get("medianame"), "isheadline", 0, "lasttime", updated, "notallowcomment", 0,
                    "subjectid", 0, "newslistpvid", "", "cardsize", "", "cardimg", "", "jumpindex", 0, "Newstype", 0,
                    "picinfo", "", "ver", updated);
            cards.add(object("cardtype", n.get("cardtype"), "scheme", "", "data", data));
        }
        return ok(object("rowcount", all.size(), "pagecount", (all.size() + size - 1) / size, "isloadmore", more(all, page) ? 1 : 0,
                "newslistpvid", "pv" + cursor, "newslistupcount", 0, "newslist", cards));
    }

    /** getimageinfo.ashx: type 0 pages by cursor (lastid = an imageid) over all categories, others by pageindex. */
    private StandInServer.Reply pictures(Map<String, String> q) {
        List<JsonObject> category = new ArrayList<>();
        JsonArray fields = catalogue.getAsJsonArray("pictureFields");
        for (JsonElement row : catalogue.getAsJsonArray("pictures")) {
            JsonObject picture = new JsonObject();
            for (int i = 0; i < fields.size(); i++) picture.add(fields.get(i).getAsString(), row.getAsJsonArray().get(i));
            if ("0".equals(q.get("type")) || picture.get("type").getAsString().equals(q.get("type"))) category.add(picture);
        }
        boolean all = "0".equals(q.get("type"));
        int size = (int) number(q.get("pagesize"));
        int pageIndex = all ? 1 : (int) number(q.get("pageindex"));
        List<JsonObject> page = page(category, "imageid", all ? q.get("lastid") : "0", all ? 0 : (pageIndex - 1) * size, size);
        JsonArray list = new JsonArray();
        for (JsonObject picture : page) {
            picture.remove("type");
            picture.addProperty("imageurl", url("image", "picture" + picture.get("imageid")));
            list.add(picture);
        }
        return ok(object("lastpageid", page.isEmpty() ? "" : page.get(page.size() - 1).get("imageid").getAsString(),
                "pageindex", pageIndex, "rowcount", category.size(), "list", list));
    }

    /**
     * cardutu-pm2-ss{series}-sp{spec}-imgid{id}-p{page}-s{size}-cid0-t{category}: the gallery
     * categories of a series and the pictures of one (t0: the first that has pictures, or the
     * one holding imgid). Picture ids are series * 1000 + category position * 100 + number.
     */
    private StandInServer.Reply gallery(Map<String, String> p) {
        JsonObject series = catalogue.getAsJsonObject("series").getAsJsonObject(p.get("ss"));
        if (series == null) return fail(1, "车系不存在");
        if (!"0".equals(p.get("sp")) && !series.get("specid").getAsString().equals(p.get("sp"))) return fail(1, "车型不存在");
        JsonArray categories = catalogue.getAsJsonArray("galleryCategories");
        JsonArray counts = series.getAsJsonArray("counts");
        long imgId = number(p.get("imgid"));
        int position = -1;
        int index = 0;
        JsonArray categorys = new JsonArray();
        for (int c = 0; c < categories.size(); c++) {
            JsonArray category = categories.get(c).getAsJsonArray();
            int count = counts.get(c).getAsInt();
            categorys.add(object("id", category.get(0), "name", category.get(1), "piccount", count));
            if (category.get(0).getAsString().equals(p.get("t"))) position = c;
            if ("0".equals(p.get("t")) && position < 0 && count > 0 && (imgId == 0 || imgId / 100 == number(p.get("ss")) * 10 + c)) {
                position = c;
                index = imgId == 0 ? 0 : (int) (imgId % 100) - 1;
            }
        }
        if (position < 0) return fail(1, "图片分类不存在");
        int count = counts.get(position).getAsInt();
        int pageIndex = (int) number(p.get("p"));
        int size = (int) number(p.get("s"));
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, (pageIndex - 1) * size); i < Math.min(count, pageIndex * size); i++) {
            long id = number(p.get("ss")) * 1000 + position * 100 + i + 1;
            list.add(object("id", id, "imgurl", url("image", "gallery" + id), "seriesname", series.get("seriesname"),
                    "specname", series.get("specname"), "shareurl", url("share", "gallery" + id),
                    "highpic", url("image", "gallery" + id + "high"), "specid", series.get("specid")));
        }
        return ok(object("pageindex", pageIndex, "pagesize", size, "rowcount", count, "typeid",
                categories.get(position).getAsJsonArray().get(0), "index", index, "categorys", categorys, "list", list));
    }

    /** newsdetailpicarticle-pm2-nid{id}: a picture article with the other articles as recommendations. */
    private StandInServer.Reply article(String id) {
        JsonObject articles = catalogue.getAsJsonObject("articles");
        JsonObject a = id == null ? null : articles.getAsJsonObject(id);
        if (a == null) return fail(1, "文章不存在");
        JsonArray images = new JsonArray();
        int n = 0;
        for (JsonElement image : a.getAsJsonArray("images")) {
            String name = "article" + id + "-" + ++n;
            images.add(object("imgtitle", image.getAsJsonArray().get(0), "imgurl", url("image", name),
                    "highpic", url("image", name + "high"), "description", image.getAsJsonArray().get(1), "imgtype", 0, "videoaddress", ""));
        }
        JsonArray recommend = new JsonArray();
        for (Map.Entry<String, JsonElement> other : articles.entrySet()) {
            if (other.getKey().equals(id)) continue;
            JsonObject o = other.getValue().getAsJsonObject();
            recommend.add(object("id", Integer.parseInt(other.getKey()), "title", o.get("title"),
                    "imgsstr", o.getAsJsonArray("images").size() + "图", "imgurl", url("image", "article" + other.getKey() + "-1"),
                    "publishtime", o.get("newspubtime"), "replycount", o.get("replycount").getAsString()));
        }
        return ok(object("newsid", Integer.parseInt(id), "title", a.get("title"), "shortTitle", a.get("title"),
                "replycount", a.get("replycount"), "imgsCount", images.size(), "logo", url("image", "article" + id + "-1"),
                "typeid", 2, "notallowcomment", 0, "shareurl", url("share", "article" + id),
                "sharedesc", a.getAsJsonArray("images").get(0).getAsJsonArray().get(1), "newspubtime", a.get("newspubtime"),
                "images", images, "recommendInfo", recommend));
    }

    /** fastnewslist-pm2-b{brand}-l{level}-s{size}-lastid{id}: the bulletins after the cursor (no brand or level has its own). */
    private StandInServer.Reply bulletins(Map<String, String> p) {
        List<JsonObject> all = "0".equals(p.get("b")) && "0".equals(p.get("l")) ? objects("bulletins") : new ArrayList<JsonObject>();
        List<JsonObject> page = page(all, "id", p.get("lastid"), 0, (int) number(p.get("s")));
        JsonArray list = new JsonArray();
        for (JsonObject b : page) {
            list.add(object("id", b.get("id"), "title", b.get("title"), "bgimage", url("image", "live" + b.get("id")),
                    "createtime", b.get("createtime"), "state", b.get("state"), "reviewcount", b.get("reviewcount"),
                    "publishtiptime", b.get("start_time"), "advancetime", b.get("createtime"), "anchorname", b.get("anchorname"),
                    "lastid", b.get("id").getAsString(), "mediatype", 1));
        }
        return ok(object("rowcount", all.size(), "isloadmore", more(all, page), "list", list));
    }

    /** /api/live/room?roomid=: the room of a bulletin (the _sign is not checked). */
    private StandInServer.Reply liveRoom(String roomId) {
        JsonObject b = find("bulletins", "id", roomId);
        if (b == null) return fail(2, "直播间不存在");
        String id = b.get("id").getAsString();
        return ok(object("id", b.get("id"), "title", b.get("title"), "cover", url("image", "live" + id),
                "hls_url", url("live", id), "replay_hls_url", b.get("state").getAsInt() == 2 ? url("replay", id) : "",
                "start_time", b.get("start_time"), "is_replay_live", 0, "publish_status", b.get("state")));
    }

    /** 119.29.29.29/d?dn={DES hex of the domain}&id={account}: the DES hex of "ip;ip" for a host this server plays, else "". */
    private StandInServer.Reply httpDns(String dn, String id) throws Exception {
        String answer = "";
        if (DNS_ID.equals(id) && dn != null && dn.matches("([0-9a-fA-F]{2})+")) {
            byte[] encrypted = new byte[dn.length() / 2];
            for (int i = 0; i < encrypted.length; i++) encrypted[i] = (byte) Integer.parseInt(dn.substring(2 * i, 2 * i + 2), 16);
            try {
                String domain = new String(des(Cipher.DECRYPT_MODE, encrypted), StandardCharsets.UTF_8);
                if (hosts.contains(domain)) {
                    StringBuilder hex = new StringBuilder();
                    // Every host in hosts gets the same fixed httpdns.ips list, taken from the
                    // settings or else the catalogue switches, whereas the public HttpDNS service
                    // at this address resolves each domain to its own addresses.
                    for (byte b : des(Cipher.ENCRYPT_MODE, sw("httpdns.ips").getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
                    answer = hex.toString();
                }
            } catch (java.security.GeneralSecurityException e) {
                // not encrypted with the account's key: no answer
            }
        }
        return new StandInServer.Reply(200, "text/plain; charset=utf-8", answer);
    }

    /** pvList?timestamp=T: the rules changed after T, and the time of the newest. */
    private StandInServer.Reply pvRules(String timestamp) {
        long since = number(timestamp);
        long newest = since;
        JsonArray events = new JsonArray();
        for (JsonObject rule : objects("pvRules")) {
            long updated = rule.get("updated").getAsLong();
            if (updated <= since) continue;
            newest = Math.max(newest, updated);
            JsonObject event = rule.deepCopy();
            event.remove("updated");
            events.add(event);
        }
        return ok(object("timestamp", String.valueOf(newest), "eventlist", events));
    }

    /** The items after the one whose key equals the cursor ("0" or empty: from the start; unknown: none), from skip, at most size. */
    private static List<JsonObject> page(List<JsonObject> items, String key, String cursor, int skip, int size) {
        int start = 0;
        if (cursor != null && !cursor.isEmpty() && !"0".equals(cursor)) {
            start = items.size();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).get(key).getAsString().equals(cursor)) start = i + 1;
            }
        }
        start += skip;
        return start >= items.size() || size <= 0 ? new ArrayList<JsonObject>()
                : new ArrayList<>(items.subList(start, Math.min(items.size(), start + size)));
    }

    private static boolean more(List<JsonObject> items, List<JsonObject> page) {
        return !page.isEmpty() && items.indexOf(page.get(page.size() - 1)) < items.size() - 1;
    }

    private List<JsonObject> objects(String name) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement element : catalogue.getAsJsonArray(name)) objects.add(element.getAsJsonObject());
        return objects;
    }

    private JsonObject find(String name, String key, String value) {
        for (JsonObject item : objects(name)) {
            if (item.get(key).getAsString().equals(value)) return item;
        }
        return null;
    }

    /** A switch of the catalogue, as StandInServer.setting may have changed it. */
    private String sw(String name) {
        String value = settings.get(name);
        return value != null ? value : catalogue.getAsJsonObject("switches").get(name).getAsString();
    }

    private String url(String kind, String name) {
        return String.format(catalogue.getAsJsonObject("urls").get(kind).getAsString(), name);
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The pairs of a query, or (separator "-") the "-{name}{value}" pairs of a .json path, whose names NAMES holds. */
    private static Map<String, String> params(String text, String separator) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String part : text.split(separator)) {
            int split = part.indexOf('=');
            for (String name : NAMES) {
                if (separator.equals("-") && part.startsWith(name)) {
                    split = name.length();
                    break;
                }
            }
            if (split < 0) continue;
            params.put(part.substring(0, split), URLDecoder.decode(part.substring(split + (separator.equals("&") ? 1 : 0)), "UTF-8"));
        }
        return params;
    }

    private static JsonObject object(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) object.add((String) pairs[i], (JsonElement) value);
            else if (value instanceof Number) object.addProperty((String) pairs[i], (Number) value);
            else if (value instanceof Boolean) object.addProperty((String) pairs[i], (Boolean) value);
            else object.addProperty((String) pairs[i], (String) value);
        }
        return object;
    }

    private static StandInServer.Reply ok(JsonElement result) {
        JsonObject reply = object("returncode", 0, "message", "");
        if (result != null) reply.add("result", result);
        return json(reply.toString());
    }

    private static StandInServer.Reply fail(int code, String message) {
        return json(object("returncode", code, "message", message).toString());
    }

    /** Whether the text is a JSON object, as the UMS agent posts. */
    private static boolean jsonObject(String text) {
        try {
            return JsonParser.parseString(text).isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static StandInServer.Reply json(String body) {
        return new StandInServer.Reply(200, JSON, body);
    }

    private static byte[] des(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(DNS_KEY.getBytes(StandardCharsets.UTF_8), "DES"));
        return cipher.doFinal(data);
    }

    /** A plain PNG of one colour. */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                deflate.write(0);
                for (int x = 0; x < width; x++) deflate.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, (byte) (width >> 8), (byte) width, 0, 0, (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typed = new byte[4 + data.length];
        System.arraycopy(type.getBytes(StandardCharsets.US_ASCII), 0, typed, 0, 4);
        System.arraycopy(data, 0, typed, 4, data.length);
        CRC32 crc = new CRC32();
        crc.update(typed);
        png.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        png.write(typed);
        long c = crc.getValue();
        png.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
