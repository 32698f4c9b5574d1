/*
 * Part of the backend stand-in (see BackendServer): smart doors and gateways (bind with the
 * device's PIN, list, info, rename, settings, password change with the old password or an SMS code,
 * authorised users, once passwords, remote open, logs, firmware upgrade), wristband data and the
 * open API's device lookup.
 */
package com.dorsario.stubs.backend;

import com.dorsario.stubs.backend.BackendServer.ApiError;
import com.dorsario.stubs.backend.BackendServer.Request;
import com.dorsario.stubs.backend.BackendState.Account;
import com.dorsario.stubs.backend.BackendState.DeviceAuth;
import com.dorsario.stubs.backend.BackendState.SmartDevice;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dorsario.stubs.backend.Routes.collection;
import static com.dorsario.stubs.backend.Routes.intOf;
import static com.dorsario.stubs.backend.Routes.longOf;
import static com.dorsario.stubs.backend.Routes.session;

final class DeviceRoutes {

    /** Open types of SmartDoorDeviceLog. */
    static final int OPEN_APP_REMOTE = 2;

    private DeviceRoutes() {
    }

    /** The caller's device with this MAC (or device number). */
    static SmartDevice own(BackendState s, Account a, Request r) {
        SmartDevice d = s.devices.get(r.require("Mac").toUpperCase());
        if (d == null || !a.id.equals(d.ownerId)) {
            throw new ApiError(-2, "no such device");
        }
        return d;
    }

    static void log(SmartDevice d, Account a, int openType, int result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("OpenType", openType);
        m.put("DeviceId", d.id);
        m.put("Mac", d.mac);
        m.put("Type", d.type);
        m.put("Name", a == null ? "" : a.name);
        m.put("Location", d.name);
        m.put("Mobile", a == null ? "" : a.phone);
        m.put("Time", BackendState.now());
        m.put("Result", result);
        d.logs.add(0, m);
    }

    static Map<String, Object> smartDevice(BackendState s, SmartDevice d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", d.id);
        m.put("Mac", d.mac);
        m.put("Name", d.name);
        List<Map<String, Object>> subs = new ArrayList<>();
        for (SmartDevice x : s.devices.values()) {
            if (d.mac.equalsIgnoreCase(x.parentMac)) {
                subs.add(smartDevice(s, x));
            }
        }
        m.put("SubDeviceList", subs);
        return m;
    }

