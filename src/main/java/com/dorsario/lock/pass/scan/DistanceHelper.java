/*
 * Decides whether a target coordinate lies within 5000 of the current one, using DistanceUtil, and
 * orders scanned keys in place. checkDistance returns its verdict as a DistanceResult pair.
 * sortWrapKeys first picks one ordering from Bluetooth state, location state and
 * ScanDeviceManager's current location. It then runs a single exchange pass over all index pairs.
 */
package com.dorsario.lock.pass.scan;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dorsario.lock.key.opendoor.OpenDoorChecker;
import com.dorsario.lock.pass.domain.WraperKey;
import com.dorsario.lock.pass.rssi.RssiHelper;

import java.util.Collections;
import java.util.List;

/**
 * 距离检测
 */
public class DistanceHelper {
    /**
     * myLatLng is read before any null check, so it must not be null; a missing target is reported
     * out of range with distance -1.
     */
    public static DistanceResult checkDistance(LatLng myLatLng, LatLng targetLatLng) {
        final double latitude = myLatLng.latitude;
        final double longitude = myLatLng.longitude;
        if (null == targetLatLng) {
            // 目标无经纬度时，过滤掉该钥匙
            return new DistanceResult(false, -1);
        } else if (latitude == 0 && longitude == 0) {
            // An own position of exactly 0,0 skips the distance calculation; the key is kept in
            // range with the fixed distance 50001.
            return new DistanceResult(true, 50001);
        } else {
            final double distance = getDistance(new LatLng(latitude,longitude), targetLatLng);
            // The limit is inclusive: a distance of 5000 gives inRange true, and 5000.1 gives
            // false.
            return new DistanceResult(distance <= 5000, distance);
        }
    }

    private static double getDistance(LatLng latLng1,LatLng latLng2){
        return DistanceUtil.getDistance(latLng1,latLng2);
    }

    /**
     * Sorts the list in place with a pairwise swap pass and returns true if anything moved. When
     * Bluetooth is on it orders by RSSI with a tolerance. Otherwise, with the feature
     * enabled and a location, it orders by RSSI or recency; failing both, newest timestamp first.
     */
    public static boolean sortWrapKeys(Context applicationContext, List<WraperKey> list) {
        final boolean awake = OpenDoorChecker.isBluetoothEnabled();
        int tolerance = 0;
        // At most one of sortByRssi and sortByDistance becomes true; with both false, the
        // newest-timestamp branch runs.
        boolean sortByDistance = false;
        boolean sortByRssi = false;

        if (awake) {
            tolerance = RssiHelper.getError();
            sortByRssi = true;
        } else {
            // The location is fetched even when location is off, but it only counts together with
            // isLocationEnabled.
            LatLng location = ScanDeviceManager.getInstance(applicationContext).getCurrentLocation();
            if (OpenDoorChecker.isLocationEnabled(applicationContext) && location != null) {
                sortByDistance = true;
            }
        }

        final int length = list.size();
        boolean sorted = false;
        for (int i = 0; i < length; i ++) {
            for (int j = i + 1; j < length; j ++) {
                if (sortByRssi) {
                    int rssiA = list.get(i).getScanDevice().getRssi();
                    int rssiB = list.get(j).getScanDevice().getRssi();
                    // Swaps only when B beats A by more than the tolerance. For example, with A at -60 and
                    // tolerance 5, a B of -54 or stronger is moved forward.
                    if (rssiB > rssiA + tolerance) {
                        Collections.swap(list, i, j);
                        sorted = true;
                    }
                } else if (sortByDistance) {
                    int rssiA = list.get(i).getScanDevice().getRssi();
                    int rssiB = list.get(j).getScanDevice().getRssi();
                    // Here RSSI decides only when two values differ by more than 100, and the
                    // lower one then moves forward: A at -50 and B at -160 swap. Closer values
                    // fall back to newest timestamp first.
                    if (Math.abs(rssiA - rssiB) > 100) {
                        if (rssiB < rssiA) {
                            Collections.swap(list, i, j);
                            sorted = true;
                        }
                    } else {
                        long timestampA = list.get(i).getScanDevice().getTimestamp();
                        long timestampB = list.get(j).getScanDevice().getTimestamp();
                        if (timestampB > timestampA) {
                            Collections.swap(list, i, j);
                            sorted = true;
                        }
                    }
                } else {
                    long timestampA = list.get(i).getScanDevice().getTimestamp();
                    long timestampB = list.get(j).getScanDevice().getTimestamp();
                    if (timestampB > timestampA) {
                        Collections.swap(list, i, j);
                        sorted = true;
                    }
                }
            }
        }
        // True means the caller's list order changed.
        return sorted;
    }


    /**
     * Plain mutable holder; the no-argument constructor leaves inRange false and distance 0.
     */
    public static class DistanceResult {
        public boolean inRange;
        public double distance;

        public DistanceResult() {
        }

        public DistanceResult(boolean inRange, double distance) {
            this.inRange = inRange;
            this.distance = distance;
        }
    }
}
