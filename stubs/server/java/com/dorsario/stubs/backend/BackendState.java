/*
 * State of the backend stand-in (see BackendServer): accounts, tokens and the SMS gateway's codes,
 * WeChat users, keys and shares, villages and houses, family and visitor invitations, messages, ads,
 * smart doors, wristband data and the uploads the app makes. Tests seed it through the add... and
 * public fields, and read SMS codes with lastCode.
 */
package com.dorsario.stubs.backend;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackendState {

    public static class Account {
        public String id;
        public String phone;
        public String countryCode;
        public String passwordMd5;
        public String name;
        public String nickname;
        public String photoUrl = "";
        public int sex;
        public final Set<String> devices = new HashSet<>();
        public String openId;
        public String birthDate = "";
        public final List<String> labels = new ArrayList<>();
        public int noDisturb;
        /** Points earned (house applications), shown as IntegralBean.Score. */
        public int score;
        public String registrationId;
        /** The opaque backup of the local keys (UploadLocalKeys), null when none is kept. */
        public String keyBackup;
        /** Push types waiting for /Message/Sync, oldest first. */
        public final List<Integer> pushes = new ArrayList<>();
        public final List<Map<String, Object>> wristband = new ArrayList<>();
        public final List<String> feedback = new ArrayList<>();
    }

    /** A WeChat user as WeChat's OAuth service knows it. */
    public static class WeChatUser {
        public String openId;
        public String unionId;
        public String nickname;
        public int sex;
        public String headImgUrl = "";
        public String city = "";
        public String province = "";
        public String country = "CN";
        /** Id of the account this WeChat user is bound to, or null. */
        public String accountId;
    }

    /**
     * A key one user holds (the app's LockAuth): a lock's owner key, or a share of it. kind is
     * "owner", "local" (a key paired over Bluetooth, known from its first share), "timed" (Auth/Do),
     * "permanent" (Lock/Copy) or "visitor" (Migrate/Visitor/Inviting).
     */
    public static class Grant {
        public String id;
        public String kind = "owner";
        /** The lock: the owner key's id, carried by every share of it (the app's LockCode). */
        public String lockCode;
        /** The key this one was shared from (null for an owner key). */
        public String sourceId;
        public String mac = "";
        public String cipher = "";
        public String fromId;
        public String fromPhone = "";
        public String fromName = "";
        public String toId;
        public String toPhone;
        public String toName = "";
        public String countryCode = "86";
        public String alias = "";
        public int type;
        public int authType;
        /** 0 valid, 1 taken back, 2 deleted by the holder (3, expired, is computed). */
        public int state;
        /** Permanent shares wait for the receiver to accept them. */
        public boolean accepted = true;
        public boolean refused;
        public boolean sourceDeleted;
        public boolean logDeleted;
        public long startTime;
        public long endTime;
        public long createTime = now();
        public boolean shareable = true;
        public int isShow = 1;
        public int isLimitOpen;
        public int featureBits;
        public int functionBits;
        public String houseId;
        public String inviteId;

        public boolean expired() {
            return endTime > 0 && endTime < now();
        }

        /** The state the app is shown: 3 for a valid key past its end. */
        public int shownState() {
            return state == 0 && expired() ? 3 : state;
        }

        public boolean usable() {
            return state == 0 && accepted && !refused;
        }
    }

    /** A lock of a house or village gate that every resident may use (public keys). */
    public static class HouseLock {
        public String id;
        public String mac = "";
        public String cipher = "";
        public String alias = "";
        public int type = 96;
        public int authType = 1;
        public int isLimitOpen;
    }

    public static class City {
        public String id;
        public String name;
        public String province = "";
        public double latitude;
        public double longitude;
        public boolean applyWithoutLock;
    }

    public static class Village {
        public String id;
        public String cityId;
        public String name;
        public String address = "";
        public String areaName = "";
        public double latitude;
        public double longitude;
        public int type;
        public boolean needCheckIn;
        public boolean applyWithoutLock;
        public String contactNumber = "";
        public final List<HouseLock> gates = new ArrayList<>();
        public final List<Building> buildings = new ArrayList<>();
    }

    public static class Building {
        public String id;
        public String name;
        public final List<Floor> floors = new ArrayList<>();
    }

    public static class Floor {
        public String id;
        public String name;
        public final List<House> houses = new ArrayList<>();
    }

    public static class House {
        public String id;
        public String name;
        /** The householder's phone; applications naming its last digits are approved at once. */
        public String householderPhone;
        public int applyInviteDayLimit = 7;
        public final List<HouseLock> locks = new ArrayList<>();
    }

    /** A user living in a house (owner, family member or approved applicant). */
    public static class Residence {
        public String id;
        public String accountId;
        public String houseId;
        public boolean admin;
        /** "0": unlimited; "1": until checkOutTime (addResidence chooses by the end it is given). */
        public String authType = "1";
        public long checkInTime = now();
        /** 0: open-ended; otherwise the residence (and its public keys) ends then. */
        public long checkOutTime;
        public final Set<String> hiddenLocks = new HashSet<>();

        public boolean active() {
            return checkOutTime <= 0 || checkOutTime > now();
        }
    }

    /** An application for a house; 0 waiting, 1 approved, 2 rejected. */
    public static class Application {
        public String id;
        public String accountId;
        public String houseId;
        public String name;
        public String remark = "";
        public int state;
        public long createTime = now();
    }

    /** A house shared to a family member; 0 waiting, 1 accepted, 2 refused, 3 taken back. */
    public static class FamilyInvite {
        public String id;
        public String fromId;
        public String houseId;
        public String toPhone;
        public String toName = "";
        public String countryCode = "86";
        public String remark = "";
        public int state;
        public boolean deleted;
        public long createTime = now();
    }

    /** A visitor invitation (house or key), or a one-time visitor password (password != null). */
    public static class VisitorInvite {
        public String id;
        public String fromId;
        public String houseId;
        public String lockCode;
        public String toPhone = "";
        public String toName = "";
        public String alias = "";
        public String password;
        public long startTime;
        public long endTime;
        /** 0 valid, 1 taken back, 2 deleted (3, expired, is computed). */
        public int state;
        public boolean sourceDeleted;
        public long createTime = now();
        public final List<String> grantIds = new ArrayList<>();

        public int shownState() {
            return state == 0 && endTime > 0 && endTime < now() ? 3 : state;
        }
    }

    /** A share token behind a QR code (PersonCode / FaceShareToken); it lapses after tokenLifetime. */
    public static class ShareToken {
        public String token;
        public String fromId;
        public boolean house;
        public Map<String, String> fields = new LinkedHashMap<>();
        public long expires;
        public boolean used;
    }

    public static class Notice {
        public int id;
        public String accountId;
        public int sendClassType;
        public int sendType;
        public String title;
        public String content;
        public String linkUrl = "";
        public long createTime = now();
        public final Set<String> readBy = new HashSet<>();
        public final Set<String> deletedBy = new HashSet<>();
    }

    public static class Ad {
        public String id;
        /** "1" list ads (ADLocationInApp_1); "2" open-door ads, for locks in macs. */
        public String location = "1";
        public int adType = 1;
        public String imagePath;
        public String linkUrl = "";
        public int width = 640;
        public int height = 320;
        public String amount;
        public final Set<String> macs = new HashSet<>();
    }

    /** A smart door or gateway bound to an account. */
    public static class SmartDevice {
        public String id;
        public String ownerId;
        public String mac;
        public String name;
        public String type = "1";
        public String password;
        public String secret = "";
        public String cipher = "";
        public String model = "SD-1";
        public String hardwareVersion = "1.0";
        public String firmwareVersion = "1.0.0";
        public String latestFirmware = "1.0.0";
        public String parentMac;
        public final Map<String, String> settings = new LinkedHashMap<>();
        public final Map<String, String> logSwitch = new LinkedHashMap<>();
        public final List<DeviceAuth> auths = new ArrayList<>();
        public final List<Map<String, Object>> logs = new ArrayList<>();
        public final List<Map<String, Object>> oncePasswords = new ArrayList<>();
    }

    public static class DeviceAuth {
        public String authId;
        public String mobile;
        public String name = "";
        public long startTime;
        public long endTime;
        public int times;
        public int useTimes;
        public int isSecond;
    }

    /** A release the version check offers; null: the app is up to date. */
    public static class Release {
        public String version;
        public String updateCode;
        public String downloadAddress;
        public String description;
    }

    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, String> smsCodes = new HashMap<>();
    public final List<String> smsLog = new ArrayList<>();
    public final List<Map<String, String>> adReports = new ArrayList<>();
    public Release release;
    public final Map<String, WeChatUser> weChatUsers = new LinkedHashMap<>();
    /** OAuth codes WeChat issued (code -> openid); each is good for one exchange. */
    public final Map<String, String> weChatCodes = new HashMap<>();
    /** OAuth access tokens (token -> openid). */
    public final Map<String, String> weChatTokens = new HashMap<>();
    public final Map<String, Grant> grants = new LinkedHashMap<>();
    public final Map<String, City> cities = new LinkedHashMap<>();
    public final Map<String, Village> villages = new LinkedHashMap<>();
    public final List<Residence> residences = new ArrayList<>();
    public final Map<String, Application> applications = new LinkedHashMap<>();
    public final Map<String, FamilyInvite> familyInvites = new LinkedHashMap<>();
    public final Map<String, VisitorInvite> visitorInvites = new LinkedHashMap<>();
    public final Map<String, ShareToken> shareTokens = new HashMap<>();
    /** How long a QR share token stays good, in seconds. */
    public long tokenLifetime = 600;
    /** How long a one-time visitor password (/VisitorInvite/PasswordShare) stays good, in seconds. */
    public long visitorPasswordSeconds = 24 * 3600;
    public final List<Notice> notices = new ArrayList<>();
    public final List<Ad> ads = new ArrayList<>();
    public int startAdTime = 3;
    public final Map<String, SmartDevice> devices = new LinkedHashMap<>();
    /** RSSI thresholds by MAC (upper case, no colons) for /V3/User/GetBluetooth. */
    public final Map<String, Integer> rssi = new LinkedHashMap<>();
    /** Suggested RSSI by lock type code, and the defaults, for the same table. */
    public final Map<Integer, Integer> rssiByType = new LinkedHashMap<>();
    public int defaultRssi = -85;
    public int defaultSignalRssi = -75;
    /** Locks that the open API knows, by MAC (upper case, no colons). */
    public final Map<String, Map<String, Object>> openApiDevices = new LinkedHashMap<>();
    /** The app key the open API accepts (the app sends its configured key). */
    public String openApiKey = "YOUR_APP_KEY";
    /** The WeChat app id and secret the OAuth stand-in accepts (what the app is configured with). */
    public String weChatAppId = "YOUR_WECHAT_APP_ID";
    public String weChatAppSecret = "YOUR_WECHAT_APP_SECRET";
    public final List<String> remoteOpens = new ArrayList<>();
    /** Messages synced through /UnlockMessage/SetRead, by account id: S1..S3 as sent. */
    public final Map<String, List<Map<String, String>>> readMarks = new HashMap<>();
    public final List<Map<String, String>> openLogs = new ArrayList<>();
    public final List<Object> analytics = new ArrayList<>();
    /** Uploaded files (avatars), by the path they are served under. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** Weather set for a city name; cities without an entry get weather computed from place and day. */
    public final Map<String, Map<String, Object>> weather = new HashMap<>();

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public synchronized String randomHex(int chars) {
        StringBuilder b = new StringBuilder();
        while (b.length() < chars) {
            b.append(Integer.toHexString(random.nextInt(16)));
        }
        return b.toString().toUpperCase();
    }

    public synchronized Account accountById(String id) {
        for (Account a : accounts.values()) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** The account with this phone under any country code (shares name phones without one). */
    public synchronized Account accountByPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    /** Adds a WeChat user; a test then gets a sign-in code for it with weChatCode. */
    public synchronized WeChatUser addWeChatUser(String openId, String nickname) {
        WeChatUser u = new WeChatUser();
        u.openId = openId;
        // The union id is the open id with a "u" prefix; WeChat itself issues union ids that share
        // no text with the open id.
        u.unionId = "u" + openId;
        u.nickname = nickname;
        weChatUsers.put(openId, u);
        return u;
    }

    /** The code WeChat hands the app in SendAuth.Resp when this user signs in. */
    public synchronized String weChatCode(String openId) {
        if (!weChatUsers.containsKey(openId)) {
            throw new IllegalArgumentException("unknown WeChat user " + openId);
        }
        // A code issued here lapses only when it is exchanged, and it has no time limit; WeChat's
        // own OAuth codes also expire after about five minutes if unused.
        String code = randomHex(32).toLowerCase();
        weChatCodes.put(code, openId);
        return code;
    }

    /** Gives an account the owner key of a lock; share it from the app, or seed shares with addGrant. */
    public synchronized Grant addOwnerKey(Account owner, String mac, String cipher, String alias, int type) {
        Grant g = new Grant();
        g.id = newId();
        g.lockCode = g.id;
        g.mac = mac;
        g.cipher = cipher;
        g.alias = alias;
        g.type = type;
        g.authType = 1;
        g.fromId = owner.id;
        g.fromPhone = owner.phone;
        g.fromName = owner.name;
        g.toId = owner.id;
        g.toPhone = owner.phone;
        g.toName = owner.name;
        g.countryCode = owner.countryCode;
        grants.put(g.id, g);
        return g;
    }

    /** Shares a key to another account (what /V2/Auth/Do does), for seeding. */
    public synchronized Grant addGrant(Grant source, Account to, String kind, long startTime, long endTime) {
        Grant g = new Grant();
        g.id = newId();
        g.kind = kind;
        g.lockCode = source.lockCode;
        g.sourceId = source.id;
        g.mac = source.mac;
        g.cipher = source.cipher;
        g.alias = source.alias;
        g.type = source.type;
        g.authType = "permanent".equals(kind) ? 1 : 0;
        g.fromId = source.toId;
        g.fromPhone = source.toPhone;
        g.fromName = source.toName;
        g.toId = to.id;
        g.toPhone = to.phone;
        g.toName = to.name;
        g.countryCode = to.countryCode;
        g.startTime = startTime;
        g.endTime = endTime;
        grants.put(g.id, g);
        return g;
    }

    public synchronized City addCity(String name, double latitude, double longitude) {
        City c = new City();
        c.id = newId();
        c.name = name;
        c.latitude = latitude;
        c.longitude = longitude;
        cities.put(c.id, c);
        return c;
    }

    public synchronized Village addVillage(City city, String name, String address) {
        Village v = new Village();
        v.id = newId();
        v.cityId = city.id;
        v.name = name;
        v.address = address;
        v.latitude = city.latitude;
        v.longitude = city.longitude;
        villages.put(v.id, v);
        return v;
    }

    public synchronized Building addBuilding(Village v, String name) {
        Building b = new Building();
        b.id = newId();
        b.name = name;
        v.buildings.add(b);
        return b;
    }

    public synchronized Floor addFloor(Building b, String name) {
        Floor f = new Floor();
        f.id = newId();
        f.name = name;
        b.floors.add(f);
        return f;
    }

    public synchronized House addHouse(Floor f, String name, String householderPhone) {
        House h = new House();
        h.id = newId();
        h.name = name;
        h.householderPhone = householderPhone;
        f.houses.add(h);
        return h;
    }

    public synchronized HouseLock addHouseLock(House h, String mac, String cipher, String alias) {
        HouseLock l = new HouseLock();
        l.id = newId();
        l.mac = mac;
        l.cipher = cipher;
        l.alias = alias;
        h.locks.add(l);
        return l;
    }

    public synchronized Residence addResidence(Account a, House h, boolean admin, long checkOutTime) {
        Residence r = new Residence();
        r.id = newId();
        r.accountId = a.id;
        r.houseId = h.id;
        r.admin = admin;
        r.checkOutTime = checkOutTime;
        r.authType = checkOutTime > 0 ? "1" : "0"; // HouseAuthType "0": no end
        residences.add(r);
        return r;
    }

    /** A house shared to a family member (what /V2/Family/Create does); accepted: the member lives there. */
    public synchronized FamilyInvite addFamilyInvite(Account from, House h, Account to, boolean accepted) {
        FamilyInvite f = new FamilyInvite();
        f.id = newId();
        f.fromId = from.id;
        f.houseId = h.id;
        f.toPhone = to.phone;
        f.toName = to.name;
        f.countryCode = to.countryCode;
        f.state = accepted ? 1 : 0;
        familyInvites.put(f.id, f);
        if (accepted && residence(to.id, h.id) == null) {
            addResidence(to, h, false, 0);
        }
        return f;
    }

    public synchronized Notice addNotice(Account to, int sendClassType, String title, String content) {
        Notice n = new Notice();
        n.id = nextId++;
        n.accountId = to == null ? null : to.id;
        n.sendClassType = sendClassType;
        n.title = title;
        n.content = content;
        notices.add(n);
        if (to != null) {
            to.pushes.add(200101);
        }
        return n;
    }

    public synchronized Ad addAd(String location, String linkUrl) {
        Ad ad = new Ad();
        ad.id = newId();
        ad.location = location;
        ad.linkUrl = linkUrl;
        ad.imagePath = "/img/ad/" + ad.id + ".png";
        ads.add(ad);
        return ad;
    }

    /** A device as it leaves the factory: no owner yet, bound by /V3/Auth/DeviceAdd with its PIN. */
    public synchronized SmartDevice addFactoryDevice(String mac, String name, String pin) {
        SmartDevice d = new SmartDevice();
        d.id = newId();
        d.mac = mac.toUpperCase();
        d.name = name;
        d.password = pin;
        d.secret = randomHex(12);
        devices.put(d.mac, d);
        return d;
    }

    public synchronized SmartDevice addDevice(Account owner, String mac, String name, String password) {
        SmartDevice d = new SmartDevice();
        d.id = newId();
        d.ownerId = owner.id;
        d.mac = mac;
        d.name = name;
        d.password = password;
        d.secret = randomHex(12);
        devices.put(mac.toUpperCase(), d);
        return d;
    }

    /** Queues a push type for an account (delivered by /Message/Sync). */
    public synchronized void push(String accountId, int type) {
        Account a = accountId == null ? null : accountById(accountId);
        if (a != null) {
            a.pushes.add(type);
        }
    }

    // Lookups through the village tree.

    public synchronized House house(String houseId) {
        for (Village v : villages.values()) {
            for (Building b : v.buildings) {
                for (Floor f : b.floors) {
                    for (House h : f.houses) {
                        if (h.id.equals(houseId)) {
                            return h;
                        }
                    }
                }
            }
        }
        return null;
    }

    /** {village, building, floor} of a house, or null. */
    public synchronized Object[] placeOf(String houseId) {
        for (Village v : villages.values()) {
            for (Building b : v.buildings) {
                for (Floor f : b.floors) {
                    for (House h : f.houses) {
                        if (h.id.equals(houseId)) {
                            return new Object[]{v, b, f};
                        }
                    }
                }
            }
        }
        return null;
    }

    public synchronized Residence residence(String accountId, String houseId) {
        for (Residence r : residences) {
            if (r.accountId.equals(accountId) && r.houseId.equals(houseId)) {
                return r;
            }
        }
        return null;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String key(String countryCode, String phone) {
        return (countryCode == null || countryCode.isEmpty() ? "86" : countryCode.replace("+", "")) + ":" + phone;
    }

    /** Adds an account whose password is given in plain text (stored as the app sends it: MD5 hex). */
    public synchronized Account addAccount(String countryCode, String phone, String password) {
        Account a = new Account();
        a.id = String.valueOf(nextId++);
        a.phone = phone;
        a.countryCode = countryCode;
        a.passwordMd5 = password == null ? null : md5(password);
        a.name = phone;
        a.nickname = "";
        accounts.put(key(countryCode, phone), a);
        return a;
    }

    public synchronized Account account(String countryCode, String phone) {
        return accounts.get(key(countryCode, phone));
    }

    public synchronized Account byToken(String token) {
        String id = token == null ? null : tokens.get(token);
        for (Account a : accounts.values()) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    public synchronized String issueToken(Account a) {
        String token = new BigInteger(130, random).toString(32);
        tokens.put(token, a.id);
        return token;
    }

    /** The SMS gateway: issues a six-digit code for this phone, country code and purpose, and prints it. */
    public synchronized String sendCode(String countryCode, String phone, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(key(countryCode, phone) + ":" + type, code);
        String line = "SMS to +" + key(countryCode, phone).replace(":", " ") + " (" + type + "): " + code;
        smsLog.add(line);
        System.out.println("[backend] " + line);
        return code;
    }

    /** The last code sent to this phone for this purpose (null if none is pending), for tests. */
    public synchronized String lastCode(String countryCode, String phone, String type) {
        return smsCodes.get(key(countryCode, phone) + ":" + type);
    }

    /** Checks a code against phone, country code and purpose; a matching code is used up. */
    public synchronized void useCode(String countryCode, String phone, String type, String code) {
        String k = key(countryCode, phone) + ":" + type;
        String expected = smsCodes.get(k);
        if (expected == null || !expected.equals(code)) {
            throw new BackendServer.ApiError(-4, "wrong or expired verification code");
        }
        smsCodes.remove(k);
    }
}
