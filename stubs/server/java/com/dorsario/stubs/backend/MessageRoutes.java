/*
 * Part of the backend stand-in (see BackendServer): notices and their read/delete marks, the push
 * types waiting for an account (/Message/Sync), synced unlock messages, ads with their statistics,
 * and the weather.
 */
package com.dorsario.stubs.backend;

import com.dorsario.stubs.backend.BackendServer.ApiError;
import com.dorsario.stubs.backend.BackendState.Account;
import com.dorsario.stubs.backend.BackendState.Ad;
import com.dorsario.stubs.backend.BackendState.Notice;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.dorsario.stubs.backend.Routes.collection;
import static com.dorsario.stubs.backend.Routes.intOf;
import static com.dorsario.stubs.backend.Routes.session;

final class MessageRoutes {

    private MessageRoutes() {
    }

    static Map<String, Object> adBean(BackendServer server, Ad ad) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", ad.id);
        m.put("ImageURL", server.baseUrl() + ad.imagePath);
        m.put("ADURL", ad.linkUrl);
        m.put("Width", ad.width);
        m.put("Height", ad.height);
        if (ad.adType == 3) {
            m.put("Amount", ad.amount);
            m.put("TotalAmount", ad.amount);
            m.put("Times", "1");
            m.put("URL", ad.linkUrl);
        }
        return m;
    }

    static void register(BackendServer server, BackendState s) {
        server.on("PushAppMessage/FindPageList", r -> {
            Account a = session(s, r);
            int classType = intOf(r.get("SendClassType"), 0);
            int isRead = intOf(r.get("IsRead"), -1);
            int sendType = intOf(r.get("SendType"), -1);
            List<Map<String, Object>> all = new ArrayList<>();
            List<Notice> shown = new ArrayList<>();
            for (int i = s.notices.size() - 1; i >= 0; i--) {
                Notice n = s.notices.get(i);
                boolean read = n.readBy.contains(a.id);
                if ((n.accountId == null || n.accountId.equals(a.id)) && !n.deletedBy.contains(a.id)
                        && (classType == 0 || classType == n.sendClassType)
                        && (sendType < 0 || sendType == n.sendType)
                        && (isRead < 0 || (isRead == 1) == read)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("Id", n.id);
                    m.put("Title", n.title);
                    m.put("Content", n.content);
                    m.put("LinkUrl", n.linkUrl);
                    m.put("CreateTime", n.createTime);
                    m.put("IsRead", read);
                    all.add(m);
                    shown.add(n);
                }
            }
            int size = intOf(r.get("PageSize"), 20);
            Map<String, Object> page = collection(all, intOf(r.get("PageIndex"), 1), size <= 0 ? 20 : size);
            for (Object o : (List<?>) page.get("Items")) {
                for (Notice n : shown) {
                    if (((Map<?, ?>) o).get("Id").equals(n.id)) {
                        n.readBy.add(a.id);
                    }
                }
            }
            return page;
        });
        server.on("/V2/AppMessage/Delete", r -> {
            Account a = session(s, r);
            int id = intOf(r.require("MessageId"), -1);
            for (Notice n : s.notices) {
                if (n.id == id && (n.accountId == null || n.accountId.equals(a.id))) {
                    n.deletedBy.add(a.id);
                    return null;
                }
            }
            throw new ApiError(-2, "no such message");
        });
        server.on("/Message/Sync", r -> {
            Account a = session(s, r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Integer type : a.pushes) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("Type", type);
                list.add(m);
            }
            a.pushes.clear();
            return list;
        });
        server.on("/UnlockMessage/SetRead", r -> {
            Account a = session(s, r);
            Map<String, String> marks = new LinkedHashMap<>();
            for (String k : new String[]{"S1", "S2", "S3"}) {
                marks.put(k, r.get(k) == null ? "" : r.get(k));
            }
            s.readMarks.computeIfAbsent(a.id, k -> new ArrayList<>()).add(marks);
            return null;
        });
        server.on("/Advertisement/GetUserADList", r -> {
            session(s, r);
            List<Map<String, Object>> list = new ArrayList<>();
            List<String> macs = new ArrayList<>();
            for (Ad ad : s.ads) {
                if ("1".equals(ad.location)) {
                    list.add(adBean(server, ad));
                } else {
                    for (String mac : ad.macs) {
                        if (!macs.contains(KeyRoutes.normMac(mac))) {
                            macs.add(KeyRoutes.normMac(mac));
                        }
                    }
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ADLocationInApp_1", list);
            m.put("ADLocationInApp_2", macs);
            m.put("StartADTime", s.startAdTime);
            return m;
        });
        server.on("/Advertisement/GetAD", r -> {
            session(s, r);
            String location = r.get("ADLocationInApp") == null ? "2" : r.get("ADLocationInApp");
            String mac = KeyRoutes.normMac(r.get("MacAddress"));
            for (Ad ad : s.ads) {
                boolean forMac = false;
                for (String m : ad.macs) {
                    forMac |= KeyRoutes.normMac(m).equals(mac);
                }
                if (location.equals(ad.location) && ("1".equals(location) || forMac)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("ADType", ad.adType);
                    m.put("Details", adBean(server, ad));
                    return m;
                }
            }
            return null;
        });
        server.on("/Advertisement/Statistical", r -> {
            String id = r.require("ADId");
            boolean known = false;
            for (Ad ad : s.ads) {
                known |= ad.id.equals(id);
            }
            if (!known) {
                throw new ApiError(-2, "no such ad");
            }
            s.adReports.add(new LinkedHashMap<>(r.form));
            return null;
        });
        server.on("/Life/Weather", r -> weather(s, r.get("CityName"), r.get("Location")));
    }

    /** Weather for a city: set by a test in state.weather, or worked out from the place and the day. */
    static Map<String, Object> weather(BackendState s, String city, String location) {
        double lat = Double.NaN;
        if (location != null && location.contains(",")) {
            try {
                lat = Double.parseDouble(location.split(",")[0].trim());
            } catch (NumberFormatException e) {
                throw new ApiError(-2, "Location must be \"lat,lng\"");
            }
        }
        if ((city == null || city.isEmpty()) && Double.isNaN(lat)) {
            throw new ApiError(-2, "CityName or Location is required");
        }
        if (city == null || city.isEmpty()) {
            city = nearestCity(s, location);
        }
        Map<String, Object> set = s.weather.get(city);
        if (set != null) {
            return set;
        }
        if (Double.isNaN(lat)) {
            for (BackendState.City c : s.cities.values()) {
                if (c.name.equals(city)) {
                    lat = c.latitude;
                }
            }
        }
        if (Double.isNaN(lat)) {
            lat = 30;
        }
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> forecast = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            LocalDate d = today.plusDays(i);
            // Warmer nearer the equator and in the hemisphere's summer.
            double season = Math.cos(2 * Math.PI * (d.getDayOfYear() - 200) / 365.0) * (lat >= 0 ? 1 : -1);
            int high = (int) Math.round(32 - Math.abs(lat) * 0.45 + season * 10);
            int low = high - 8;
            // This stub does not look up a real forecast: the condition comes from a hash of the
            // city and the date, and the temperatures from the latitude and the day of the year.
            // The same city and day therefore always give the same made-up forecast, unlike a live
            // weather service, which reports forecasts from observed data.
            int weatherId = Math.floorMod((city + d).hashCode(), 14);
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("Date", d.toString());
            w.put("Weekday", d.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
            w.put("Temperature", ((high + low) / 2) + "°");
            w.put("Low", low + "°");
            w.put("High", high + "°");
            w.put("WeatherId", weatherId);
            w.put("WeatherName", WEATHER_NAMES[weatherId]);
            w.put("Pm25Quality", new String[]{"good", "moderate", "unhealthy"}[Math.floorMod((city + d).hashCode() >> 4, 3)]);
            List<Integer> carLimit = new ArrayList<>();
            int dow = d.getDayOfWeek().getValue();
            if (dow <= 5) {
                carLimit.add(dow % 5);
                carLimit.add(dow % 5 + 5);
            }
            w.put("CarLimit", carLimit);
            forecast.add(w);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("CityName", city);
        m.put("Today", forecast.get(0));
        m.put("Forecast", forecast.subList(1, forecast.size()));
        return m;
    }

    static final String[] WEATHER_NAMES = {"Sunny", "Cloudy", "Overcast", "Shower", "Thundershower",
            "Thundershower with hail", "Sleet", "Light rain", "Moderate rain", "Heavy rain", "Storm",
            "Heavy storm", "Severe storm", "Snow flurry"};

    static String nearestCity(BackendState s, String location) {
        String[] ll = location.split(",");
        double lat = Double.parseDouble(ll[0].trim());
        double lng = ll.length > 1 ? Double.parseDouble(ll[1].trim()) : 0;
        String best = String.format(Locale.ROOT, "%.2f,%.2f", lat, lng);
        double bestDist = Double.MAX_VALUE;
        for (BackendState.City c : s.cities.values()) {
            double d = Math.hypot(c.latitude - lat, c.longitude - lng);
            if (d < bestDist) {
                bestDist = d;
                best = c.name;
            }
        }
        return best;
    }
}
