/*
 * Part of the backend stand-in (see BackendServer): cities, villages, buildings and houses, house
 * applications, residents and their public keys (PublicList / GetExpireList), family sharing,
 * visitor invitations and one-time visitor passwords, QR house-share tokens and the share histories.
 */
package com.dorsario.stubs.backend;

import com.dorsario.stubs.backend.BackendServer.ApiError;
import com.dorsario.stubs.backend.BackendServer.Request;
import com.dorsario.stubs.backend.BackendState.Account;
import com.dorsario.stubs.backend.BackendState.Application;
import com.dorsario.stubs.backend.BackendState.Building;
import com.dorsario.stubs.backend.BackendState.City;
import com.dorsario.stubs.backend.BackendState.FamilyInvite;
import com.dorsario.stubs.backend.BackendState.Floor;
import com.dorsario.stubs.backend.BackendState.Grant;
import com.dorsario.stubs.backend.BackendState.House;
import com.dorsario.stubs.backend.BackendState.HouseLock;
import com.dorsario.stubs.backend.BackendState.Residence;
import com.dorsario.stubs.backend.BackendState.ShareToken;
import com.dorsario.stubs.backend.BackendState.Village;
import com.dorsario.stubs.backend.BackendState.VisitorInvite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dorsario.stubs.backend.Routes.collection;
import static com.dorsario.stubs.backend.Routes.dataList;
import static com.dorsario.stubs.backend.Routes.intOf;
import static com.dorsario.stubs.backend.Routes.longOf;
import static com.dorsario.stubs.backend.Routes.page;
import static com.dorsario.stubs.backend.Routes.session;

final class HouseRoutes {

    private HouseRoutes() {
    }

    static Village village(BackendState s, String id) {
        Village v = id == null ? null : s.villages.get(id);
        if (v == null) {
            throw new ApiError(-2, "no such village");
        }
        return v;
    }

    static House house(BackendState s, String id) {
        House h = id == null ? null : s.house(id);
        if (h == null) {
            throw new ApiError(-2, "no such house");
        }
        return h;
    }

    static Building building(BackendState s, String id) {
        for (Village v : s.villages.values()) {
            for (Building b : v.buildings) {
                if (b.id.equals(id)) {
                    return b;
                }
            }
        }
        throw new ApiError(-2, "no such building");
    }

    /** The caller's residence in a house, which must be current. */
    static Residence resident(BackendState s, Account a, String houseId) {
        Residence r = s.residence(a.id, houseId);
        if (r == null) {
            throw new ApiError(-2, "you don't live in this house");
        }
        if (!r.active()) {
            throw new ApiError(-8, "your key to this house has expired");
        }
        return r;
    }

