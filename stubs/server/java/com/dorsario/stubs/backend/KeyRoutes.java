/*
 * Part of the backend stand-in (see BackendServer): personal keys and their shares (time-limited,
 * permanent), revoking, receiving logs, key verification (-3 taken back / not yet valid, -8 expired),
 * remote opening, QR share tokens, share histories, key backups and the RSSI table.
 */
package com.dorsario.stubs.backend;

import com.dorsario.stubs.backend.BackendServer.ApiError;
import com.dorsario.stubs.backend.BackendServer.Request;
import com.dorsario.stubs.backend.BackendState.Account;
import com.dorsario.stubs.backend.BackendState.FamilyInvite;
import com.dorsario.stubs.backend.BackendState.Grant;
import com.dorsario.stubs.backend.BackendState.HouseLock;
import com.dorsario.stubs.backend.BackendState.Residence;
import com.dorsario.stubs.backend.BackendState.ShareToken;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dorsario.stubs.backend.Routes.dataList;
import static com.dorsario.stubs.backend.Routes.intOf;
import static com.dorsario.stubs.backend.Routes.longOf;
import static com.dorsario.stubs.backend.Routes.page;
import static com.dorsario.stubs.backend.Routes.session;

final class KeyRoutes {

    private KeyRoutes() {
    }

    /** A grant as the app's LockAuth. */
    static Map<String, Object> lockAuth(Grant g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", g.id);
        m.put("Cipher", g.cipher);
        m.put("UserFromMobile", g.fromPhone);
        m.put("UserNameFrom", g.fromName);
        m.put("CountryCode", g.countryCode);
        m.put("UserTo", g.toPhone);
        m.put("UserNameTo", g.toName);
        m.put("Alias", g.alias);
        m.put("Type", g.type);
        m.put("AuthType", g.authType);
        m.put("State", g.shownState());
        m.put("StartTime", g.startTime);
        m.put("EndTime", g.endTime);
        m.put("IsShareable", g.shareable);
        m.put("LockCode", g.lockCode);
        m.put("CreateTime", g.createTime);
        m.put("Sort", 0);
        m.put("IsShow", g.isShow);
        m.put("IsNeedCheckIn", false);
        m.put("GroupId", 0);
        m.put("GroupName", "");
        m.put("FeatureBits", g.featureBits);
        m.put("FunctionBits", g.functionBits);
        m.put("IsLimitOpen", g.isLimitOpen);
        return m;
    }

    /** A house lock as the LockAuth a resident sees. */
    static Map<String, Object> houseLockAuth(HouseLock l, Account a, Residence r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", l.id);
        m.put("Cipher", l.cipher);
        m.put("UserFromMobile", "");
        m.put("UserNameFrom", "");
        m.put("CountryCode", a.countryCode);
        m.put("UserTo", a.phone);
        m.put("UserNameTo", a.name);
        m.put("Alias", l.alias);
        m.put("Type", l.type);
        m.put("AuthType", l.authType);
        m.put("State", r.active() ? 0 : 3);
        m.put("StartTime", r.checkInTime);
        m.put("EndTime", r.checkOutTime);
        m.put("IsShareable", r.admin);
        m.put("LockCode", l.id);
        m.put("CreateTime", r.checkInTime);
        m.put("Sort", 0);
        m.put("IsShow", r.hiddenLocks.contains(l.id) ? 0 : 1);
        m.put("IsNeedCheckIn", false);
        m.put("GroupId", 0);
        m.put("GroupName", "");
        m.put("FeatureBits", 0);
        m.put("FunctionBits", 0);
        m.put("IsLimitOpen", l.isLimitOpen);
        return m;
    }

    static boolean heldBy(Grant g, Account a) {
        return a.id.equals(g.toId) || (g.toId == null && a.phone.equals(g.toPhone));
    }

    /** The grant with this id that the caller holds. */
    static Grant held(BackendState s, Account a, String id) {
        Grant g = s.grants.get(id);
        if (g == null || !heldBy(g, a)) {
            throw new ApiError(-2, "no such key");
        }
        if (g.toId == null) {
            g.toId = a.id;
        }
        return g;
    }

