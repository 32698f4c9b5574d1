/*
 * Runs in three stages. The public request methods post to the main thread, where locate or
 * requestFix obtain a Location; deliver then turns it into a TerminusLocation on the ThreadPool
 * and posts a LocationEvent. locate answers from the newest last known fix across enabled
 * providers when it is under two minutes old; otherwise it falls through to requestFix. requestFix
 * asks the best coarse provider for one update and arms a timeout, and a shared done flag makes
 * the fix and the timeout exclusive.
 */
package com.dorsario.baselib.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dorsario.baselib.cache.CacheManager;
import com.dorsario.baselib.event.EventBusHelper;
import com.dorsario.baselib.thread.ThreadPool;
import com.dorsario.baselib.util.AppContextHolder;

import java.util.List;
import java.util.Locale;

/**
 * The phone's location through Android's LocationManager. Each request ends in exactly one
 * LocationEvent on the event bus: a fresh fix (STATUS_SUCCESS), or STATUS_FAILED when location is
 * off, not permitted, or no fix comes within 15 seconds. A successful fix is also cached: "lat,lng"
 * under TerminusLocation's class name and the city under that name + "_key".
 */
public final class LocationHelper {
    private static final String TAG = "LocationHelper";
    private static final long TIMEOUT_MS = 15000;
    /** A last known fix younger than this is answered at once. */
    private static final long MAX_AGE_MS = 2 * 60 * 1000;
    private static volatile LocationHelper instance;

    private LocationHelper() {
    }

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Whether any location provider (GPS or network) is on.
     */
    public boolean isLocationEnabled(Context context) {
        LocationManager lm = manager(context);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public boolean isGpsEnabled(Context context) {
        LocationManager lm = manager(context);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Asks for one fix; the answer is posted as LocationEvent(type, …).
     */
    public void requestLocation(final int type) {
        // Posting to the main looper keeps the provider calls and the done flag on one thread,
        // whatever thread the caller is on.
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                locate(type);
            }
        });
    }

    /**
     * Starts locating for a screen that is opening; like requestLocation, but a recent last known
     * fix is not enough: a fresh fix is always waited for.
     */
    public void startLocation(final int type) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                requestFix(type);
            }
        });
    }

    /** Main thread. */
    void locate(int type) {
        Context context = AppContextHolder.getContext();
        LocationManager lm = manager(context);
        if (lm == null) {
            deliver(type, null);
            return;
        }
        try {
            Location best = null;
            // getProviders(true) lists only enabled providers, and the newest fix by getTime wins
            // regardless of its accuracy.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            // Age is measured against wall-clock time: a fix from 90 s ago is delivered at once,
            // while one from 3 min ago, or no fix at all, goes on to requestFix.
            if (best != null && System.currentTimeMillis() - best.getTime() < MAX_AGE_MS) {
                deliver(type, best);
                return;
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no location permission: " + e);
            deliver(type, null);
            return;
        }
        requestFix(type);
    }

    /** Main thread. */
    void requestFix(final int type) {
        final LocationManager lm = manager(AppContextHolder.getContext());
        if (lm == null) {
            deliver(type, null);
            return;
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // With enabledOnly true, a null provider means no enabled provider meets the criteria, so
        // the request fails at once.
        String provider = lm.getBestProvider(criteria, true);
        if (provider == null) {
            deliver(type, null);
            return;
        }
        // A one-element array lets both anonymous classes set the same flag, and since both run on
        // the main looper, no lock is needed. Whichever of onLocationChanged and the timeout runs
        // first sets the flag and delivers; the other then does nothing.
        final boolean[] done = new boolean[1];
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!done[0]) {
                    done[0] = true;
                    lm.removeUpdates(this);
                    deliver(type, location);
                }
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String p) {
            }

            @Override
            public void onProviderDisabled(String p) {
            }
        };
        try {
            // Passing the main looper makes the listener run on the same thread as the timeout
            // runnable.
            lm.requestSingleUpdate(provider, listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "cannot request location: " + e);
            deliver(type, null);
            return;
        }
        // The timeout is armed only after the request succeeds; on the early returns above no
        // listener is registered, so there is nothing to cancel.
        mainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!done[0]) {
                    done[0] = true;
                    lm.removeUpdates(listener);
                    deliver(type, null);
                }
            }
        }, TIMEOUT_MS);
    }

    /**
     * Posts the answer; for a fix the city is looked up first, off the main thread.
     */
    void deliver(final int type, final Location location) {
        if (location == null) {
            EventBusHelper.getInstance().post(new LocationEvent(type, TerminusLocation.failed()));
            return;
        }
        // Geocoding can go over the network, so the lookup, the cache writes and the post run on a
        // pool thread. A successful fix's event is therefore posted from that thread, not the main
        // one.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String city = lookUpCity(location);
                TerminusLocation result = new TerminusLocation(TerminusLocation.LocationStatus.STATUS_SUCCESS,
                        location.getLatitude(), location.getLongitude(), city);
                CacheManager cache = CacheManager.getInstance();
                // Stored as "lat,lng" with Java's default double formatting. The city key is
                // written only when a city was found, so otherwise an older cached city stays.
                cache.put(TerminusLocation.class.getName(), result.getLatitude() + "," + result.getLongitude());
                if (!TextUtils.isEmpty(city)) {
                    cache.put(TerminusLocation.class.getName() + "_key", city);
                }
                EventBusHelper.getInstance().post(new LocationEvent(type, result));
            }
        });
    }

    private static String lookUpCity(Location location) {
        Context context = AppContextHolder.getContext();
        if (context == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address a = addresses.get(0);
                // Falls back to the admin area when the address has no locality. Either may still
                // be null, which TerminusLocation.getCity reports as an empty string.
                return a.getLocality() != null ? a.getLocality() : a.getAdminArea();
            }
        } catch (Exception e) {
            Log.w(TAG, "geocoder failed: " + e);
        }
        return null;
    }

    private static Handler mainHandler() {
        // Creates a new Handler per call; all of them share the main looper's queue.
        return new Handler(Looper.getMainLooper());
    }

    private static LocationManager manager(Context context) {
        return context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