    static String mask(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone == null ? "" : phone;
        }
        return phone.substring(0, 5) + "****" + phone.substring(9);
    }

    static Map<String, Object> regionVillage(BackendState s, Village v, Building b, Floor f, House h) {
        City c = s.cities.get(v.cityId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", v.id);
        m.put("Name", v.name);
        m.put("Address", v.address);
        m.put("AreaName", v.areaName.isEmpty() && c != null ? c.name : v.areaName);
        m.put("IsApplyWithoutLock", v.applyWithoutLock);
        m.put("BuildingId", b == null ? "" : b.id);
        m.put("BuildingName", b == null ? "" : b.name);
        m.put("FloorId", f == null ? "" : f.id);
        m.put("FloorName", f == null ? "" : f.name);
        m.put("HouseId", h == null ? "" : h.id);
        m.put("HouseName", h == null ? "" : h.name);
        boolean withPhone = h != null && h.householderPhone != null && h.householderPhone.length() == 11;
        m.put("ApplyWithPhone", withPhone);
        m.put("HouseholderPhone", withPhone ? mask(h.householderPhone) : "");
        return m;
    }

    static Map<String, Object> villageBean(BackendState s, Account a, Village v, List<Residence> rs) {
        City c = s.cities.get(v.cityId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", v.id);
        m.put("Name", v.name);
        m.put("Latitude", v.latitude);
        m.put("Longitude", v.longitude);
        m.put("Address", v.address);
        m.put("Type", v.type);
        m.put("ProvinceName", c == null ? "" : c.province);
        m.put("CityName", c == null ? "" : c.name);
        m.put("IsNeedCheckIn", v.needCheckIn);
        m.put("ContactNumber", v.contactNumber);
        List<Map<String, Object>> houses = new ArrayList<>();
        for (Residence r : rs) {
            Object[] place = s.placeOf(r.houseId);
            House h = s.house(r.houseId);
            Building b = (Building) place[1];
            Floor f = (Floor) place[2];
            Map<String, Object> hb = new LinkedHashMap<>();
            hb.put("Id", h.id);
            hb.put("Name", h.name);
            hb.put("BuildingId", b.id);
            hb.put("BuildingName", b.name);
            hb.put("FloorId", f.id);
            hb.put("FloorName", f.name);
            boolean inviting = false;
            for (FamilyInvite fi : s.familyInvites.values()) {
                inviting |= fi.houseId.equals(h.id) && fi.fromId.equals(a.id) && fi.state == 0;
            }
            hb.put("IsInviting", inviting);
            hb.put("IsAdmin", r.admin);
            List<Map<String, Object>> keys = new ArrayList<>();
            for (HouseLock l : v.gates) {
                keys.add(KeyRoutes.houseLockAuth(l, a, r));
            }
            for (HouseLock l : h.locks) {
                keys.add(KeyRoutes.houseLockAuth(l, a, r));
            }
            hb.put("KeyCount", keys.size());
            hb.put("Keys", keys);
            hb.put("Address", v.address + " " + b.name + " " + f.name + " " + h.name);
            hb.put("HouseAuthType", r.authType);
            hb.put("CheckInTime", r.checkInTime);
            hb.put("CheckOutTime", r.checkOutTime);
            hb.put("ApplyInviteDayLimit", h.applyInviteDayLimit);
            houses.add(hb);
        }
        m.put("Houses", houses);
        return m;
    }

    /** The caller's villages with their houses, current (active) or expired ones. */
    static List<Map<String, Object>> villages(BackendState s, Account a, boolean active) {
        Map<Village, List<Residence>> byVillage = new LinkedHashMap<>();
        for (Residence r : s.residences) {
            if (r.accountId.equals(a.id) && r.active() == active) {
                Object[] place = s.placeOf(r.houseId);
                if (place != null) {
                    byVillage.computeIfAbsent((Village) place[0], k -> new ArrayList<>()).add(r);
                }
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<Village, List<Residence>> e : byVillage.entrySet()) {
            list.add(villageBean(s, a, e.getKey(), e.getValue()));
        }
        return list;
    }

    /** The caller's residence whose house (or village gate) has a lock with this MAC. */
    static Residence residenceWithLock(BackendState s, Account a, String mac) {
        for (Residence r : s.residences) {
            if (!r.accountId.equals(a.id)) {
                continue;
            }
            Object[] place = s.placeOf(r.houseId);
            House h = s.house(r.houseId);
            List<HouseLock> locks = new ArrayList<>(h.locks);
            locks.addAll(((Village) place[0]).gates);
            for (HouseLock l : locks) {
                if (KeyRoutes.normMac(l.mac).equals(mac)) {
                    return r;
                }
            }
        }
        return null;
    }

    static Map<String, Object> familyReceivingLog(BackendState s, FamilyInvite f) {
        Account from = s.accountById(f.fromId);
        House h = s.house(f.houseId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", f.id);
        m.put("RecodeType", 2);
        m.put("UserFromMobile", from == null ? "" : from.phone);
        m.put("UserNameFrom", from == null ? "" : from.name);
        m.put("HouseName", h == null ? "" : h.name);
        m.put("LockName", "");
        m.put("CreateTime", f.createTime);
        return m;
    }

    static Map<String, Object> member(Account a, String id) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", id);
        m.put("Name", a.nickname == null || a.nickname.isEmpty() ? a.name : a.nickname);
        m.put("MobileNo", a.phone);
        m.put("PhotoUrl", a.photoUrl);
        return m;
    }

    static Map<String, Object> score(Account a, int gained) {
        a.score += gained;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Score", String.valueOf(gained));
        return m;
    }

    static Application apply(BackendState s, Account a, Request r, boolean approved) {
        House h = house(s, r.get("houseid"));
        if (s.residence(a.id, h.id) != null && s.residence(a.id, h.id).active()) {
            throw new ApiError(-2, "you already live in this house");
        }
        for (Application ap : s.applications.values()) {
            if (ap.accountId.equals(a.id) && ap.houseId.equals(h.id) && ap.state == 0) {
                throw new ApiError(-2, "your application for this house is waiting for approval");
            }
        }
        Application ap = new Application();
        ap.id = s.newId();
        ap.accountId = a.id;
        ap.houseId = h.id;
        ap.name = r.get("name") == null ? a.name : r.get("name");
        ap.remark = r.get("houseremark") == null ? "" : r.get("houseremark");
        s.applications.put(ap.id, ap);
        if (approved) {
            approve(s, ap);
        }
        return ap;
    }

    /** Approves an application (the property office's part; tests call it too). */
    static void approve(BackendState s, Application ap) {
        ap.state = 1;
        Residence old = s.residence(ap.accountId, ap.houseId);
        if (old != null) {
            s.residences.remove(old);
        }
        s.addResidence(s.accountById(ap.accountId), s.house(ap.houseId), false, 0);
        s.push(ap.accountId, 100201);
    }

    static VisitorInvite visitorInvite(BackendState s, Account a, String id) {
        VisitorInvite v = s.visitorInvites.get(id);
        if (v == null || !v.fromId.equals(a.id)) {
            throw new ApiError(-2, "no such invitation");
        }
        return v;
    }

    static void takeBack(BackendState s, VisitorInvite v) {
        if (v.state == 0) {
            v.state = 1;
            for (String gid : v.grantIds) {
                Grant g = s.grants.get(gid);
                if (g != null && g.state == 0) {
                    g.state = 1;
                    s.push(g.toId, 200202);
                }
            }
        }
    }

    static Map<String, Object> visitorRecord(BackendState s, VisitorInvite v, String villageName) {
        Account to = s.accountByPhone(v.toPhone);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Id", v.id);
        m.put("Memo", v.alias);
        m.put("UserFrom", v.fromId);
        m.put("UserTo", v.toPhone);
        m.put("UserNameTo", v.toName);
        m.put("State", v.shownState());
        m.put("CreateTime", v.createTime);
        m.put("StartTime", v.startTime);
        m.put("EndTime", v.endTime);
        m.put("IsPassword", v.password != null ? 1 : 0);
        m.put("PhotoUrl", to == null ? "" : to.photoUrl);
        m.put("VillageName", villageName);
        return m;
    }

    static void cancelFamily(BackendState s, FamilyInvite f) {
        if (f.state == 1) {
            Account to = s.accountByPhone(f.toPhone);
            Residence r = to == null ? null : s.residence(to.id, f.houseId);
            if (r != null && !r.admin) {
                s.residences.remove(r);
                s.push(to.id, 100401);
            }
        }
        if (f.state == 0 || f.state == 1) {
            f.state = 3;
        }
    }

    static void register(BackendServer server, BackendState s) {
        server.on("/V2/Region/Cities", r -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (City c : s.cities.values()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("Id", c.id);
                m.put("Name", c.name);
                m.put("IsApplyWithoutLock", c.applyWithoutLock);
                m.put("Latitude", c.latitude);
                m.put("Longitude", c.longitude);
                list.add(m);
            }
            return list;
        });
        server.on("/V2/Village/GetList", r -> {
            String city = r.get("CityId");
            String word = r.get("KeyWord") == null ? "" : r.get("KeyWord").trim().toLowerCase();
            List<Map<String, Object>> all = new ArrayList<>();
            for (Village v : s.villages.values()) {
                if ((city == null || city.isEmpty() || city.equals(v.cityId))
                        && (word.isEmpty() || v.name.toLowerCase().contains(word) || v.address.toLowerCase().contains(word))) {
                    all.add(regionVillage(s, v, null, null, null));
                }
            }
            return collection(all, intOf(r.get("NextString"), 1), 20);
        });
        server.on("/VillageInfo/FindBuildingListById", r -> {
            Village v = village(s, r.require("villageid"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Building b : v.buildings) {
                Map<String, Object> m = regionVillage(s, v, b, null, null);
                m.put("Id", b.id);
                m.put("Name", b.name);
                list.add(m);
            }
            return list;
        });
        server.on("/VillageInfo/FindHouseListByBuilding", r -> {
            Building b = building(s, r.require("BuildingId"));
            Village v = null;
            for (Village x : s.villages.values()) {
                if (x.buildings.contains(b)) {
                    v = x;
                }
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Floor f : b.floors) {
                for (House h : f.houses) {
                    Map<String, Object> m = regionVillage(s, v, b, f, h);
                    m.put("Id", h.id);
                    m.put("Name", h.name);
                    list.add(m);
                }
            }
            return list;
        });
        server.on("/V2/Village/GetInfoForApply", r -> {
            session(s, r);
            House h = house(s, r.require("HouseId"));
            Object[] p = s.placeOf(h.id);
            return regionVillage(s, (Village) p[0], (Building) p[1], (Floor) p[2], h);
        });
        server.on("/V2/Village/Apply", r -> {
            Account a = session(s, r);
            apply(s, a, r, false);
            return score(a, 5);
        });
        server.on("/V2/Village/ApplyWithHouseholderPhone", r -> {
            Account a = session(s, r);
            House h = house(s, r.require("HouseId"));
            String part = r.require("PhonePart");
            if (h.householderPhone == null || h.householderPhone.length() != 11
                    || !h.householderPhone.substring(5, 9).equals(part)) {
                throw new ApiError(-2, "the householder's phone number does not match");
            }
            r.form.put("houseid", h.id);
            r.form.put("name", r.get("Name"));
            apply(s, a, r, true);
            return score(a, 10);
        });
        server.on("V2/Village/ApplyList", r -> {
            Account a = session(s, r);
            List<Map<String, Object>> list = new ArrayList<>();
            String[] names = {"waiting for approval", "approved", "rejected"};
            for (Application ap : s.applications.values()) {
                if (ap.accountId.equals(a.id)) {
                    Object[] p = s.placeOf(ap.houseId);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("Id", ap.id);
                    m.put("CreateTime", ap.createTime);
                    m.put("VillageName", p == null ? "" : ((Village) p[0]).name);
                    m.put("State", ap.state);
                    m.put("StateName", names[Math.min(ap.state, 2)]);
                    list.add(0, m);
                }
            }
            return dataList(page(list, intOf(r.get("PageIndex"), 1), intOf(r.get("PageSize"), 0)));
        });
        server.on("/V2/Village/Exit", r -> {
            Account a = session(s, r);
            Residence res = s.residence(a.id, r.require("houseid"));
            if (res == null) {
                throw new ApiError(-2, "you don't live in this house");
            }
            s.residences.remove(res);
            return null;
        });
        server.on("/V3/Auth/PublicList", r -> villages(s, session(s, r), true));
        server.on("/V3/Auth/GetExpireList", r -> villages(s, session(s, r), false));
        server.on("/Gate/Apply", r -> {
            Account a = session(s, r);
            String id = r.require("id");
            for (Residence res : s.residences) {
                if (res.accountId.equals(a.id) && res.hiddenLocks.remove(id)) {
                    return null;
                }
            }
            if (lockOfResident(s, a, id) == null) {
                throw new ApiError(-2, "no such key");
            }
            return null;
        });
        server.on("/Gate/Delete", r -> {
            Account a = session(s, r);
            String id = r.require("id");
            Residence res = lockOfResident(s, a, id);
            if (res == null) {
                // A gate key shared to the caller personally is deleted like /V2/Auth/TargetUndo.
                Grant g = KeyRoutes.held(s, a, id);
                g.state = 2;
                s.push(g.fromId, 200202);
                return null;
            }
            res.hiddenLocks.add(id);
            return null;
        });
        server.on("/V2/Family/Create", r -> {
            Account a = session(s, r);
            House h = house(s, r.require("houseid"));
            Residence res = resident(s, a, h.id);
            if (!res.admin) {
                throw new ApiError(-2, "only the householder can share this house");
            }
            Map<String, String> to = KeyRoutes.receivers(r.require("usertos"));
            List<String> ids = new ArrayList<>();
            for (Map.Entry<String, String> e : to.entrySet()) {
                String[] cp = KeyRoutes.splitPhone(e.getKey());
                if (cp[1].equals(a.phone)) {
                    throw new ApiError(-2, "a house can't be shared to yourself");
                }
                FamilyInvite f = new FamilyInvite();
                f.id = s.newId();
                f.fromId = a.id;
                f.houseId = h.id;
                f.toPhone = cp[1];
                f.toName = e.getValue();
                f.countryCode = cp[0] != null ? cp[0] : r.get("countrycode") == null ? "86" : r.get("countrycode");
                f.remark = r.get("remark") == null ? "" : r.get("remark");
                s.familyInvites.put(f.id, f);
                Account target = s.account(f.countryCode, f.toPhone);
                if (target != null) {
                    s.push(target.id, 200101);
                }
                ids.add(f.id);
            }
            return String.join(",", ids);
        });
        server.on("/V2/Family/FindPageList", r -> {
            Account a = session(s, r);
            String houseId = r.get("HouseId") != null ? r.get("HouseId") : r.get("LockCode");
            List<Map<String, Object>> list = new ArrayList<>();
            for (FamilyInvite f : s.familyInvites.values()) {
                if (f.fromId.equals(a.id) && !f.deleted && (houseId == null || houseId.isEmpty() || houseId.equals(f.houseId))) {
                    House h = s.house(f.houseId);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("Id", f.id);
                    m.put("HouseName", h == null ? "" : h.name);
                    m.put("TargetUserName", f.toName);
                    m.put("TargetMobileNo", f.toPhone);
                    m.put("State", f.state);
                    m.put("CreateTime", f.createTime);
                    list.add(m);
                }
            }
            String lockCode = r.get("LockCode");
            for (Grant g : s.grants.values()) {
                // a lock's permanent shares (/V2/Lock/Copy), under both the family record's and the LockAuth's names
                if (lockCode != null && lockCode.equals(g.lockCode) && KeyRoutes.madeShare(s, a, g.id, "permanent") != null
                        && !g.sourceDeleted) {
                    Map<String, Object> m = KeyRoutes.lockAuth(g);
                    m.put("HouseName", g.alias);
                    m.put("TargetUserName", g.toName);
                    m.put("TargetMobileNo", g.toPhone);
                    m.put("State", g.state == 1 ? 3 : g.refused ? 2 : g.accepted ? 1 : 0);
                    list.add(m);
                }
            }
            return dataList(page(list, intOf(r.get("PageIndex"), 1), intOf(r.get("PageSize"), 0)));
        });
        server.on("/V2/Family/Accept", r -> {
            Account a = session(s, r);
            FamilyInvite f = invitedTo(s, a, r.require("id"));
            f.state = 1;
            if (s.residence(a.id, f.houseId) == null) {
                s.addResidence(a, s.house(f.houseId), false, 0);
            }
            s.push(a.id, 100402);
            s.push(f.fromId, 100401);
            return null;
        });
        server.on("/V2/Family/Refused", r -> {
            Account a = session(s, r);
            invitedTo(s, a, r.require("id")).state = 2;
            return null;
        });
        server.on("/V2/Family/Cancel", r -> {
            Account a = session(s, r);
            Grant share = KeyRoutes.madeShare(s, a, r.require("Id"), "permanent");
            if (share != null) {
                KeyRoutes.takeBack(s, share);
                return null;
            }
            FamilyInvite f = s.familyInvites.get(r.require("Id"));
            if (f == null || !f.fromId.equals(a.id)) {
                throw new ApiError(-2, "no such share");
            }
            cancelFamily(s, f);
            return null;
        });
        server.on("/V2/Family/Delete", r -> {
            Account a = session(s, r);
            Grant share = KeyRoutes.madeShare(s, a, r.require("Id"), "permanent");
            if (share != null) {
                KeyRoutes.takeBack(s, share);
                share.sourceDeleted = true;
                return null;
            }
            FamilyInvite f = s.familyInvites.get(r.require("Id"));
            if (f == null || !f.fromId.equals(a.id)) {
                throw new ApiError(-2, "no such share");
            }
            cancelFamily(s, f);
            f.deleted = true;
            return null;
        });
        server.on("/V3/User/KeyFamily", r -> {
            Account a = session(s, r);
            String houseId = r.require("HouseId");
            resident(s, a, houseId);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Residence res : s.residences) {
                if (res.houseId.equals(houseId) && res.active()) {
                    Account m = s.accountById(res.accountId);
                    if (m != null) {
                        list.add(member(m, res.id));
                    }
                }
            }
            return list;
        });
        server.on("/V3/User/FaceShareToken", r -> {
            Account a = session(s, r);
            House h = house(s, r.require("HouseId"));
            Residence res = resident(s, a, h.id);
            if (!res.admin) {
                throw new ApiError(-2, "only the householder can share this house");
            }
            ShareToken t = KeyRoutes.token(s, a, true);
            t.fields.put("HouseId", h.id);
            t.fields.put("Target", r.get("Target") == null ? "" : r.get("Target"));
            // UserMobileNo: the sharer's own phone (KeyShareToFamilyQrFragment); anyone who scans may claim
            t.fields.put("UserMobileNo", r.get("UserMobileNo") == null ? "" : r.get("UserMobileNo"));
            t.fields.put("Type", r.get("Type") == null ? "" : r.get("Type"));
            return t.token;
        });
        server.on("/V3/User/CheckFaceShareToken", r -> {
            Account a = session(s, r);
            ShareToken t = KeyRoutes.redeem(s, r.require("Token"), true);
            if (t.fromId.equals(a.id)) {
                throw new ApiError(-2, "this is your own house");
            }
            t.used = true;
            House h = s.house(t.fields.get("HouseId"));
            FamilyInvite f = new FamilyInvite();
            f.id = s.newId();
            f.fromId = t.fromId;
            f.houseId = h.id;
            f.toPhone = a.phone;
            f.toName = a.name;
            f.countryCode = a.countryCode;
            f.state = 1;
            s.familyInvites.put(f.id, f);
            if (s.residence(a.id, h.id) == null) {
                s.addResidence(a, h, false, 0);
            }
            s.push(t.fromId, 100401);
            return h.name;
        });
        server.on("/V3/User/ProjectHistory", r -> {
            Account a = session(s, r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Residence res : s.residences) {
                if (res.accountId.equals(a.id)) {
                    Object[] p = s.placeOf(res.houseId);
                    House h = s.house(res.houseId);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("VillageId", ((Village) p[0]).id);
                    m.put("VillageName", ((Village) p[0]).name);
                    m.put("BuildingName", ((Building) p[1]).name);
                    m.put("FloorName", ((Floor) p[2]).name);
                    m.put("HouseId", h.id);
                    m.put("HouseName", h.name);
                    list.add(m);
                }
            }
            return list;
        });
        server.on("/V3/User/InviteHistory", r -> {
            Account a = session(s, r);
            String villageId = r.get("VillageId");
            List<Map<String, Object>> list = new ArrayList<>();
            for (FamilyInvite f : s.familyInvites.values()) {
                Object[] p = s.placeOf(f.houseId);
                if (f.fromId.equals(a.id) && !f.deleted && p != null
                        && (villageId == null || villageId.isEmpty() || villageId.equals(((Village) p[0]).id))) {
                    Account to = s.accountByPhone(f.toPhone);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("Id", f.id);
                    m.put("CreateTime", f.createTime);
                    m.put("PhotoUrl", to == null ? "" : to.photoUrl);
                    // The app's record states: 0 valid (waiting or accepted), 2 refused, 3 taken back.
                    m.put("State", String.valueOf(f.state == 1 ? 0 : f.state));
                    m.put("UserNameTo", f.toName);
                    m.put("UserTo", f.toPhone);
                    m.put("VillageName", ((Village) p[0]).name);
                    list.add(m);
                }
            }
            return list;
        });
        server.on("/V3/User/PasswordHistory", r -> {
            Account a = session(s, r);
            String villageId = r.get("VillageId");
            List<Map<String, Object>> list = new ArrayList<>();
            for (VisitorInvite v : s.visitorInvites.values()) {
                Object[] p = v.houseId == null ? null : s.placeOf(v.houseId);
                if (v.fromId.equals(a.id) && !v.sourceDeleted && p != null
                        && (villageId == null || villageId.isEmpty() || villageId.equals(((Village) p[0]).id))) {
                    Map<String, Object> m = visitorRecord(s, v, ((Village) p[0]).name);
                    m.put("State", String.valueOf(v.shownState()));
                    list.add(m);
                }
            }
            return list;
        });
        server.on("/Migrate/Visitor/Inviting", r -> {
            Account a = session(s, r);
            KeyRoutes.checkCaller(a, r, "userfrom");
            String id = r.require("id");
            long start = longOf(r.require("starttime"), 0);
            long end = longOf(r.require("endtime"), 0);
            if (end <= start || end <= BackendState.now()) {
                throw new ApiError(-2, "the end time must be after the start time and in the future");
            }
            List<Grant> sources = new ArrayList<>();
            String houseId = null;
            House h = s.house(id);
            if (h != null) {
                Residence res = resident(s, a, h.id);
                if (res.checkOutTime > 0 && end > res.checkOutTime) {
                    throw new ApiError(-2, "an invitation may not outlast your own key");
                }
                houseId = h.id;
                Village v = (Village) s.placeOf(h.id)[0];
                List<HouseLock> locks = new ArrayList<>(v.gates);
                locks.addAll(h.locks);
                for (HouseLock l : locks) {
                    Grant src = new Grant();
                    src.id = l.id;
                    src.lockCode = l.id;
                    src.mac = l.mac;
                    src.cipher = l.cipher;
                    src.alias = l.alias;
                    src.type = l.type;
                    src.toId = a.id;
                    src.toPhone = a.phone;
                    src.toName = a.name;
                    sources.add(src);
                }
            } else {
                sources.add(KeyRoutes.source(s, a, id, r));
            }
            // One invitation per receiver, so that each is listed, taken back and deleted alone.
            Map<String, String> to = KeyRoutes.receivers(r.require("usertos"));
            for (String phone : to.keySet()) {
                if (KeyRoutes.splitPhone(phone)[1].equals(a.phone)) {
                    throw new ApiError(-2, "a key can't be shared to yourself");
                }
            }
            List<String> made = new ArrayList<>();
            for (Map.Entry<String, String> e : to.entrySet()) {
                VisitorInvite inv = new VisitorInvite();
                inv.id = s.newId();
                inv.fromId = a.id;
                inv.houseId = houseId;
                inv.lockCode = h == null ? sources.get(0).lockCode : null;
                inv.alias = r.get("alias") == null ? "" : r.get("alias");
                inv.startTime = start;
                inv.endTime = end;
                inv.toPhone = KeyRoutes.splitPhone(e.getKey())[1];
                inv.toName = e.getValue();
                Request one = forReceiver(r, e.getKey(), e.getValue());
                for (Grant src : sources) {
                    if (h == null) {
                        inv.grantIds.addAll(ids(KeyRoutes.share(s, a, src, one, "visitor", start, end)));
                    } else {
                        for (Grant g : KeyRoutes.share(s, a, withShareable(src), one, "visitor", start, end)) {
                            g.sourceId = null;
                            g.houseId = houseId;
                            inv.grantIds.add(g.id);
                        }
                    }
                }
                for (String gid : inv.grantIds) {
                    s.grants.get(gid).inviteId = inv.id;
                }
                s.visitorInvites.put(inv.id, inv);
                made.add(inv.id);
            }
            return String.join(",", made);
        });
        server.on("/Migrate/Visitor/InvitedList", r -> {
            Account a = session(s, r);
            KeyRoutes.checkCaller(a, r, "UserFrom");
            String houseId = r.get("HouseId");
            String lockCode = r.get("LockCode");
            List<Map<String, Object>> list = new ArrayList<>();
            for (VisitorInvite v : s.visitorInvites.values()) {
                if (v.fromId.equals(a.id) && !v.sourceDeleted && v.password == null
                        && (houseId == null || houseId.isEmpty() || houseId.equals(v.houseId))
                        && (lockCode == null || lockCode.isEmpty() || lockCode.equals(v.lockCode) || lockCode.equals(v.houseId))) {
                    list.add(visitorRecord(s, v, ""));
                }
            }
            for (Grant g : s.grants.values()) {
                // a lock's time-limited shares (/V2/Auth/Do)
                if (lockCode != null && lockCode.equals(g.lockCode) && KeyRoutes.madeShare(s, a, g.id, "timed") != null
                        && !g.sourceDeleted) {
                    list.add(KeyRoutes.lockAuth(g));
                }
            }
            return dataList(page(list, intOf(r.get("PageIndex"), 1), intOf(r.get("PageSize"), 0)));
        });
        server.on("/Migrate/Visitor/Undo", r -> {
            Account a = session(s, r);
            KeyRoutes.checkCaller(a, r, "UserFrom");
            Grant share = KeyRoutes.madeShare(s, a, r.require("Id"), "timed");
            if (share != null) {
                if (share.state != 0) {
                    throw new ApiError(-2, "this share is no longer valid");
                }
                KeyRoutes.takeBack(s, share);
                return null;
            }
            VisitorInvite v = visitorInvite(s, a, r.require("Id"));
            if (v.state != 0) {
                throw new ApiError(-2, "this invitation is no longer valid");
            }
            takeBack(s, v);
            return null;
        });
        server.on("/Migrate/Visitor/SourceDelete", r -> {
            Account a = session(s, r);
            KeyRoutes.checkCaller(a, r, "UserFrom");
            Grant share = KeyRoutes.madeShare(s, a, r.require("Id"), "timed");
            if (share != null) {
                KeyRoutes.takeBack(s, share);
                share.sourceDeleted = true;
                return null;
            }
            VisitorInvite v = visitorInvite(s, a, r.require("Id"));
            takeBack(s, v);
            v.sourceDeleted = true;
            return null;
        });
        server.on("/VisitorInvite/PasswordShare", r -> {
            Account a = session(s, r);
            House h = house(s, r.require("HouseId"));
            Residence res = resident(s, a, h.id);
            VisitorInvite v = new VisitorInvite();
            v.id = s.newId();
            v.fromId = a.id;
            v.houseId = h.id;
            v.alias = h.name;
            v.startTime = BackendState.now();
            v.endTime = v.startTime + s.visitorPasswordSeconds;
            if (res.checkOutTime > 0 && v.endTime > res.checkOutTime) {
                v.endTime = res.checkOutTime;
            }
            v.password = String.format("%06d", Integer.parseInt(s.randomHex(5), 16) % 1000000);
            s.visitorInvites.put(v.id, v);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ShareId", v.id);
            m.put("Password", v.password);
            m.put("StartTime", String.valueOf(v.startTime));
            m.put("EndTime", String.valueOf(v.endTime));
            return m;
        });
        server.on("/VisitorInvite/CancelInvite", r -> {
            Account a = session(s, r);
            VisitorInvite v = visitorInvite(s, a, r.require("ShareId"));
            if (v.state != 0) {
                throw new ApiError(-2, "this invitation is no longer valid");
            }
            takeBack(s, v);
            return null;
        });
    }

    /** The request as if it named only this receiver in usertos. */
    static Request forReceiver(Request r, String phone, String name) {
        Map<String, String> form = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : r.form.entrySet()) {
            if (!e.getKey().equalsIgnoreCase("usertos")) {
                form.put(e.getKey(), e.getValue());
            }
        }
        com.google.gson.JsonObject one = new com.google.gson.JsonObject();
        one.addProperty(phone, name);
        form.put("usertos", one.toString());
        return new Request(r.path, form, r.token);
    }

    static Grant withShareable(Grant g) {
        g.shareable = true;
        return g;
    }

    static List<String> ids(List<Grant> grants) {
        List<String> out = new ArrayList<>();
        for (Grant g : grants) {
            out.add(g.id);
        }
        return out;
    }

    static FamilyInvite invitedTo(BackendState s, Account a, String id) {
        FamilyInvite f = s.familyInvites.get(id);
        if (f == null || !f.toPhone.equals(a.phone)) {
            throw new ApiError(-2, "no such invitation");
        }
        if (f.state != 0) {
            throw new ApiError(-2, "this invitation is no longer open");
        }
        return f;
    }

    static Residence lockOfResident(BackendState s, Account a, String lockId) {
        for (Residence res : s.residences) {
            if (!res.accountId.equals(a.id)) {
                continue;
            }
            Object[] p = s.placeOf(res.houseId);
            List<HouseLock> locks = new ArrayList<>(((Village) p[0]).gates);
            locks.addAll(s.house(res.houseId).locks);
            for (HouseLock l : locks) {
                if (l.id.equals(lockId)) {
                    return res;
                }
            }
        }
        return null;
    }
}
