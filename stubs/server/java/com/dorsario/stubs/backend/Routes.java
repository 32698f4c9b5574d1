/*
 * The paths the backend stand-in (BackendServer) answers, grouped by what they serve.
 */
package com.dorsario.stubs.backend;

import com.dorsario.stubs.backend.BackendServer.ApiError;
import com.dorsario.stubs.backend.BackendServer.Request;
import com.dorsario.stubs.backend.BackendState.Account;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Routes {

    private Routes() {
    }

    static void register(BackendServer server) {
        BackendState s = server.state;
        accounts(server, s);
        weChatAccounts(server, s);
        profile(server, s);
        common(server, s);
        KeyRoutes.register(server, s);
        HouseRoutes.register(server, s);
        MessageRoutes.register(server, s);
        DeviceRoutes.register(server, s);
        ExternalRoutes.register(server, s);
    }

    static int intOf(String v, int fallback) {
        try {
            return v == null || v.isEmpty() ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static long longOf(String v, long fallback) {
        try {
            return v == null || v.isEmpty() ? fallback : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** One page of a list: PageIndex counts from 1 (0 is taken as 1); a size of 0 or less means all. */
    static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        if (pageSize <= 0) {
            return all;
        }
        int from = Math.max(0, pageIndex - 1) * pageSize;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    /** The app's paged wrapper KeyShareBean {DataList}. */
    static Map<String, Object> dataList(List<?> items) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("DataList", items);
        return m;
    }

    /** The app's CollectionResult / PagedList {Items, Total, PageNo, HasMore, IsLastPage, NextString}. */
    static Map<String, Object> collection(List<?> all, int pageIndex, int pageSize) {
        List<?> items = page(all, pageIndex, pageSize);
        int last = pageSize <= 0 ? 1 : (all.size() + pageSize - 1) / pageSize;
        int pageNo = Math.max(1, pageIndex);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Items", items);
        m.put("Total", all.size());
        m.put("PageNo", pageNo);
        m.put("HasMore", pageNo < last);
        m.put("IsLastPage", pageNo >= last);
        m.put("NextString", pageNo < last ? String.valueOf(pageNo + 1) : "");
        return m;
    }

    static Map<String, Object> loginBean(Account a, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", a.id);
        m.put("Name", a.name);
        m.put("Sex", a.sex);
        m.put("Balance", 0);
        m.put("MobileNo", a.phone);
        m.put("PhotoUrl", a.photoUrl);
        m.put("Nickname", a.nickname);
        m.put("Token", token);
        return m;
    }

    static Account existing(BackendState s, Request r, String phoneField) {
        Account a = s.account(r.get("CountryCode"), r.require(phoneField));
        if (a == null) {
            throw new ApiError(-2, "this phone number is not registered");
        }
        return a;
    }

    static void checkPassword(Account a, String md5) {
        if (a.passwordMd5 == null || !a.passwordMd5.equalsIgnoreCase(md5)) {
            throw new ApiError(-2, "wrong phone number or password");
        }
    }

    static Account session(BackendState s, Request r) {
        String token = r.token != null ? r.token : r.get("Token");
        Account a = s.byToken(token);
        if (a == null) {
            throw new ApiError(-10, "not logged in");
        }
        return a;
    }

    /** Logs in on this device; an account that already has devices knows only those (-5 otherwise). */
    static Map<String, Object> loginOnDevice(BackendState s, Account a, String device, boolean verified) {
        if (!verified && device != null && !a.devices.isEmpty() && !a.devices.contains(device)) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("MobileNo", a.phone);
            throw new ApiError(-5, "new device: verify with an SMS code", data);
        }
        if (device != null && !device.isEmpty()) {
            a.devices.add(device);
        }
        return loginBean(a, s.issueToken(a));
    }

    private static void accounts(BackendServer server, BackendState s) {
        server.on("/V2/User/Login", r -> {
            Account a = existing(s, r, "LoginName");
            if (a.passwordMd5 == null || !a.passwordMd5.equalsIgnoreCase(r.require("Password"))) {
                throw new ApiError(-2, "wrong phone number or password");
            }
            return loginOnDevice(s, a, r.get("RegistrationId"), false);
        });
        server.on("V3/User/GetCode", r -> {
            existing(s, r, "Phone");
            s.sendCode(r.get("CountryCode"), r.get("Phone"), "login");
            return null;
        });
        server.on("V3/User/LoginCode", r -> {
            Account a = existing(s, r, "Phone");
            s.useCode(r.get("CountryCode"), a.phone, "login", r.require("Code"));
            return loginOnDevice(s, a, r.get("RegistrationId"), true);
        });
        server.on("/ValiCode/LoginUserCode", r -> {
            existing(s, r, "MobileNo");
            s.sendCode(r.get("CountryCode"), r.get("MobileNo"), "device");
            return null;
        });
        server.on("/V2/User/ValiLogin", r -> {
            Account a = existing(s, r, "LoginName");
            if (a.passwordMd5 == null || !a.passwordMd5.equalsIgnoreCase(r.require("Password"))) {
                throw new ApiError(-2, "wrong phone number or password");
            }
            s.useCode(r.get("CountryCode"), a.phone, "device", r.require("VailCode"));
            return loginOnDevice(s, a, r.get("RegistrationId"), true);
        });
        server.on("/V3/ValiCode/Get", r -> {
            String phone = r.require("MobileNo");
            String type = r.require("Type");
            boolean registered = s.account(r.get("CountryCode"), phone) != null;
            if ("1".equals(type) && registered) {
                throw new ApiError(-2, "this phone number is already registered");
            }
            if ("2".equals(type) && !registered) {
                throw new ApiError(-2, "this phone number is not registered");
            }
            s.sendCode(r.get("CountryCode"), phone, type);
            return null;
        });
        server.on("/V3/ValiCode/Check", r -> {
            String k = BackendState.key(r.get("CountryCode"), r.require("MobileNo")) + ":" + r.require("Type");
            String expected = s.smsCodes.get(k);
            if (expected == null || !expected.equals(r.get("Code"))) {
                throw new ApiError(-4, "wrong or expired verification code");
            }
            return null;
        });
        server.on("/V2/User/Register", r -> {
            String phone = r.require("LoginName");
            if (s.account(r.get("CountryCode"), phone) != null) {
                throw new ApiError(-2, "this phone number is already registered");
            }
            s.useCode(r.get("CountryCode"), phone, "1", r.require("VailCode"));
            Account a = s.addAccount(r.get("CountryCode"), phone, null);
            a.passwordMd5 = r.require("Password");
            return loginOnDevice(s, a, r.get("RegistrationId"), true);
        });
        server.on("/UserInfo/ForgetPwd", r -> {
            Account a = existing(s, r, "LoginName");
            s.useCode(r.get("CountryCode"), a.phone, "2", r.require("Vailcode"));
            a.passwordMd5 = r.require("Password");
            return null;
        });
        server.on("/V2/User/TokenChecking", r -> {
            Account a = s.byToken(r.require("Token"));
            if (a == null) {
                throw new ApiError(-10, "token is no longer valid");
            }
            if (r.get("RegistrationId") != null && !r.get("RegistrationId").isEmpty()) {
                a.registrationId = r.get("RegistrationId");
            }
            return null;
        });
        server.on("/V2/User/Offline", r -> {
            String token = r.get("Token");
            String owner = token == null ? null : s.tokens.get(token);
            String who = r.get("UserIdentity");
            if (owner != null && (who == null || who.isEmpty() || who.equals(owner))) {
                s.tokens.remove(token);
            }
            return null;
        });
        server.on("/ValiCode/SwitchUserCode", r -> {
            session(s, r);
            String phone = r.require("MobileNo");
            if (s.account(r.get("CountryCode"), phone) != null) {
                throw new ApiError(-2, "this phone number is already registered");
            }
            s.sendCode(r.get("CountryCode"), phone, "switch");
            return null;
        });
        server.on("/ValiCode/ForgetPwdUserCode", r -> {
            existing(s, r, "MobileNo");
            s.sendCode(r.get("CountryCode"), r.get("MobileNo"), "2");
            return null;
        });
        server.on("/UserInfo/Switch", r -> {
            Account a = session(s, r);
            String current = r.get("CurrentMobileNo");
            if (current != null && !current.equals(a.id) && !current.equals(a.phone)) {
                throw new ApiError(-2, "the current account does not match");
            }
            checkPassword(a, r.require("Password"));
            String target = r.require("TargetMobileNo");
            if (s.account(r.get("CountryCode"), target) != null) {
                throw new ApiError(-2, "this phone number is already registered");
            }
            s.useCode(r.get("CountryCode"), target, "switch", r.require("VailCode"));
            s.accounts.remove(BackendState.key(a.countryCode, a.phone));
            String old = a.phone;
            a.phone = target;
            a.countryCode = r.get("CountryCode");
            if (a.name.equals(old)) {
                a.name = target;
            }
            s.accounts.put(BackendState.key(a.countryCode, a.phone), a);
            for (BackendState.Grant g : s.grants.values()) {
                if (a.id.equals(g.toId)) {
                    g.toPhone = target;
                }
                if (a.id.equals(g.fromId)) {
                    g.fromPhone = target;
                }
            }
            return null;
        });
        server.on("/V2/User/PasswordChecking", r -> {
            checkPassword(session(s, r), r.require("Password"));
            return null;
        });
    }

    /** WeChat sign-in: the app gets an access token from WeChat (ExternalRoutes), then these. */
    static BackendState.WeChatUser weChatUser(BackendState s, Request r) {
        String openId = r.require("OpenID");
        String owner = s.weChatTokens.get(r.require("AccessToken"));
        if (owner == null || !owner.equals(openId)) {
            throw new ApiError(-2, "WeChat authorisation is not valid");
        }
        return s.weChatUsers.get(openId);
    }

    static Account bound(BackendState s, BackendState.WeChatUser u) {
        Account a = u.accountId == null ? null : s.accountById(u.accountId);
        if (a == null) {
            throw new ApiError(-1, "this WeChat account is not bound to a phone number");
        }
        return a;
    }

    static void bind(Account a, BackendState.WeChatUser u) {
        u.accountId = a.id;
        a.openId = u.openId;
    }

    private static void weChatAccounts(BackendServer server, BackendState s) {
        server.on("/V2/User/OuterAccountLogin", r -> {
            Account a = bound(s, weChatUser(s, r));
            return loginOnDevice(s, a, r.get("RegistrationId"), false);
        });
        server.on("/V2/User/ValiOuterAccountLogin", r -> {
            Account a = bound(s, weChatUser(s, r));
            s.useCode(a.countryCode, a.phone, "device", r.require("VailCode"));
            return loginOnDevice(s, a, r.get("RegistrationId"), true);
        });
        server.on("/V3/User/PrepareForBind", r -> {
            Account a = s.account(r.get("CountryCode"), r.require("MobileNo"));
            if (a == null) {
                // A new number: the registration code goes out now (RegisterBind takes it).
                s.sendCode(r.get("CountryCode"), r.get("MobileNo"), "1");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Registered", a != null ? "true" : "false");
            return m;
        });
        server.on("/V2/User/LoginBind", r -> {
            BackendState.WeChatUser u = weChatUser(s, r);
            Account a = existing(s, r, "LoginName");
            checkPassword(a, r.require("Password"));
            if (a.openId != null && !a.openId.equals(u.openId)) {
                throw new ApiError(-2, "this phone number is bound to another WeChat account");
            }
            bind(a, u);
            return loginOnDevice(s, a, r.get("RegistrationId"), false);
        });
        server.on("/V2/User/RegisterBind", r -> {
            BackendState.WeChatUser u = weChatUser(s, r);
            String phone = r.require("LoginName");
            if (s.account(r.get("CountryCode"), phone) != null) {
                throw new ApiError(-2, "this phone number is already registered");
            }
            s.useCode(r.get("CountryCode"), phone, "1", r.require("Vailcode"));
            Account a = s.addAccount(r.get("CountryCode"), phone, null);
            a.passwordMd5 = r.require("Password");
            a.nickname = r.get("NickName") == null ? u.nickname : r.get("NickName");
            a.photoUrl = r.get("PhotoUrl") == null ? u.headImgUrl : r.get("PhotoUrl");
            a.sex = intOf(r.get("Sex"), u.sex);
            bind(a, u);
            return loginOnDevice(s, a, r.get("RegistrationId"), true);
        });
    }

    static Map<String, Object> baseInfo(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Name", a.name);
        m.put("NickName", a.nickname);
        m.put("Sex", a.sex);
        m.put("BirthDate", a.birthDate);
        int age = 0;
        String constellation = "";
        if (a.birthDate != null && a.birthDate.matches("\\d{4}-\\d{1,2}-\\d{1,2}.*")) {
            String[] ymd = a.birthDate.split("-");
            java.time.LocalDate born = java.time.LocalDate.of(intOf(ymd[0], 2000), intOf(ymd[1], 1), intOf(ymd[2].replaceAll("\\D.*", ""), 1));
            age = java.time.Period.between(born, java.time.LocalDate.now()).getYears();
            constellation = constellation(born.getMonthValue(), born.getDayOfMonth());
        }
        m.put("Age", age);
        m.put("Constellation", constellation);
        m.put("Score", a.labels.size() * 10 + (a.birthDate.isEmpty() ? 0 : 10));
        m.put("Blood", "");
        m.put("Job", "");
        return m;
    }

    static String constellation(int month, int day) {
        String[] names = {"Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo",
                "Libra", "Scorpio", "Sagittarius", "Capricorn"};
        int[] starts = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        return day < starts[month - 1] ? names[month - 1] : names[month];
    }

    static Map<String, Object> userInfo(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("BaseInfo", baseInfo(a));
        List<String> names = new ArrayList<>();
        for (String id : a.labels) {
            String name = LABELS.get(id);
            names.add(name == null ? id : name);
        }
        m.put("Labels", names);
        m.put("Score", baseInfo(a).get("Score"));
        m.put("Signature", "");
        m.put("PhotoUrl", a.photoUrl);
        return m;
    }

    /** The label catalogue the guide offers (id -> name). */
    static final Map<String, String> LABELS = new LinkedHashMap<>();

    static {
        String[] names = {"Music", "Travel", "Sports", "Reading", "Cooking", "Movies", "Pets", "Games", "Photography"};
        for (int i = 0; i < names.length; i++) {
            LABELS.put(String.valueOf(i + 1), names[i]);
        }
    }

    private static void profile(BackendServer server, BackendState s) {
        server.on("/UserInfo/SetBaseInfo", r -> {
            Account a = session(s, r);
            if (r.get("BirthDate") != null) {
                a.birthDate = r.get("BirthDate");
            }
            a.sex = intOf(r.get("Gender"), a.sex);
            if (r.get("NickName") != null && !r.get("NickName").isEmpty()) {
                a.nickname = r.get("NickName");
            }
            return baseInfo(a);
        });
        server.on("/UserInfo/SetLabel", r -> {
            Account a = session(s, r);
            a.labels.clear();
            String list = r.get("LabelIdList");
            for (String id : (list == null ? "" : list.replaceAll("[\\[\\]\"\\s]", "")).split(",")) {
                if (id.isEmpty()) {
                    continue;
                }
                if (!LABELS.containsKey(id)) {
                    throw new ApiError(-2, "no such label: " + id);
                }
                a.labels.add(id);
            }
            return userInfo(a);
        });
        server.on("V3/ZhiMaWu/GetDefaultLabel", r -> {
            Account a = session(s, r);
            List<Map<String, Object>> list = new ArrayList<>();
            int i = 0;
            for (Map.Entry<String, String> e : LABELS.entrySet()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("Id", e.getKey());
                m.put("LabelName", e.getValue());
                // The bubble's diameter as a share of the design size (the app scales it to the screen).
                m.put("Size", 0.6 + (e.getValue().length() % 4) * 0.1);
                m.put("IsCenter", i++ == LABELS.size() / 2 ? 1 : 0);
                m.put("Selected", a.labels.contains(e.getKey()));
                list.add(m);
            }
            return list;
        });
        server.on("V3/User/GetDefaultName", r -> {
            Account a = session(s, r);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Id", a.id);
            m.put("Name", a.nickname == null || a.nickname.isEmpty()
                    ? "User" + a.phone.substring(Math.max(0, a.phone.length() - 4)) : a.nickname);
            m.put("BirthDate", a.birthDate.isEmpty() ? "1990-01-01" : a.birthDate);
            return m;
        });
        server.on("/V3/UserSetting/Update", r -> {
            Account a = session(s, r);
            a.noDisturb = intOf(r.require("NoDisturb"), a.noDisturb);
            return null;
        });
        server.on("/Feedback/CompleteFeedback", r -> {
            Account a = session(s, r);
            a.feedback.add(r.get("ContactInfo") + ": " + r.require("Content"));
            return null;
        });
    }

    private static void common(BackendServer server, BackendState s) {
        server.on("V3/CommonData/GetCountryCode", r -> {
            List<Map<String, String>> list = new ArrayList<>();
            String[][] codes = {{"China", "86"}, {"Hong Kong", "852"}, {"Macau", "853"}, {"Taiwan", "886"},
                    {"United States", "1"}, {"United Kingdom", "44"}, {"Japan", "81"}, {"Singapore", "65"}};
            for (String[] c : codes) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("Name", c[0]);
                m.put("CountryCode", c[1]);
                list.add(m);
            }
            return list;
        });
        server.on("V3/AppVer/CheckVer", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            BackendState.Release rel = s.release;
            m.put("I", rel != null);
            if (rel != null) {
                m.put("Cv", rel.version);
                m.put("Uc", rel.updateCode);
                m.put("Da", rel.downloadAddress);
                m.put("Description", rel.description);
            }
            return m;
        });
    }
}
