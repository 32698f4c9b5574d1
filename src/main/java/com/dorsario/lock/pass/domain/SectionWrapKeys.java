/*
 * Groups the WraperKeys of one KeyCategory into a card model. It picks the strongest device, the
 * freshest scan time and the timeout and out-of-range state from the keys' last ScanDevice. Two
 * flags track the card's life: newAdd stays true until setNotNewAdd, and hasNewKeys is raised by
 * every update until setNoNewKeys. The list-walking methods synchronize on this section.
 */
package com.dorsario.lock.pass.domain;

import android.content.Context;

import com.dorsario.lock.library.scan.ScanDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The nearby keys of one category, shown as one card. A section starts as new; once the card is
 * added, later key changes only mark it as having new keys.
 */
public class SectionWrapKeys {
    /** A section whose freshest scan is older than this has timed out. */
    public static final long SECTION_TIMEOUT = 15000L;

    private final KeyCategory category;
    /**
     * getWraperKeys returns this list itself, not a copy.
     */
    private final List<WraperKey> wraperKeys = new ArrayList<>();
    /**
     * Only setNotNewAdd clears this flag and only reset sets it again, so a section reports as new
     * once per reset.
     */
    private boolean newAdd = true;
    private boolean hasNewKeys;

    public SectionWrapKeys(KeyCategory category) {
        this.category = category;
    }

    public KeyCategory getCategory() {
        return category;
    }

    public String getDesc(Context context) {
        return category.getDesc();
    }

    public List<WraperKey> getWraperKeys() {
        return wraperKeys;
    }

    /** Adds the key, or replaces the one with the same primary key. */
    public synchronized void updateWrapKey(WraperKey key) {
        for (int i = 0; i < wraperKeys.size(); i++) {
            String primaryKey = wraperKeys.get(i).getPrimaryKey();
            // A key whose primary key is null never matches, so each such key is appended as a
            // separate entry.
            if (primaryKey != null && primaryKey.equals(key.getPrimaryKey())) {
                // Replacing in place keeps the key's position in the card while refreshing its
                // scan data.
                wraperKeys.set(i, key);
                hasNewKeys = true;
                return;
            }
        }
        // Both the replace path and the add path raise hasNewKeys, so any update marks the card as
        // changed.
        wraperKeys.add(key);
        hasNewKeys = true;
    }

    public boolean isNewAdd() {
        return newAdd;
    }

    public void setNotNewAdd() {
        newAdd = false;
    }

    public boolean isHasNewKeys() {
        return hasNewKeys;
    }

    public void setNoNewKeys() {
        hasNewKeys = false;
    }

    /** The device of the key with the strongest signal, or null when no key has been scanned. */
    public synchronized ScanDevice getSectionDevice() {
        ScanDevice best = null;
        for (WraperKey key : wraperKeys) {
            ScanDevice device = key.getScanDevice();
            // The strict > keeps the earlier key on equal RSSI. Keys without a scan are skipped,
            // so null means no key in the section was scanned.
            if (device != null && (best == null || device.getRssi() > best.getRssi())) {
                best = device;
            }
        }
        return best;
    }

    public int getSectionRssi() {
        ScanDevice device = getSectionDevice();
        // 0 stands for "no scanned key", so callers cannot tell it apart from a device that
        // reports RSSI 0.
        return device == null ? 0 : device.getRssi();
    }

    /** The time of the freshest scan among the keys. */
    public synchronized long getSectionTime() {
        long time = 0;
        for (WraperKey key : wraperKeys) {
            ScanDevice device = key.getScanDevice();
            // Starting from 0 means a section with no scanned key has time 0.
            if (device != null && device.getTimestamp() > time) {
                time = device.getTimestamp();
            }
        }
        return time;
    }

    public boolean sectionTimeout() {
        // With a section time of 0 the difference is the full current time, so an unscanned
        // section always counts as timed out.
        return System.currentTimeMillis() - getSectionTime() >= SECTION_TIMEOUT;
    }

    /** True when every key of the section is out of range. */
    public synchronized boolean sectionOverDistance() {
        for (WraperKey key : wraperKeys) {
            // One key within range is enough to make the section count as in range.
            if (!key.isOverDistance()) {
                return false;
            }
        }
        // An empty section also reaches this line, so it counts as over distance.
        return true;
    }

    public synchronized void reset() {
        wraperKeys.clear();
        // After reset the section behaves like a newly created one: it is empty, new, and has no
        // pending changes.
        newAdd = true;
        hasNewKeys = false;
    }

    public synchronized SectionWrapKeys deepCopy() {
        SectionWrapKeys copy = new SectionWrapKeys(category);
        for (WraperKey key : wraperKeys) {
            // Each wrapper is copied through its Builder, so the copies are new objects but still
            // share the same KeyBean and ScanDevice instances.
            copy.wraperKeys.add(key.newBuilder().build());
        }
        copy.newAdd = newAdd;
        copy.hasNewKeys = hasNewKeys;
        return copy;
    }
}
