/*
 * Shared base for key scanners. It holds the loaded keys, their wrapped forms and the per-category
 * sections, and controls the scanning thread with one ReentrantLock and two conditions. A subclass
 * loop calls lock() to park until the tab is ready and, while waiting is set, until a UI listener
 * is installed; setSectionListener and signal() wake it. Results reach the UI through the
 * forwarder, which posts each callback to the main looper, where the listener is read when the
 * callback runs.
 */
package com.dorsario.lock.pass.scan;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.dorsario.lock.key.bean.KeyBean;
import com.dorsario.lock.pass.domain.KeyCategory;
import com.dorsario.lock.pass.domain.SectionWrapKeys;
import com.dorsario.lock.pass.domain.WraperKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class KeyScannerBase {

    static protected boolean DEBUG = false;

    public LatLng location;

    /**
     * Number of threads parked on keysAvailable inside lock(). It is raised before await and
     * lowered after waking, and in this class it only feeds the log lines.
     */
    public final AtomicInteger waitingCount = new AtomicInteger(0);
    /**
     * Subclasses report section changes through this; a ResultForwarder re-posts each event so the
     * UI listener is called on the main thread.
     */
    protected SectionListener forwarder = new ResultForwarder();

    public abstract void shutdown(ScanCallback2 callback);
    public abstract void stopSearch();

    public interface ScanCallback2 {
        void onSuccess();
    }

    /**
     * Bound to the main looper, so every runnable the forwarder posts runs on the UI thread in
     * posting order.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * indicate the start status
     */
    protected final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * While true, the second phase of lock() holds the calling thread until a section listener is
     * installed.
     */
    protected final AtomicBoolean waiting = new AtomicBoolean(false);
    /**
     * Set when the stored keys change; the search loop reloads them from the database and clears
     * it.
     */
    protected final AtomicBoolean keysDirty = new AtomicBoolean(false);

    protected final List<KeyBean> keys = new CopyOnWriteArrayList<>();
    protected final Map<String, WraperKey> keyMap = new ConcurrentHashMap<>();
    protected final Map<KeyCategory, SectionWrapKeys> categoryKeys = new ConcurrentHashMap<>();
    protected final Lock mutex = new ReentrantLock();
    protected final Condition keysAvailable = mutex.newCondition();

    /**
     * Starts true, so the first phase of lock() passes straight through until something clears it.
     */
    protected AtomicBoolean tabReady = new AtomicBoolean(true);
    protected final Condition tabCondition = mutex.newCondition();

    public SectionListener listener;

    /**
     * Builds a new map of only the sections holding at least one key, each value being what
     * deepCopy returns; if no section has keys the result is empty.
     */
    public Map<KeyCategory, SectionWrapKeys> getSections() {
        Map<KeyCategory, SectionWrapKeys> nonEmptySections = new HashMap<>();
        for(Map.Entry<KeyCategory, SectionWrapKeys> entry: categoryKeys.entrySet()) {
            if (entry.getValue().getWraperKeys().size() > 0) {
                nonEmptySections.put(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        return nonEmptySections;
    }

    /**
     * Returns the live concurrent map, not a copy, so callers see later additions and the clear
     * done inside lock().
     */
    public Map<String, WraperKey> getWrapKeys() {
        return keyMap;
    }

    public boolean hasLoadedKeys() {
        return keys != null && keys.size() > 0;
    }

    /**
     * Resets every section before installing the listener, then wakes every thread parked in lock().
     * signalAll wakes all waiters.
     */
    public void setSectionListener(SectionListener listener) {
        mutex.lock();
        try {
            reset();
            this.listener = listener;
            keysAvailable.signalAll();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            mutex.unlock();
        }
    }

    private void reset() {
        for(SectionWrapKeys sectionKeys: categoryKeys.values()) {
            sectionKeys.reset();
        }
    }

    /**
     * A thread already past lock() keeps running, but the next lock() with waiting set parks
     * again, and forwarder events posted but not yet run are dropped.
     */
    public void clearSectionListener() {
        mutex.lock();
        try {
            listener = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mutex.unlock();
        }
    }

    // Blocks while the tab is not ready, then while waiting with no listener set.
    protected void lock() {
        // First phase: the flag is read once without the mutex and again after locking, so a
        // thread whose flag turned true in between does not park.
        while(!tabReady.get()) {
            mutex.lock();
            try {
                if (tabReady.get()) {
                    break;
                }
                Log.i("SearchHelper", "enterTab loop await!!!");
                tabCondition.await();
                Log.i("SearchHelper", "enterTab loop signal!!!");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mutex.unlock();
            }
        }

        // Second phase: runs only while waiting is set, and ends once a listener exists, checked
        // both before and after taking the mutex.
        while (waiting.get()) {
            if (listener != null) {
                break;
            }
            mutex.lock();
            try {
                if (listener != null) {
                    break;
                }
                // Emptied before each park, so getWrapKeys shows no keys while scanning is held.
                keyMap.clear();
                Log.i("SearchHelper", "loop await waiting count: " + waitingCount.incrementAndGet());
                keysAvailable.await();
                Log.i("SearchHelper", "loop signal waiting count: " + waitingCount.decrementAndGet());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mutex.unlock();
            }
        }
    }

    /**
     * Wakes a single parked thread, unlike setSectionListener which wakes all. A woken thread
     * leaves lock() only if waiting was cleared or a listener is set; otherwise it empties keyMap
     * and parks again.
     */
    protected void signal() {
        mutex.lock();
        try {
            keysAvailable.signal();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mutex.unlock();
        }
    }

    /**
     * Each callback is re-posted to mHandler, and each runnable reads listener when it runs, so
     * events queued after clearSectionListener are dropped and a replacement listener receives
     * them.
     */
    class ResultForwarder implements SectionListener {
        @Override
        public void onSectionUpdated(final SectionWrapKeys sectionKeys) {
            // deepCopy is called on the caller's thread before posting, so the runnable holds its
            // result rather than the live section passed in.
            final SectionWrapKeys sections = sectionKeys.deepCopy();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSectionUpdated(sections);
                    }
                }
            });
        }

        @Override
        public void onCategoryRemoved(final KeyCategory category) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onCategoryRemoved(category);
                    }
                }
            });
        }

        @Override
        public void onSectionAdded(final SectionWrapKeys sectionKeys) {
            final SectionWrapKeys sections = sectionKeys.deepCopy();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSectionAdded(sections);
                    }
                }
            });
        }

        @Override
        public void onSectionsChanged() {
            mHandler.post(ForwardRunnable.create(this));
        }

        /**
         * Runs on the main thread from ForwardRunnable and relays onSectionsChanged only if a
         * listener is set at that moment.
         */
        final void dispatchLoadFinished() {
            if (listener != null) {
                listener.onSectionsChanged();
            }
        }
    }
}