    /**
     * The key a share is made from: a key the caller holds on the server, or else a key the caller
     * paired locally over Bluetooth, which the server learns of from this first share (kind "local";
     * it is never listed back to the caller, whose phone already has it).
     */
    static Grant source(BackendState s, Account a, String lockCode, Request r) {
        Grant g = s.grants.get(lockCode);
        if (g != null && heldBy(g, a)) {
            if (g.toId == null) {
                g.toId = a.id;
            }
            return g;
        }
        if (g != null) {
            throw new ApiError(-2, "no such key");
        }
        for (Grant x : s.grants.values()) {
            if ("local".equals(x.kind) && lockCode.equals(x.lockCode) && a.id.equals(x.toId)) {
                return x;
            }
        }
        Grant local = new Grant();
        local.id = s.newId();
        local.kind = "local";
        local.lockCode = lockCode;
        local.mac = r.get("Mac") == null ? "" : r.get("Mac");
        local.alias = r.get("alias") == null ? "" : r.get("alias");
        local.type = intOf(r.get("type") != null ? r.get("type") : r.get("locktype"), 0);
        local.authType = 3;
        local.fromId = a.id;
        local.fromPhone = a.phone;
        local.fromName = a.name;
        local.toId = a.id;
        local.toPhone = a.phone;
        local.toName = a.name;
        local.countryCode = a.countryCode;
        s.grants.put(local.id, local);
        return local;
    }

    /** The share with this id that the caller made. */
    static Grant given(BackendState s, Account a, String id) {
        Grant g = s.grants.get(id);
        if (g == null || !a.id.equals(g.fromId) || "owner".equals(g.kind) || "local".equals(g.kind)) {
            throw new ApiError(-2, "no such share");
        }
        return g;
    }

    /** Whether a key still works: itself and every key it was shared from. */
    static boolean chainUsable(BackendState s, Grant g) {
        for (Grant k = g; k != null; k = k.sourceId == null ? null : s.grants.get(k.sourceId)) {
            if (!k.usable()) {
                return false;
            }
        }
        return true;
    }

