/*
 * Part of the backend stand-in (see BackendServer): what the app reaches outside the Retrofit API
 * envelope's usual callers: WeChat's OAuth service (the authorisation code the WeChat app asks for when
 * the user signs in, issued with weChatCode; the code exchange and user info, answered like WeChat's
 * API), the analytics and lock-open-log uploads, the avatar
 * upload, the static and H5 pages, generated PNG images and uploaded files.
 */
package com.dorsario.stubs.backend;

import com.dorsario.stubs.backend.BackendServer.ApiError;
import com.dorsario.stubs.backend.BackendServer.Raw;
import com.dorsario.stubs.backend.BackendState.Account;
import com.dorsario.stubs.backend.BackendState.WeChatUser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static com.dorsario.stubs.backend.Routes.intOf;
import static com.dorsario.stubs.backend.Routes.session;

final class ExternalRoutes {

    private static final Gson GSON = new Gson();

    /** Page titles and texts of the static host, by lower-case path. */
    static final Map<String, String[]> PAGES = new LinkedHashMap<>();

    static {
        PAGES.put("projects/xieyi/xieyi.html", new String[]{"User agreement",
                "By registering you agree to use the door app only for doors you are allowed to open."});
        PAGES.put("projects/xieyi/yinsizhengce.html", new String[]{"Privacy policy",
                "The app keeps your phone number, your keys and their open logs to run the service."});
        PAGES.put("projects/20160804yindao/apply.html", new String[]{"Applying for a key",
                "Pick your village, building and house, then wait for the property office to approve."});
        PAGES.put("projects/20160804yindao/bluetooth.html", new String[]{"Adding a lock by Bluetooth",
                "Stand next to the lock, turn Bluetooth on and search for nearby locks."});
        PAGES.put("projects/20160804yindao/sweepcode.html", new String[]{"Adding a key by QR code",
                "Scan the QR code the key's owner shows you."});
        PAGES.put("projects/help/indexnew.html", new String[]{"Help", "Questions about keys, sharing and doors."});
        PAGES.put("guidepage/help.html", new String[]{"Getting started", "Log in, add your key and open the door."});
        PAGES.put("h5/", new String[]{"Home services", "Home services near you."});
        PAGES.put("h5test/", new String[]{"Home services", "Home services near you."});
    }

    private ExternalRoutes() {
    }

    static Raw json(Object o) {
        return Raw.text(200, "application/json", GSON.toJson(o));
    }

    static Raw weChatError(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errcode", code);
        m.put("errmsg", message);
        return json(m);
    }