    static Map<String, Object> doorUser(SmartDevice d, DeviceAuth au) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("DeviceId", d.id);
        info.put("Mac", d.mac);
        info.put("Secret", d.secret);
        info.put("Cipher", d.cipher);
        info.put("Location", d.name);
        info.put("FunctionBits", "0");
        info.put("Type", d.type);
        info.put("Name", d.name);
        info.put("BlueSignl", "");
        Map<String, Object> time = new LinkedHashMap<>();
        time.put("StartTime", au.startTime);
        time.put("EndTime", au.endTime);
        List<Map<String, Object>> times = new ArrayList<>();
        times.add(time);
        Map<String, Object> auth = new LinkedHashMap<>();
        auth.put("AuthId", au.authId);
        auth.put("Time", times);
        auth.put("Times", au.times);
        auth.put("UseTimes", au.useTimes);
        auth.put("TimeLimit", au.endTime > 0 ? 1 : 0);
        auth.put("NumberLimit", au.times > 0 ? 1 : 0);
        auth.put("IsSecond", au.isSecond);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("Mobile", au.mobile);
        user.put("Name", au.name);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("DeviceInfo", info);
        m.put("AuthInfo", auth);
        m.put("UserInfo", user);
        return m;
    }

    static DeviceAuth auth(BackendState s, SmartDevice d, Request r) {
        long start = longOf(r.get("StartTime"), 0);
        long end = longOf(r.get("EndTime"), 0);
        if (end > 0 && end <= start) {
            throw new ApiError(-2, "the end time must be after the start time");
        }
        DeviceAuth au = new DeviceAuth();
        au.authId = s.newId();
        au.mobile = r.require("Mobile");
        au.startTime = start;
        au.endTime = end;
        au.times = intOf(r.get("Times"), 0);
        return au;
    }

    static void register(BackendServer server, BackendState s) {
        server.on("V3/Auth/DeviceList", r -> {
            Account a = session(s, r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (SmartDevice d : s.devices.values()) {
                if (a.id.equals(d.ownerId) && d.parentMac == null) {
                    list.add(smartDevice(s, d));
                }
            }
            return list;
        });
        server.on("V3/Auth/DeviceAdd", r -> {
            Account a = session(s, r);
            SmartDevice d = s.devices.get(r.require("Mac").toUpperCase());
            if (d == null) {
                throw new ApiError(-2, "no device has this number");
            }
            if (d.ownerId != null) {
                throw new ApiError(-2, d.ownerId.equals(a.id) ? "you have already added this device" : "this device belongs to someone else");
            }
            if (d.password == null || !d.password.equals(r.require("Password"))) {
                throw new ApiError(-2, "wrong device password");
            }
            d.ownerId = a.id;
            if (r.get("Type") != null && !r.get("Type").isEmpty()) {
                d.type = r.get("Type");
            }
            if (r.get("Original") != null && !r.get("Original").isEmpty()) {
                d.password = r.get("Original");
            }
            Map<String, String> m = new LinkedHashMap<>();
            m.put("DeviceId", d.id);
            m.put("Mac", d.mac);
            m.put("Name", d.name);
            return m;
        });
        server.on("V3/Auth/DeviceInfo", r -> {
            SmartDevice d = own(s, session(s, r), r);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("DeviceId", d.id);
            m.put("Mac", d.mac);
            m.put("Type", d.type);
            m.put("Name", d.name);
            m.put("model", d.model);
            m.put("hardwareVersion", d.hardwareVersion);
            m.put("firmwareVersion", d.firmwareVersion);
            return m;
        });
        server.on("V3/Auth/DeviceDelete", r -> {
            SmartDevice d = own(s, session(s, r), r);
            d.ownerId = null;
            d.auths.clear();
            return null;
        });
        server.on("V3/Auth/DeviceNameEdit", r -> {
            SmartDevice d = own(s, session(s, r), r);
            d.name = r.require("DeviceName");
            return null;
        });
        server.on("V3/Auth/UserInfo", r -> {
            Account a = session(s, r);
            SmartDevice d = own(s, a, r);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("mobile", a.phone);
            m.put("Name", a.nickname == null || a.nickname.isEmpty() ? a.name : a.nickname);
            m.put("PhotoUrl", a.photoUrl);
            m.put("Users", d.auths.size());
            return m;
        });
        server.on("V3/Auth/Upgrade", r -> {
            SmartDevice d = own(s, session(s, r), r);
            if (d.firmwareVersion.equals(d.latestFirmware)) {
                throw new ApiError(-2, "the firmware is up to date");
            }
            d.firmwareVersion = d.latestFirmware;
            return d.firmwareVersion;
        });
        server.on("V3/Auth/DeviceSetting", r -> new LinkedHashMap<>(own(s, session(s, r), r).settings));
        server.on("V3/Auth/DeviceSettingEdit", r -> {
            SmartDevice d = own(s, session(s, r), r);
            String value = r.require("Value");
            if (!"0".equals(value) && !"1".equals(value)) {
                throw new ApiError(-2, "Value must be 0 or 1");
            }
            d.settings.put(r.require("Key"), value);
            return null;
        });
        server.on("V3/Auth/GetLogSwitch", r -> new LinkedHashMap<>(own(s, session(s, r), r).logSwitch));
        server.on("V3/Auth/SetLogSwitch", r -> {
            SmartDevice d = own(s, session(s, r), r);
            for (String k : new String[]{"LogSwitch", "Doorbell", "Warning"}) {
                if (r.get(k) != null) {
                    d.logSwitch.put(k, r.get(k));
                }
            }
            return null;
        });
        server.on("V3/Auth/DevicePasswordEdit", r -> {
            Account a = session(s, r);
            SmartDevice d = own(s, a, r);
            String old = r.get("OldPassword");
            if (d.password == null || !d.password.equals(old)) {
                String code = r.get("Code");
                if (code == null || code.isEmpty()) {
                    throw new ApiError(-2, "wrong device password");
                }
                s.useCode(a.countryCode, a.phone, "login", code);
            }
            String pw = r.require("NewPassword");
            if (pw.length() < 6) {
                throw new ApiError(-2, "the password must have at least 6 characters");
            }
            d.password = pw;
            return 1;
        });
        server.on("V3/Auth/CheckPassword", r -> {
            SmartDevice d = own(s, session(s, r), r);
            if (d.password == null || !d.password.equals(r.require("Password"))) {
                throw new ApiError(-2, "wrong device password");
            }
            return "ok";
        });
        server.on("V3/Auth/DeviceOpen", r -> {
            Account a = session(s, r);
            SmartDevice d = s.devices.get(r.require("Mac").toUpperCase());
            boolean allowed = d != null && a.id.equals(d.ownerId);
            long now = BackendState.now();
            for (DeviceAuth au : d == null ? new ArrayList<DeviceAuth>() : d.auths) {
                if (au.mobile.equals(a.phone) && (au.startTime <= now) && (au.endTime <= 0 || au.endTime >= now)
                        && (au.times <= 0 || au.useTimes < au.times)) {
                    au.useTimes++;
                    allowed = true;
                }
            }
            if (d == null) {
                throw new ApiError(-2, "no such device");
            }
            log(d, a, OPEN_APP_REMOTE, allowed ? 1 : 0);
            if (!allowed) {
                throw new ApiError(-3, "you may not open this door");
            }
            return 1;
        });
        server.on("V3/Auth/DeviceAuth", r -> {
            SmartDevice d = own(s, session(s, r), r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (DeviceAuth au : d.auths) {
                list.add(doorUser(d, au));
            }
            return list;
        });
        server.on("V3/Auth/DeviceAuthAdd", r -> {
            SmartDevice d = own(s, session(s, r), r);
            DeviceAuth au = auth(s, d, r);
            au.name = r.get("Name") == null ? "" : r.get("Name");
            au.isSecond = intOf(r.get("IsSecond"), 0);
            d.auths.add(au);
            return au.authId;
        });
        server.on("V3/Auth/SetUserAuth", r -> {
            SmartDevice d = own(s, session(s, r), r);
            String id = r.get("AuthId");
            DeviceAuth au = null;
            for (DeviceAuth x : d.auths) {
                if (x.authId.equals(id)) {
                    au = x;
                }
            }
            DeviceAuth set = auth(s, d, r);
            if (au == null) {
                au = set;
                d.auths.add(au);
            } else {
                au.mobile = set.mobile;
                au.startTime = set.startTime;
                au.endTime = set.endTime;
                au.times = set.times;
            }
            au.name = r.get("UserName") == null ? au.name : r.get("UserName");
            return au.authId;
        });
        server.on("V3/Auth/CancelUserAuth", r -> {
            SmartDevice d = own(s, session(s, r), r);
            String id = r.get("AuthId");
            String mobile = r.get("Mobile");
            boolean removed = d.auths.removeIf(au -> au.authId.equals(id) || (id == null || id.isEmpty()) && au.mobile.equals(mobile));
            if (!removed) {
                throw new ApiError(-2, "no such user");
            }
            return "ok";
        });
        server.on("V3/Auth/OncePassword", r -> {
            SmartDevice d = own(s, session(s, r), r);
            long start = longOf(r.get("StartTime"), BackendState.now());
            long end = longOf(r.require("ExpiredTime"), 0);
            if (end <= start) {
                throw new ApiError(-2, "the end time must be after the start time");
            }
            String pw = r.require("Password");
            if (!pw.matches("\\d{6,}")) {
                throw new ApiError(-2, "the password must have at least 6 digits");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Password", pw);
            m.put("StartTime", start);
            m.put("EndTime", end);
            m.put("Mobile", r.get("Mobile"));
            m.put("UserName", r.get("UserName"));
            m.put("UseTimes", intOf(r.get("UseTimes"), 1));
            d.oncePasswords.add(m);
            return m;
        });
        server.on("V3/Auth/DeviceLog", r -> {
            SmartDevice d = own(s, session(s, r), r);
            long from = longOf(r.get("StartTime"), 0);
            long to = longOf(r.get("EndTime"), 0);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> m : d.logs) {
                long t = (Long) m.get("Time");
                if ((from <= 0 || t >= from) && (to <= 0 || t <= to)) {
                    list.add(m);
                }
            }
            return collection(list, intOf(r.get("Page"), 1), intOf(r.get("PageSize"), 20));
        });
        server.on("V3/Wristband/UploadData", r -> {
            Account a = session(s, r);
            int type = intOf(r.require("Type"), 0);
            if (type < 1 || type > 5) {
                throw new ApiError(-2, "Type must be 1 to 5");
            }
            double num;
            try {
                num = Double.parseDouble(r.require("Num"));
            } catch (NumberFormatException e) {
                throw new ApiError(-2, "Num must be a number");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Timestamp", longOf(r.get("Timestamp"), BackendState.now()));
            m.put("Type", type);
            m.put("Num", num);
            m.put("DeviceId", r.get("DeviceId"));
            a.wristband.add(m);
            return String.valueOf(runMinutes(dayRecords(a, (Long) m.get("Timestamp"))));
        });
        server.on("V3/Wristband/GetData", r -> {
            Account a = session(s, r);
            List<Map<String, Object>> day = dayRecords(a, longOf(r.require("Timestamp"), 0));
            List<Map<String, Object>> steps = new ArrayList<>();
            List<Map<String, Object>> hearts = new ArrayList<>();
            double calory = 0;
            double distance = 0;
            for (Map<String, Object> m : day) {
                int type = (Integer) m.get("Type");
                double num = (Double) m.get("Num");
                long ts = (Long) m.get("Timestamp");
                if (type == 1) {
                    ZonedDateTime t = Instant.ofEpochSecond(ts).atZone(ZoneOffset.ofHours(8));
                    Map<String, Object> st = new LinkedHashMap<>();
                    st.put("Time", t.getHour() + ":" + t.getMinute());
                    st.put("Step", (int) num);
                    steps.add(st);
                } else if (type == 2) {
                    Map<String, Object> h = new LinkedHashMap<>();
                    h.put("Time", ts);
                    h.put("Heart", (int) num);
                    hearts.add(h);
                } else if (type == 4) {
                    calory = Math.max(calory, num);
                } else if (type == 5) {
                    distance = Math.max(distance, num);
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("Step", steps);
            m.put("Heart", hearts);
            m.put("Calory", calory);
            m.put("Distance", distance);
            m.put("Time", runMinutes(day));
            return m;
        });
        server.on("/OpenApi/Device/Info", r -> {
            if (!s.openApiKey.equals(r.get("Token"))) {
                throw new ApiError(-2, "unknown app key");
            }
            return s.openApiDevices.get(KeyRoutes.normMac(r.require("Mac")));
        });
    }

    /** The records of the day (GMT+8, as the app counts days) that holds this time. */
    static List<Map<String, Object>> dayRecords(Account a, long timestamp) {
        long start = Instant.ofEpochSecond(timestamp).atZone(ZoneOffset.ofHours(8)).toLocalDate()
                .atStartOfDay(ZoneOffset.ofHours(8)).toEpochSecond();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : a.wristband) {
            long t = (Long) m.get("Timestamp");
            if (t >= start && t < start + 86400) {
                out.add(m);
            }
        }
        return out;
    }

    /** Minutes spent walking: the 15-minute slots in which the step count rose. */
    static int runMinutes(List<Map<String, Object>> day) {
        java.util.Set<Long> slots = new java.util.HashSet<>();
        double last = 0;
        for (Map<String, Object> m : day) {
            if ((Integer) m.get("Type") == 1) {
                double num = (Double) m.get("Num");
                if (num > last) {
                    slots.add((Long) m.get("Timestamp") / 900);
                }
                last = Math.max(last, num);
            }
        }
        return slots.size() * 15;
    }
}