    /** Receivers from the app's usertos: a JSON object {phone or "+cc phone": name} or a list of phones. */
    static Map<String, String> receivers(String usertos) {
        Map<String, String> out = new LinkedHashMap<>();
        JsonElement e;
        try {
            e = new JsonParser().parse(usertos);
        } catch (RuntimeException ex) {
            e = null;
        }
        if (e != null && e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                out.put(en.getKey(), en.getValue().isJsonNull() ? "" : en.getValue().getAsString());
            }
        } else if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.put(x.getAsString(), "");
            }
        } else {
            for (String p : usertos.split(",")) {
                if (!p.trim().isEmpty()) {
                    out.put(p.trim(), "");
                }
            }
        }
        return out;
    }

    /** "+86 13800000000", "86 13800000000" or "13800000000" -> {country code or null, phone}. */
    static String[] splitPhone(String raw) {
        String p = raw.trim().replace("+", "");
        int sp = p.indexOf(' ');
        return sp < 0 ? new String[]{null, p} : new String[]{p.substring(0, sp), p.substring(sp + 1).replace(" ", "")};
    }

    /** Makes one share of source per receiver. */
    static List<Grant> share(BackendState s, Account from, Grant source, Request r, String kind, long start, long end) {
        if (!chainUsable(s, source) || source.expired()) {
            throw new ApiError(-3, "this key can no longer be shared");
        }
        if (!source.shareable) {
            throw new ApiError(-2, "this key may not be shared");
        }
        if (source.endTime > 0 && (end <= 0 || end > source.endTime)) {
            throw new ApiError(-2, "a share may not outlast the key it comes from");
        }
        Map<String, String> to = receivers(r.require("usertos"));
        if (to.isEmpty()) {
            throw new ApiError(-2, "usertos is required");
        }
        List<Grant> made = new ArrayList<>();
        for (Map.Entry<String, String> e : to.entrySet()) {
            String[] cp = splitPhone(e.getKey());
            String cc = cp[0] != null ? cp[0] : r.get("countrycode") == null ? "86" : r.get("countrycode").replace("+", "");
            if (cp[1].equals(from.phone)) {
                throw new ApiError(-2, "a key can't be shared to yourself");
            }
            Account target = s.account(cc, cp[1]);
            Grant g = new Grant();
            g.id = s.newId();
            g.kind = kind;
            g.lockCode = source.lockCode;
            g.sourceId = source.id;
            g.mac = source.mac;
            g.cipher = r.get("cipher") == null || r.get("cipher").isEmpty() ? source.cipher : r.get("cipher");
            g.alias = r.get("alias") == null || r.get("alias").isEmpty() ? source.alias : r.get("alias");
            g.type = intOf(r.get("type") != null ? r.get("type") : r.get("locktype"), source.type);
            g.authType = "permanent".equals(kind) ? 1 : 0;
            g.fromId = from.id;
            g.fromPhone = from.phone;
            g.fromName = from.nickname == null || from.nickname.isEmpty() ? from.name : from.nickname;
            g.toId = target == null ? null : target.id;
            g.toPhone = cp[1];
            g.toName = e.getValue() == null || e.getValue().isEmpty() ? (target == null ? cp[1] : target.name) : e.getValue();
            g.countryCode = cc;
            g.startTime = start;
            g.endTime = end;
            g.shareable = false;
            g.accepted = !"permanent".equals(kind);
            s.grants.put(g.id, g);
            s.push(g.toId, "permanent".equals(kind) ? 200201 : 200202);
            made.add(g);
        }
        return made;
    }

    static String ids(List<Grant> grants) {
        StringBuilder b = new StringBuilder();
        for (Grant g : grants) {
            b.append(b.length() == 0 ? "" : ",").append(g.id);
        }
        return b.toString();
    }

    /** A share the caller made with /V2/Auth/Do or /V2/Lock/Copy (kind "timed" or "permanent"), or null. */
    static Grant madeShare(BackendState s, Account a, String id, String kind) {
        Grant g = s.grants.get(id);
        return g != null && a.id.equals(g.fromId) && kind.equals(g.kind) ? g : null;
    }

    /** Takes a share back (as /V2/Auth/Undo does): the receiver can no longer open with it. */
    static void takeBack(BackendState s, Grant g) {
        if (g.state == 0) {
            g.state = 1;
            s.push(g.toId, 200202);
        }
    }

    static void checkCaller(Account a, Request r, String field) {
        String v = r.get(field);
        if (v != null && !v.isEmpty() && !v.equals(a.id) && !v.equals(a.phone)) {
            throw new ApiError(-2, field + " is not the signed-in user");
        }
    }

    static List<Map<String, Object>> sharesOf(BackendState s, Account a, String lockCode, String kind) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Grant g : s.grants.values()) {
            if (a.id.equals(g.fromId) && kind.equals(g.kind) && !g.sourceDeleted
                    && (lockCode == null || lockCode.isEmpty() || lockCode.equals(g.lockCode) || lockCode.equals(g.sourceId))) {
                list.add(lockAuth(g));
            }
        }
        return list;
    }

    static Map<String, Object> receivingLog(BackendState s, Grant g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", g.id);
        m.put("RecodeType", "permanent".equals(g.kind) ? 1 : 0);
        m.put("UserFromMobile", g.fromPhone);
        m.put("UserNameFrom", g.fromName);
        m.put("HouseName", g.houseId == null ? g.alias : s.house(g.houseId).name); // the key's name, as the received list shows it
        m.put("LockName", g.alias);
        m.put("CreateTime", g.createTime);
        return m;
    }

    static void register(BackendServer server, BackendState s) {
        server.on("/V2/Auth/PrivateList", r -> {
            Account a = session(s, r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Grant g : s.grants.values()) {
                if (heldBy(g, a) && !"local".equals(g.kind) && g.accepted && !g.refused && g.state == 0 && chainUsable(s, g)) {
                    g.toId = a.id;
                    list.add(lockAuth(g));
                }
            }
            return list;
        });
        server.on("/V2/Auth/Do", r -> {
            Account a = session(s, r);
            checkCaller(a, r, "userfrom");
            Grant source = source(s, a, r.require("lockcode"), r);
            long start = longOf(r.require("starttime"), 0);
            long end = longOf(r.require("endtime"), 0);
            if (end <= start) {
                throw new ApiError(-2, "the end time must be after the start time");
            }
            if (end <= BackendState.now()) {
                throw new ApiError(-2, "the end time has already passed");
            }
            return ids(share(s, a, source, r, "timed", start, end));
        });
        server.on("/V2/Lock/Copy", r -> {
            Account a = session(s, r);
            checkCaller(a, r, "userfrom");
            Grant source = source(s, a, r.require("lockcode"), r);
            if (!"owner".equals(source.kind) && !"local".equals(source.kind) && !"permanent".equals(source.kind)) {
                throw new ApiError(-2, "only a permanent key can be shared permanently");
            }
            return ids(share(s, a, source, r, "permanent", 0, 0));
        });
        server.on("/V2/Auth/FindList", r -> {
            Account a = session(s, r);
            return dataList(page(sharesOf(s, a, r.get("LockCode"), "timed"), intOf(r.get("PageIndex"), 1), intOf(r.get("PageSize"), 0)));
        });
        server.on("/V2/Lock/List", r -> {
            Account a = session(s, r);
            List<Map<String, Object>> forever = sharesOf(s, a, r.get("LockCode"), "permanent");
            // a forever record is AuthType 3 to the record screens (KeyShareRecordDetailFragment); the held key keeps its own
            forever.forEach(m -> m.put("AuthType", 3));
            return dataList(page(forever, intOf(r.get("PageIndex"), 1), intOf(r.get("PageSize"), 0)));
        });
        server.on("/V3/User/PrivateLog", r -> {
            // one row per lock of the caller's own (its owner or paired key), whose shares are reviewed from there
            Account a = session(s, r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Grant g : s.grants.values()) {
                if (a.id.equals(g.toId) && ("owner".equals(g.kind) || "local".equals(g.kind)) && g.state == 0) {
                    list.add(lockAuth(g));
                }
            }
            return list;
        });
        server.on("/V2/Lock/ReceiveLockList", r -> {
            Account a = session(s, r);
            String mobile = r.get("UserToMobile");
            if (mobile != null && !mobile.isEmpty() && !mobile.equals(a.phone)) {
                throw new ApiError(-2, "UserToMobile is not the signed-in user");
            }
            String acc = r.get("IsAccepted");
            boolean accepted = "true".equalsIgnoreCase(acc) || "1".equals(acc);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Grant g : s.grants.values()) {
                if (heldBy(g, a) && !"owner".equals(g.kind) && !"local".equals(g.kind) && !g.logDeleted && !g.refused && g.accepted == accepted) {
                    list.add(receivingLog(s, g));
                }
            }
            for (FamilyInvite f : s.familyInvites.values()) {
                if (f.toPhone.equals(a.phone) && !f.deleted && (accepted ? f.state == 1 : f.state == 0)) {
                    list.add(HouseRoutes.familyReceivingLog(s, f));
                }
            }
            return dataList(page(list, intOf(r.get("PageIndex"), 1), intOf(r.get("PageSize"), 0)));
        });
        server.on("/V2/Lock/Accept", r -> {
            Account a = session(s, r);
            Grant g = held(s, a, r.require("Id"));
            if (g.accepted || g.refused || g.state != 0) {
                throw new ApiError(-2, "this key is not waiting to be accepted");
            }
            g.accepted = true;
            s.push(g.fromId, 200202);
            return null;
        });
        server.on("/V2/Lock/Refused", r -> {
            Account a = session(s, r);
            Grant g = held(s, a, r.require("Id"));
            // a key waiting to be accepted is refused; an accepted one still valid is given back
            if (g.refused || g.state != 0) {
                throw new ApiError(-2, "this key can no longer be refused or given back");
            }
            g.refused = true;
            g.state = 2;
            s.push(g.fromId, 200202);
            return null;
        });
        server.on("/V2/Lock/DeleteReceiveLog", r -> {
            Account a = session(s, r);
            String id = r.require("Id");
            FamilyInvite f = s.familyInvites.get(id);
            if (f != null && f.toPhone.equals(a.phone)) {
                f.deleted = true;
                return null;
            }
            held(s, a, id).logDeleted = true;
            return null;
        });
        server.on("/V2/Auth/TargetUndo", r -> {
            Account a = session(s, r);
            Grant g = held(s, a, r.require("id"));
            g.state = 2;
            s.push(g.fromId, 200202);
            return null;
        });
        server.on("/V2/Auth/Undo", r -> {
            Account a = session(s, r);
            checkCaller(a, r, "UserFrom");
            Grant g = given(s, a, r.require("Id"));
            if (g.state != 0) {
                throw new ApiError(-2, "this share is no longer valid");
            }
            g.state = 1;
            s.push(g.toId, 200202);
            return null;
        });
        server.on("/V2/Auth/SourceDelete", r -> {
            Account a = session(s, r);
            checkCaller(a, r, "UserFrom");
            Grant g = given(s, a, r.require("Id"));
            if (g.state == 0) {
                g.state = 1;
                s.push(g.toId, 200202);
            }
            g.sourceDeleted = true;
            return null;
        });
        server.on("/V2/Lock/Delete", r -> {
            Account a = session(s, r);
            checkCaller(a, r, "userfrom");
            Grant g = given(s, a, r.require("id"));
            if (g.state == 0) {
                g.state = 1;
                s.push(g.toId, 200202);
            } else {
                g.sourceDeleted = true;
            }
            return null;
        });
        server.on("/V2/Auth/Show", r -> {
            // A house (public) key is shown again per resident; a personal key on its grant.
            Residence res = HouseRoutes.lockOfResident(s, session(s, r), r.require("id"));
            if (res != null) {
                res.hiddenLocks.remove(r.require("id"));
                return null;
            }
            held(s, session(s, r), r.require("id")).isShow = 1;
            return null;
        });
        server.on("/V2/Auth/Hide", r -> {
            Residence res = HouseRoutes.lockOfResident(s, session(s, r), r.require("id"));
            if (res != null) {
                res.hiddenLocks.add(r.require("id"));
                return null;
            }
            held(s, session(s, r), r.require("id")).isShow = 0;
            return null;
        });
        server.on("/V2/Auth/Open", r -> {
            Account a = session(s, r);
            String who = r.get("userfrom");
            if (who != null && !who.isEmpty() && !who.equals(a.phone) && !who.equals(a.id)) {
                throw new ApiError(-2, "userfrom is not the signed-in user");
            }
            Grant g = s.grants.get(r.require("id"));
            if (g == null || !heldBy(g, a)) {
                throw new ApiError(-3, "this key has been taken back");
            }
            return verify(s, g);
        });
        server.on("V3/RemoteOpenDoor/Open", r -> {
            Account a = session(s, r);
            String mac = normMac(r.require("MacAddress"));
            String result = null;
            for (Grant g : s.grants.values()) {
                if (heldBy(g, a) && normMac(g.mac).equals(mac)) {
                    result = verify(s, g);
                    break;
                }
            }
            if (result == null) {
                Residence res = HouseRoutes.residenceWithLock(s, a, mac);
                if (res == null) {
                    throw new ApiError(-3, "no key for this door");
                }
                if (!res.active()) {
                    throw new ApiError(-8, "this key has expired");
                }
                result = "opened";
            }
            s.remoteOpens.add(mac + ":" + a.phone + ":" + (r.get("OpenWord") == null ? "" : r.get("OpenWord")));
            return result;
        });
        server.on("/V3/User/PersonCode", r -> {
            Account a = session(s, r);
            Grant g = source(s, a, r.require("LockCode"), r);
            if (!chainUsable(s, g) || g.expired()) {
                throw new ApiError(-3, "this key can no longer be shared");
            }
            ShareToken t = token(s, a, false);
            t.fields.put("LockType", r.get("LockType") == null ? String.valueOf(g.type) : r.get("LockType"));
            t.fields.put("Alias", r.get("Alias") == null ? g.alias : r.get("Alias"));
            t.fields.put("Mac", r.get("Mac") == null ? g.mac : r.get("Mac"));
            t.fields.put("keySecret", r.require("keySecret"));
            t.fields.put("LockCode", g.lockCode);
            t.fields.put("UserId", a.id);
            return t.token;
        });
        server.on("/V3/User/PersonGet", r -> {
            Account a = session(s, r);
            ShareToken t = redeem(s, r.require("Token"), false);
            if (t.fromId.equals(a.id)) {
                throw new ApiError(-2, "this is your own key");
            }
            // The claimer gets a permanent share of the key behind the code (while that key still works).
            Account from = s.accountById(t.fromId);
            Grant src = source(s, from, t.fields.get("LockCode"), r);
            if (!chainUsable(s, src) || src.expired()) {
                throw new ApiError(-3, "this key can no longer be shared");
            }
            Grant g = s.addGrant(src, a, "permanent", 0, 0);
            g.cipher = t.fields.get("keySecret");
            g.alias = t.fields.get("Alias");
            g.shareable = false;
            s.push(a.id, 200201);
            t.used = true;
            return new LinkedHashMap<>(t.fields);
        });
        server.on("/V3/User/PersonKeyFamily", r -> {
            Account a = session(s, r);
            String lockCode = r.require("LockCode");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Grant g : s.grants.values()) {
                if (a.id.equals(g.fromId) && !"owner".equals(g.kind) && !"local".equals(g.kind) && g.usable()
                        && (lockCode.equals(g.lockCode) || lockCode.equals(g.sourceId))) {
                    Account holder = g.toId == null ? s.accountByPhone(g.toPhone) : s.accountById(g.toId);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("Id", g.id);
                    m.put("Name", g.toName);
                    m.put("MobileNo", g.toPhone);
                    m.put("PhotoUrl", holder == null ? "" : holder.photoUrl);
                    list.add(m);
                }
            }
            return list;
        });
        server.on("/V3/User/UploadLocalKeys", r -> {
            Account a = session(s, r);
            a.keyBackup = r.require("Keys");
            return null;
        });
        server.on("/V3/User/DownloadLocalKeys", r -> session(s, r).keyBackup);
        server.on("V3/User/GetBluetooth", r -> {
            Account a = session(s, r);
            JsonObject table = new JsonObject();
            JsonObject defaults = new JsonObject();
            defaults.addProperty("Rssi", s.defaultRssi);
            defaults.addProperty("SignalRssi", s.defaultSignalRssi);
            defaults.addProperty("Error", 0);
            table.add("Defaults", defaults);
            com.google.gson.JsonArray suggests = new com.google.gson.JsonArray();
            for (Map.Entry<Integer, Integer> e : s.rssiByType.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("Code", e.getKey());
                o.addProperty("Rssi", e.getValue());
                suggests.add(o);
            }
            table.add("Suggests", suggests);
            com.google.gson.JsonArray signals = new com.google.gson.JsonArray();
            String macs = r.get("Macs");
            for (String m : macs == null ? new String[0] : macs.split(",")) {
                Integer signal = s.rssi.get(normMac(m));
                if (signal != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("Mac", normMac(m));
                    o.addProperty("SignalRssi", signal);
                    o.addProperty("SuggestRssi", signal - 5);
                    signals.add(o);
                }
            }
            table.add("Signals", signals);
            return table;
        });
    }

    /** Key verification as the app expects it: -3 taken back or not yet valid, -8 expired. */
    static String verify(BackendState s, Grant g) {
        if (!chainUsable(s, g)) {
            throw new ApiError(-3, "this key has been taken back");
        }
        long now = BackendState.now();
        if (g.startTime > 0 && g.startTime > now) {
            throw new ApiError(-3, "this key is not valid yet");
        }
        if (g.expired()) {
            throw new ApiError(-8, "this key has expired");
        }
        return "ok";
    }

    static String normMac(String mac) {
        return mac == null ? "" : mac.replace(":", "").toUpperCase();
    }

    static ShareToken token(BackendState s, Account a, boolean house) {
        ShareToken t = new ShareToken();
        t.token = s.randomHex(24);
        t.fromId = a.id;
        t.house = house;
        t.expires = BackendState.now() + s.tokenLifetime;
        s.shareTokens.put(t.token, t);
        return t;
    }

    static ShareToken redeem(BackendState s, String token, boolean house) {
        ShareToken t = s.shareTokens.get(token);
        if (t == null || t.house != house) {
            throw new ApiError(-2, "this QR code is not valid");
        }
        if (t.used || t.expires < BackendState.now()) {
            throw new ApiError(-2, "this QR code has expired");
        }
        return t;
    }
}