    static void register(BackendServer server, BackendState s) {
        // Asked by the WeChat app (SDK stand-in) for the WeChat user it is signed in with.
        server.on("/connect/oauth2/authorize", r -> {
            // WeChat's own authorize endpoint shows a page to the user and then redirects to
            // redirect_uri with code and state. This stub ignores redirect_uri and answers with
            // JSON instead. It picks the WeChat user from the openid parameter it is sent.
            if (!s.weChatAppId.equals(r.get("appid"))) {
                return weChatError(40013, "invalid appid");
            }
            String scope = r.get("scope");
            if (scope != null && !scope.isEmpty() && !scope.equals("snsapi_userinfo") && !scope.equals("snsapi_base")) {
                return weChatError(10005, "invalid scope");
            }
            String openId = r.get("openid");
            if (openId == null || !s.weChatUsers.containsKey(openId)) {
                return weChatError(40003, "invalid openid");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", s.weChatCode(openId));
            m.put("state", r.get("state"));
            return json(m);
        });
        server.on("/sns/oauth2/access_token", r -> {
            if (!s.weChatAppId.equals(r.get("appid"))) {
                return weChatError(40013, "invalid appid");
            }
            if (!s.weChatAppSecret.equals(r.get("secret"))) {
                return weChatError(40125, "invalid appsecret");
            }
            if (!"authorization_code".equals(r.get("grant_type"))) {
                return weChatError(40002, "invalid grant_type");
            }
            String openId = r.get("code") == null ? null : s.weChatCodes.remove(r.get("code"));
            if (openId == null) {
                return weChatError(40029, "invalid code");
            }
            WeChatUser u = s.weChatUsers.get(openId);
            String token = s.randomHex(40).toLowerCase();
            s.weChatTokens.put(token, openId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("access_token", token);
            m.put("expires_in", 7200);
            m.put("refresh_token", s.randomHex(40).toLowerCase());
            m.put("openid", openId);
            m.put("scope", "snsapi_userinfo");
            m.put("unionid", u.unionId);
            return json(m);
        });
        server.on("/sns/userinfo", r -> {
            String openId = r.get("access_token") == null ? null : s.weChatTokens.get(r.get("access_token"));
            if (openId == null) {
                return weChatError(40001, "invalid credential, access_token is invalid or not latest");
            }
            if (!openId.equals(r.get("openid"))) {
                return weChatError(40003, "invalid openid");
            }
            WeChatUser u = s.weChatUsers.get(openId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("openid", u.openId);
            m.put("nickname", u.nickname);
            m.put("sex", u.sex);
            // The language is fixed to zh_CN here, whatever the request asks for. WeChat's
            // userinfo endpoint answers in the language named by its lang parameter.
            m.put("language", "zh_CN");
            m.put("city", u.city);
            m.put("province", u.province);
            m.put("country", u.country);
            m.put("headimgurl", u.headImgUrl.isEmpty() ? server.baseUrl() + "/img/wx/" + u.openId + ".png" : u.headImgUrl);
            m.put("privilege", new String[0]);
            m.put("unionid", u.unionId);
            return json(m);
        });
        server.on("/V3/User/Upload", r -> {
            String events = r.require("Events");
            JsonElement parsed;
            try {
                parsed = new JsonParser().parse(events);
            } catch (RuntimeException e) {
                throw new ApiError(-2, "Events must be a JSON array");
            }
            if (!parsed.isJsonArray()) {
                throw new ApiError(-2, "Events must be a JSON array");
            }
            Account a = s.byToken(r.token);
            for (JsonElement e : parsed.getAsJsonArray()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("account", a == null ? null : a.id);
                m.put("event", e);
                s.analytics.add(m);
            }
            return parsed.getAsJsonArray().size();
        });
        server.on("/LockOpenLog/Upload", r -> {
            String items = r.require("Items");
            int count = countItems(items);
            if (count < 0) {
                throw new ApiError(-2, "Items must be a list");
            }
            s.openLogs.add(new LinkedHashMap<>(r.form));
            Account a = r.get("MobileNo") == null ? null : s.account(r.get("CountryCode"), r.get("MobileNo"));
            if (a == null && r.get("MobileNo") != null) {
                a = s.accountByPhone(r.get("MobileNo"));
            }
            if (a != null) {
                a.score += count;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Score", String.valueOf(count));
            return m;
        });
        server.on("/UserInfo/UpdatePhotoUrl", r -> {
            Account a = session(s, r);
            byte[] image = r.rawBody;
            if (!r.files.isEmpty()) {
                image = r.files.values().iterator().next();
            }
            String ext = imageType(image);
            if (ext == null) {
                throw new ApiError(-2, "the upload is not a PNG, JPEG or GIF image");
            }
            String path = "/files/avatar/" + a.id + "-" + s.newId() + "." + ext;
            s.files.put(path.substring(1).toLowerCase(), image);
            a.photoUrl = server.baseUrl() + path;
            return a.photoUrl;
        });
        server.onPrefix("/files/", r -> {
            byte[] b = s.files.get(r.path);
            if (b == null) {
                return Raw.text(404, "text/plain", "not found");
            }
            String ext = imageType(b);
            return new Raw(200, "image/" + (ext == null ? "png" : ext.equals("jpg") ? "jpeg" : ext), b);
        });
        server.onPrefix("/img/", r -> new Raw(200, "image/png",
                png(intOf(r.get("w"), 64), intOf(r.get("h"), 64), r.path.hashCode())));
        BackendServer.Handler page = r -> {
            String[] p = PAGES.get(r.path);
            if (p == null && (r.path.startsWith("h5/") || r.path.startsWith("h5test/"))) {
                p = PAGES.get(r.path.substring(0, r.path.indexOf('/') + 1));
            }
            if (p == null) {
                return Raw.text(404, "text/html", "<html><body><h1>Not found</h1><p>/" + r.path + "</p></body></html>");
            }
            return Raw.text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p[0]
                    + "</title></head><body><h1>" + p[0] + "</h1><p>" + p[1] + "</p></body></html>");
        };
        server.onPrefix("/projects/", page);
        server.onPrefix("/guidePage/", page);
        server.onPrefix("/h5/", page);
        server.onPrefix("/h5test/", page);
    }

    /**
     * The number of entries in Items: a JSON array, or a Java list's toString ("[a, b]") of log
     * records; -1 when it is neither.
     */
    static int countItems(String items) {
        try {
            JsonElement e = new JsonParser().parse(items);
            if (e.isJsonArray()) {
                return e.getAsJsonArray().size();
            }
        } catch (RuntimeException e) {
            // not JSON: counted below
        }
        String t = items.trim();
        if (!t.startsWith("[") || !t.endsWith("]")) {
            return -1;
        }
        String inner = t.substring(1, t.length() - 1).trim();
        if (inner.isEmpty()) {
            return 0;
        }
        int depth = 0;
        int count = 1;
        for (char c : inner.toCharArray()) {
            if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            } else if (c == ',' && depth == 0) {
                count++;
            }
        }
        return count;
    }

    /** "png", "jpg", "gif" from the first bytes, or null. */
    static String imageType(byte[] b) {
        if (b == null || b.length < 4) {
            return null;
        }
        if ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "png";
        }
        if ((b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "jpg";
        }
        if (b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "gif";
        }
        return null;
    }

    /** A w x h PNG: a diagonal gradient in a colour picked by seed. */
    static byte[] png(int w, int h, int seed) {
        w = Math.max(1, Math.min(w, 2048));
        h = Math.max(1, Math.min(h, 2048));
        int r0 = (seed >> 16) & 0xff;
        int g0 = (seed >> 8) & 0xff;
        int b0 = seed & 0xff;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int t = (x + y) * 255 / Math.max(1, w + h - 2);
                raw.write((r0 + t) / 2);
                raw.write((g0 + 255 - t) / 2);
                raw.write((b0 + t / 2) / 2);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.write(new byte[]{'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 7);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
