/* Stand-in for the app's backend servers (which can't be had here): the user center (login by
 * password, SMS code, QQ/WeChat/Weibo identity or temporary; tokens; user info), friends and QR
 * codes, lives, videos, locations, chat rooms (and the poll of the RongCloud stand-in), pushes to
 * friends when a live begins (polled by the push stand-in), the LeCloud upload and video lookup,
 * the image upload and file server, and the IP lookup. It does the work in memory and
 * listens on 127.0.0.1 at 8010, 85, 8888 and 443 (TLS, key store stubs/server/stub.p12); every path
 * answers on every port and host name (stubs/hosts points them all here). SMS codes are not sent
 * but written to the log: stdout and target/stub-server.log. */
package com.calnovia.showsports.stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer implements HttpHandler {
    private static final String CLIENT_ID = "showsports_android", CLIENT_SECRET = "showsports_android_secret";
    private static final int EXPIRES_IN = 7200;
    private static final File LOG = new File("target/stub-server.log");
    private static final String KEY_STORE = "stubs/server/stub.p12", KEY_PASS = "showsports";

    static class User {
        String id, name, nick = "", password, small = "", large = "", email = "", address = "", lastLiveName = "";
        String box, room, push, chat; // box id, chat room, last push URL, chat token
        int gender;
        double lat, lng;
        long locTime, created = now(), lastLive;
    }
    static class Token { User user; long expires; }
    static class Rel { int state; String remark = ""; long time = now(); }
    static class Live {
        String id, userId, room, url, pic;
        long begin = now();
        boolean ended;
        Set<String> except = new HashSet<>();
        List<double[]> track = new ArrayList<>();
    }
    static class Video {
        String id, userId, activityId = "", le = "", name, desc = "", url, pic = "";
        int type; // 2 live replay, 3 recorded
        long size, seconds, created = now();
        boolean disabled;
        Set<String> except = new HashSet<>();
    }
    static class Msg { String activityId, fromId, room, type, content; long time = now(); }
    static class Chat { User user; Set<String> rooms = new HashSet<>(); int seen; }

    /** A refusal: server_status and message, or an HTTP status when http != 200. */
    static class Fail extends RuntimeException {
        final String status; final int http;
        Fail(String status, String message) { this(status, message, 200); }
        Fail(String status, String message, int http) { super(message); this.status = status; this.http = http; }
    }

    // users by id, by phone, by platform identity ("qq:openid"), by authorization code, by refresh token
    private final Map<String, User> users = new HashMap<>(), phones = new HashMap<>(), bound = new HashMap<>();
    private final Map<String, User> codes = new HashMap<>(), refresh = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private final Map<String, Map<String, Rel>> rels = new HashMap<>();
    private final Map<String, Live> lives = new LinkedHashMap<>();
    private final Map<String, Video> videos = new LinkedHashMap<>();
    private final Set<String> rooms = new HashSet<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final Map<String, Chat> chats = new HashMap<>();
    private final Map<String, JSONArray> pushes = new HashMap<>(); // by user id, until polled
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String[]> uploads = new HashMap<>(); // LeCloud id: file (null for a replay), name, seconds
    private final SecureRandom random = new SecureRandom();
    private int ids = 10000;

    /** Starts the server once per JVM (also across Robolectric sandboxes, which load this class anew). */
    public static synchronized void start() {
        if (System.getProperty("showsports.stub.started") != null) return;
        try {
            StubServer handler = new StubServer();
            // One thread serves all ports, so the state needs no locks.
            ExecutorService one = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEY_STORE)) {
                ks.load(in, KEY_PASS.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEY_PASS.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            for (int port : new int[]{8010, 85, 8888, 443}) {
                InetSocketAddress at = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
                HttpServer server = port == 443 ? HttpsServer.create(at, 0) : HttpServer.create(at, 0);
                if (port == 443) ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tls));
                server.createContext("/", handler);
                server.setExecutor(one);
                server.start();
            }
            LOG.getParentFile().mkdirs();
            LOG.delete();
            log("stand-in server listening on 8010, 85, 8888 and 443");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        System.setProperty("showsports.stub.started", "true");
    }

    /** The last SMS code for this phone, read from the server's log as a person would (from any sandbox), or null. */
    public static String smsCode(String phone) throws IOException {
        String code = null;
        for (String line : Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("SMS code for " + phone + ": ")) code = line.substring(line.lastIndexOf(' ') + 1);
        }
        return code;
    }

    private static synchronized void log(String line) {
        System.out.println("[stub-server] " + line);
        try (FileWriter w = new FileWriter(LOG, true)) {
            w.write(line + "\n");
        } catch (IOException ignored) {
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int http = 200;
        String type = "application/json; charset=utf-8";
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = read(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getRawPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            Object r = route(path, p, body, ct, host == null ? "localhost" : host, ex);
            if (r instanceof byte[]) {
                out = (byte[]) r;
                type = path.endsWith("get_iwcode_img") ? "image/png" : URLConnection.guessContentTypeFromName(path);
            } else {
                out = r.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            http = f.http;
            JSONObject error = obj("server_status", f.status, "server_error", f.getMessage(), "error_description", f.getMessage());
            out = error.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            http = 500;
            out = obj("server_status", "500", "server_error", "服务器错误: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(http, out.length == 0 ? -1 : out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private Object route(String path, Map<String, String> p, byte[] body, String ct, String host, HttpExchange ex) {
        String hostName = host.replaceFirst(":\\d+$", "");
        switch (path) {
            // user center
            case "/ucv2/oauth2/authorize": return authorize(p);
            case "/ucv2/oauth2/access_token": return accessToken(p);
            case "/ucv2/sms/send_code": {
                Token t = tokens.get(p.get("access_token"));
                if (t == null || t.expires < now()) throw new Fail("401", "access_token无效");
                String phone = need(p, "phone");
                String code = String.format("%06d", random.nextInt(1000000));
                sms.put(phone, code);
                log("SMS code for " + phone + ": " + code);
                return ok("status", "1");
            }
            case "/ucv2/user/get_user_info": return with(info(me(p)), "server_status", "200");
            case "/ucv2/user/edit_user_info": {
                User u = me(p);
                if (p.containsKey("password")) u.password = p.get("password");
                if (p.containsKey("nick_name")) u.nick = p.get("nick_name");
                if (p.containsKey("email")) u.email = p.get("email");
                if (p.containsKey("gender")) u.gender = (int) num(p.get("gender"), u.gender);
                if (p.containsKey("avatar_large")) u.large = p.get("avatar_large");
                if (p.containsKey("avatar_small")) u.small = p.get("avatar_small");
                if (p.containsKey("address_normal")) u.address = p.get("address_normal");
                return with(info(u), "server_status", "200", "status", "1");
            }
            // friends
            case "/ucv2/frend/frend/get_my_frends": {
                User u = me(p);
                JSONArray a = new JSONArray();
                for (Map.Entry<String, Rel> e : rels(u).entrySet()) a.put(frend(users.get(e.getKey()), e.getValue()));
                return ok("data", a);
            }
            case "/ucv2/frend/frend/search_user_by_name": {
                User u = me(p);
                String name = need(p, "name");
                JSONArray a = new JSONArray();
                for (User f : users.values()) {
                    if (f != u && (shown(f).contains(name) || f.name.equals(name) || f.id.equals(name))) a.put(frend(f, rels(u).get(f.id)));
                }
                return ok("data", a);
            }
            case "/ucv2/frend/frend/search_user_by_iwcode": {
                User u = me(p), f = users.get(p.get("frendiwcodeid"));
                return ok("data", f == null || f == u ? new JSONArray() : new JSONArray().put(frend(f, rels(u).get(f.id))));
            }
            case "/ucv2/frend/frend/add_frend": {
                User u = user(p.get("uid")), f = user(p.get("fid"));
                if (u == f) throw new Fail("400", "不能添加自己为好友");
                Rel mine = rel(u, f), theirs = rel(f, u);
                if (mine.state == 3) {
                    mine.state = theirs.state = 8;
                } else if (mine.state != 8) {
                    mine.state = 1;
                    theirs.state = 3;
                }
                return ok();
            }
            case "/ucv2/frend/frend/accept_add_frend": {
                User u = me(p), f = user(p.get("frend_id"));
                Rel mine = rels(u).get(f.id);
                if (mine == null || mine.state != 3) throw new Fail("400", "没有这个好友申请");
                mine.state = rel(f, u).state = 8;
                return ok();
            }
            case "/ucv2/frend/frend/del_frend": {
                User u = me(p), f = user(p.get("frend_id"));
                if (rels(u).remove(f.id) == null) throw new Fail("400", "不是好友");
                Rel theirs = rels(f).get(u.id);
                if (theirs != null) theirs.state = 2;
                return ok();
            }
            case "/ucv2/frend/frend/change_frend_mark": {
                Rel r = rels(me(p)).get(p.get("frend_id"));
                if (r == null) throw new Fail("400", "不是好友");
                r.remark = dec(p.get("new_mark"));
                return ok();
            }
            case "/ucv2/tools/tools/get_iwcode_img": return qr(user(p.get("iwcode")).id);
            // lives and videos
            case "/ss/mobileLive/getPushURL": {
                User u = me(p);
                u.push = "rtmp://" + hostName + "/live/" + next();
                return ok("data", obj("pushURL", u.push));
            }
            case "/ss/mobileLive/begin": {
                User u = me(p);
                for (Live o : lives.values()) if (o.userId.equals(u.id)) o.ended = true;
                Live l = new Live();
                l.id = next();
                l.userId = u.id;
                l.room = room(u);
                l.url = u.push != null ? u.push : "rtmp://" + hostName + "/live/" + next();
                l.pic = u.large;
                lives.put(l.id, l);
                String push = obj("activityId", l.id, "roomId", l.room, "userId", u.id, "userName", u.name, "liveUrl", l.url,
                        "latitude", u.lat, "longitude", u.lng, "activityPicUrl", l.pic).toString();
                for (String f : rels(u).keySet()) {
                    if (friends(u, f)) pushes.computeIfAbsent(f, k -> new JSONArray()).put(obj("content", push, "description", shown(u) + "正在直播"));
                }
                return ok("data", obj("activityId", l.id, "roomId", l.room, "playURL", l.url, "activityPicUrl", l.pic));
            }
            case "/ss/mobileLive/record": {
                User u = me(p);
                Live l = lives.get(p.get("activityId"));
                if (l == null || l.ended || !l.userId.equals(u.id)) throw new Fail("400", "直播不存在或已结束");
                l.ended = true;
                Video v = new Video();
                v.id = next();
                v.userId = u.id;
                v.type = 2;
                v.activityId = l.id;
                v.le = next();
                v.name = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(l.begin)) + " 直播";
                v.seconds = Math.max(0, (num(p.get("endTime"), now()) - num(p.get("beginTime"), l.begin)) / 1000);
                v.url = l.url;
                v.pic = l.pic;
                v.except.addAll(l.except);
                uploads.put(v.le, new String[]{null, v.name, "" + v.seconds});
                videos.put(v.id, v);
                u.lastLive = l.begin;
                u.lastLiveName = v.name;
                return ok("data", obj("taskId", v.id, "videoId", v.id));
            }
            case "/ss/mobileLive/getLives": {
                User u = me(p);
                JSONArray a = new JSONArray();
                for (Live l : lives.values()) {
                    if (!l.ended && l.userId.equals(u.id)) a.put(live(l));
                }
                for (Live l : lives.values()) {
                    if (!l.ended && friends(u, l.userId) && !l.except.contains(u.id)) a.put(live(l));
                }
                return ok("data", obj("lives", a));
            }
            case "/ss/mobileLive/getVideos": return videos(me(p), p);
            case "/ss/mobileLive/disableVideo": {
                mine(me(p), p.get("videoId")).disabled = true;
                return ok();
            }
            case "/ss/mobileLive/getVideoInfo": {
                User u = me(p);
                Video v = videos.get(p.get("videoId"));
                if (v == null || v.disabled || !v.userId.equals(u.id) && v.except.contains(u.id)) throw new Fail("404", "视频不存在");
                return ok("data", video(v));
            }
            case "/ss/mobileLive/modifyVideoName": {
                Video v = mine(me(p), p.get("videoId"));
                String name = dec(p.get("newVideoName"));
                if (name.trim().isEmpty()) throw new Fail("400", "视频名称不能为空");
                v.name = name;
                if (p.containsKey("newVideoDesc")) v.desc = dec(p.get("newVideoDesc"));
                return ok();
            }
            case "/ss/mobileLive/uploadVideoInfo": {
                User u = me(p);
                String[] up = uploads.get(p.get("videoIdLe"));
                if (up == null) throw new Fail("404", "没有这个上传的视频");
                Video v = new Video();
                v.id = next();
                v.userId = u.id;
                v.type = 3;
                v.le = p.get("videoIdLe");
                v.name = up[1].contains(".") ? up[1].substring(0, up[1].lastIndexOf('.')) : up[1];
                v.size = files.get(up[0]).length;
                v.seconds = Long.parseLong(up[2]);
                v.url = "http://" + host + up[0];
                videos.put(v.id, v);
                return ok("data", obj("videoId", v.id));
            }
            case "/ss/mobileLive/privacy": {
                User u = me(p);
                Set<String> except = new HashSet<>();
                for (String id : p.getOrDefault("exceptUserIds", "").split("_")) if (!id.isEmpty()) except.add(id);
                String activityId = p.get("activityId");
                if (activityId != null && !activityId.isEmpty()) {
                    Live l = lives.get(activityId);
                    if (l == null || !l.userId.equals(u.id)) throw new Fail("404", "直播不存在");
                    l.except = except;
                } else {
                    mine(u, p.get("videoId")).except = except;
                }
                return ok();
            }
            case "/ss/mobileLive/getAppPushURL": {
                User u = me(p);
                u.push = "rtmp://" + hostName + "/live/" + box(u);
                return ok("data", obj("pushURL", u.push));
            }
            case "/ss/user/userIdSwitch": return ok("data", obj("userId", box(me(p))));
            // locations
            case "/ss/geo/saveLocation": {
                User u = user(p.get("userId"));
                u.lat = Double.parseDouble(need(p, "latitude"));
                u.lng = Double.parseDouble(need(p, "longitude"));
                u.locTime = num(p.get("time"), now());
                for (Live l : lives.values()) if (!l.ended && l.userId.equals(u.id)) l.track.add(new double[]{u.lat, u.lng, u.locTime});
                return ok("data", obj("latitude", u.lat, "longitude", u.lng, "time", u.locTime));
            }
            case "/ss/geo/getLocations": {
                Live l = lives.get(p.get("activityId"));
                if (l == null) throw new Fail("404", "直播不存在");
                User u = users.get(l.userId);
                JSONArray a = new JSONArray();
                for (double[] t : l.track) a.put(obj("latitude", t[0], "longitude", t[1], "time", (long) t[2]));
                double[] last = l.track.isEmpty() ? new double[]{u.lat, u.lng, u.locTime} : l.track.get(l.track.size() - 1);
                return ok("data", obj("locations", a), "latitude", last[0], "longitude", last[1], "time", (long) last[2]);
            }
            // chat
            case "/rongcloud/chatroomservice/createchatroom": {
                User u = me(p);
                String room = room(u);
                return ok("data", obj("token", chat(u, room), "roomid", room));
            }
            case "/rongcloud/chatroomservice/addchatroom": {
                String room = p.get("chatroomId");
                if (!rooms.contains(room)) throw new Fail("404", "聊天室不存在");
                return ok("data", obj("token", chat(user(p.get("userId")), room)));
            }
            case "/rongcloud/chatroomservice/sendmessage": {
                Msg m = new Msg();
                m.room = p.get("toChatroomId");
                if (!rooms.contains(m.room)) throw new Fail("404", "聊天室不存在");
                m.fromId = user(p.get("fromId")).id;
                m.activityId = p.containsKey("activityId") ? p.get("activityId") : "";
                m.type = need(p, "msgType");
                m.content = need(p, "msgContent");
                msgs.add(m);
                return ok("data", obj("time", m.time));
            }
            case "/rongcloud/chatroomservice/loadhistorymessage": {
                JSONArray a = new JSONArray();
                for (Msg m : msgs) if (m.activityId.equals(p.get("activityId"))) a.put(msg(m));
                return ok("data", a);
            }
            case "/rongcloud/client/poll": {
                Chat c = chats.get(p.get("token"));
                if (c == null) throw new Fail("401", "token无效", 401);
                JSONArray a = new JSONArray();
                for (Msg m : msgs.subList(c.seen, msgs.size())) {
                    if (c.rooms.contains(m.room) && !m.fromId.equals(c.user.id)) a.put(msg(m));
                }
                c.seen = msgs.size();
                return obj("userId", c.user.id, "messages", a);
            }
            case "/push/poll": {
                JSONArray a = pushes.remove(need(p, "alias"));
                return obj("messages", a == null ? new JSONArray() : a);
            }
            // files
            case "/lecloud/upload": {
                String id = next(), name = need(p, "name");
                String file = "/lecloud/" + id + ext(name);
                files.put(file, body);
                uploads.put(id, new String[]{file, name, "" + mp4Seconds(body)});
                return obj("videoId", id);
            }
            case "/lecloud/video": {
                String[] up = uploads.get(p.get("vuid"));
                if (up == null) throw new Fail("404", "视频不存在", 404);
                return obj("videoId", p.get("vuid"), "duration", Long.parseLong(up[2]) * 1000);
            }
            case "/upload.php": {
                String[] part = part(body, ct, "file");
                if (part == null) return obj("status", false, "msg", "没有文件");
                String name = next() + ext(part[0].replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1"));
                files.put("/group1/" + name, part[1].getBytes(StandardCharsets.ISO_8859_1));
                return obj("status", true, "msg", obj("group_name", "group1", "filename", name));
            }
            case "/get_ip_info.php": return obj("cip", ex.getRemoteAddress().getAddress().getHostAddress());
            default: {
                byte[] file = files.get(path);
                if (file == null) throw new Fail("404", "没有这个地址: " + path, 404);
                return file;
            }
        }
    }

    private JSONObject authorize(Map<String, String> p) {
        if (!CLIENT_ID.equals(p.get("client_id"))) throw new Fail("401", "未知的应用");
        String type = need(p, "auth_type");
        User u;
        if ("pwd".equals(type)) {
            u = phones.get(need(p, "username"));
            if (u == null) throw new Fail("401", "该账号尚未注册");
            if (u.password == null || !u.password.equals(p.get("password"))) throw new Fail("401", "密码错误");
        } else if ("phone".equals(type)) {
            String phone = need(p, "phone");
            String code = sms.get(phone);
            if (code == null || !code.equals(p.get("code"))) throw new Fail("401", "验证码错误");
            sms.remove(phone);
            u = phones.get(phone);
            if (u == null) phones.put(phone, u = newUser(phone));
        } else if ("qq".equals(type) || "wx".equals(type) || "xl".equals(type)) {
            String key = type + ":" + need(p, "uid");
            need(p, "access_token");
            u = bound.get(key);
            if (u == null) {
                bound.put(key, u = newUser(null));
                u.name = type + "_" + u.id;
            }
        } else if ("tmp".equals(type)) {
            if (!CLIENT_SECRET.equals(p.get("client_secret"))) throw new Fail("401", "未知的应用");
            u = newUser(null);
            u.name = "tmp_" + u.id;
        } else {
            throw new Fail("400", "不支持的登录方式: " + type);
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, u);
        return ok("code", code);
    }

    private JSONObject accessToken(Map<String, String> p) {
        if (!CLIENT_ID.equals(p.get("client_id")) || !CLIENT_SECRET.equals(p.get("client_secret"))) throw new Fail("401", "未知的应用");
        String grant = need(p, "grant_type");
        User u;
        if ("authorization_code".equals(grant)) {
            u = codes.remove(need(p, "code"));
        } else if ("refresh_token".equals(grant)) {
            u = refresh.get(need(p, "refresh_token"));
        } else if ("client_credentials".equals(grant)) {
            return ok("access_token", token(null), "expires_in", EXPIRES_IN);
        } else {
            throw new Fail("400", "不支持的grant_type: " + grant);
        }
        if (u == null) throw new Fail("401", "授权已失效,请重新登录");
        JSONObject r = ok("access_token", token(u), "expires_in", EXPIRES_IN, "uid", u.id);
        if ("authorization_code".equals(grant)) {
            String rt = UUID.randomUUID().toString();
            refresh.put(rt, u);
            with(r, "refresh_token", rt);
        }
        return r;
    }

    private String token(User u) {
        Token t = new Token();
        t.user = u;
        t.expires = now() + EXPIRES_IN * 1000L;
        String s = UUID.randomUUID().toString().replace("-", "");
        tokens.put(s, t);
        return s;
    }

    /** The caller: the owner of access_token when one is sent, else the user named by userId or uid. */
    private User me(Map<String, String> p) {
        if (p.containsKey("access_token")) {
            Token t = tokens.get(p.get("access_token"));
            if (t == null || t.user == null || t.expires < now()) throw new Fail("401", "登录已失效,请重新登录");
            return t.user;
        }
        return user(p.containsKey("userId") ? p.get("userId") : p.get("uid"));
    }

    private User user(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null) throw new Fail("404", "用户不存在");
        return u;
    }

    private User newUser(String name) {
        User u = new User();
        u.id = next();
        u.name = name;
        users.put(u.id, u);
        return u;
    }

    private Map<String, Rel> rels(User u) {
        Map<String, Rel> m = rels.get(u.id);
        if (m == null) rels.put(u.id, m = new LinkedHashMap<>());
        return m;
    }

    private Rel rel(User a, User b) {
        Rel r = rels(a).get(b.id);
        if (r == null) rels(a).put(b.id, r = new Rel());
        return r;
    }

    private boolean friends(User u, String other) {
        Rel r = rels(u).get(other);
        return r != null && r.state == 8;
    }

    private Video mine(User u, String videoId) {
        Video v = videos.get(videoId);
        if (v == null || v.disabled || !v.userId.equals(u.id)) throw new Fail("404", "视频不存在");
        return v;
    }

    private String room(User u) {
        if (u.room == null) rooms.add(u.room = next());
        return u.room;
    }

    private String box(User u) {
        if (u.box == null) u.box = next();
        return u.box;
    }

    /** The user's chat token (one per user), now for this room only (as RongCloud keeps a user in one chat room), from now on. */
    private String chat(User u, String room) {
        if (u.chat == null) {
            Chat c = new Chat();
            c.user = u;
            chats.put(u.chat = UUID.randomUUID().toString().replace("-", ""), c);
        }
        Chat c = chats.get(u.chat);
        c.rooms.clear();
        c.rooms.add(room);
        c.seen = msgs.size();
        return u.chat;
    }

    /** scope 0 mine, 1 friendUserId's, 2 all friends'; videoType 0 lives and replays, 1 recorded, 2 all. */
    private JSONObject videos(User u, Map<String, String> p) {
        String scope = need(p, "scope"), type = p.containsKey("videoType") ? p.get("videoType") : "2";
        Set<String> owners = new HashSet<>();
        if ("0".equals(scope)) {
            owners.add(u.id);
        } else if ("1".equals(scope)) {
            String f = p.get("friendUserId");
            if (!u.id.equals(f) && !friends(u, f)) throw new Fail("403", "不是好友");
            owners.add(f);
        } else {
            for (String f : rels(u).keySet()) if (friends(u, f)) owners.add(f);
        }
        List<JSONObject> all = new ArrayList<>();
        if (!"1".equals(type)) {
            for (Live l : lives.values()) {
                if (!l.ended && owners.contains(l.userId) && (l.userId.equals(u.id) || !l.except.contains(u.id))) all.add(live(l));
            }
        }
        List<Video> vs = new ArrayList<>(videos.values());
        for (int i = vs.size() - 1; i >= 0; i--) {
            Video v = vs.get(i);
            boolean kind = "2".equals(type) || ("0".equals(type) ? v.type == 2 : v.type == 3);
            if (kind && !v.disabled && owners.contains(v.userId) && (v.userId.equals(u.id) || !v.except.contains(u.id))) all.add(video(v));
        }
        int size = (int) num(p.get("pageNumber"), 50), from = Math.max(0, (int) num(p.get("pageIndex"), 1) - 1) * size;
        JSONArray a = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) a.put(all.get(i));
        return ok("data", obj("videos", a, "total", all.size()));
    }

    private JSONObject info(User u) {
        return obj("user_id", u.id, "user_name", u.name, "nick_name", u.nick, "gender", u.gender, "avatar_small", u.small,
                "avatar_large", u.large, "email", u.email, "address", u.address);
    }

    private JSONObject frend(User f, Rel r) {
        return obj("uid", f.id, "user_id", f.id, "nick_name", shown(f), "avatar_small", f.small, "avatar_large", f.large,
                "gender", f.gender, "latitude", f.lat, "longitude", f.lng, "create_time", "" + (r == null ? f.created : r.time),
                "last_zhibo_time", f.lastLive == 0 ? "" : "" + f.lastLive, "last_zhibo_name", f.lastLiveName,
                "remark", r == null ? "" : r.remark, "state", r == null ? 0 : r.state);
    }

    private JSONObject live(Live l) {
        User u = users.get(l.userId);
        return obj("videoType", 1, "activityId", l.id, "userId", u.id, "userName", u.name, "userAlias", shown(u), "roomId", l.room,
                "playURL", l.url, "playUrl", l.url, "activityPicUrl", l.pic, "videoPicAddress", l.pic, "picUrl", l.pic,
                "latitude", u.lat, "longitude", u.lng, "locationTime", u.locTime);
    }

    private JSONObject video(Video v) {
        User u = users.get(v.userId);
        return obj("videoType", v.type, "videoId", v.id, "activityId", v.activityId, "ownerUserId", u.id, "ownerUserAlias", shown(u),
                "userId", u.id, "userName", u.name, "videoId3rd", v.le, "videoUnique3rd", v.le, "videoName", v.name, "videoDesc", v.desc,
                "videoSize", "" + v.size, "videoTotalTime", v.seconds, "downloadURL", v.url, "playURL", v.url,
                "videoCreateTime", v.created, "videoPicURL", v.pic, "picUrl", v.pic);
    }

    private static JSONObject msg(Msg m) {
        return obj("time", m.time, "fromId", m.fromId, "toChatroomId", m.room, "msgType", m.type, "msgContent", m.content);
    }

    private static String shown(User u) {
        return u.nick.isEmpty() ? u.name : u.nick;
    }

    private String next() {
        return String.valueOf(++ids);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static JSONObject ok(Object... kv) {
        return with(obj(kv), "server_status", "200");
    }

    private static JSONObject obj(Object... kv) {
        return with(new JSONObject(), kv);
    }

    private static JSONObject with(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Fail("400", "缺少参数" + key);
        return v;
    }

    private static long num(String s, long otherwise) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String dec(String s) {
        try {
            return s == null ? "" : URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
    }

    private static void form(String query, Map<String, String> into) {
        if (query == null) return;
        for (String kv : query.split("&")) {
            int eq = kv.indexOf('=');
            if (!kv.isEmpty()) into.put(dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1)));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The named part of a multipart body: {its headers, its bytes as ISO-8859-1 text}, or null. */
    private static String[] part(byte[] body, String contentType, String name) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String b = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (int i = s.indexOf(b), next; i >= 0 && (next = s.indexOf(b, i + b.length())) > 0; i = next) {
            String part = s.substring(i + b.length() + 2, next - 2);
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"" + name + "\"")) {
                return new String[]{part.substring(0, head), part.substring(head + 4)};
            }
        }
        return null;
    }

    private static byte[] qr(String text) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                    Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H));
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            for (int x = 0; x < m.getWidth(); x++) {
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Length of an MP4 from its movie header (mvhd: timescale and duration), or 0. */
    private static long mp4Seconds(byte[] b) {
        int i = new String(b, StandardCharsets.ISO_8859_1).indexOf("mvhd") + 4;
        if (i < 4 || i + 32 > b.length) return 0;
        boolean v1 = b[i] == 1;
        long scale = be(b, i + (v1 ? 20 : 12), 4), duration = be(b, i + (v1 ? 24 : 16), v1 ? 8 : 4);
        return scale == 0 ? 0 : duration / scale;
    }

    private static long be(byte[] b, int at, int n) {
        long v = 0;
        for (int k = 0; k < n; k++) v = v << 8 | (b[at + k] & 0xFF);
        return v;
    }
}
