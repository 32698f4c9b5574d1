/*
 * Runs a time-limited Bluetooth scan session on a worker thread that other threads can end or
 * extend. start() records the start time and, when no session is running, submits a
 * ScanLoopRunnable to the thread pool, which calls scanLoop. scanLoop starts the BluetoothScanner
 * if it is idle and Bluetooth is on, then waits on mLock until two minutes after the latest
 * start(), or until stop() or setKeepAlive() notifies it. The fields running, keepAlive and
 * startTime are read and written under mLock, apart from getDeadline's read of startTime.
 */
package com.dorsario.lock.key.opendoor;

import android.content.Context;
import android.util.Log;

import com.dorsario.baselib.thread.ThreadPool;
import com.dorsario.lock.key.TerminusBluetoothScanner;
import com.dorsario.lock.library.scan.BluetoothScanner;

public final class BootstrapScanHelper {
    private final Context mContext;
    private final Object mLock = new Object();

    private boolean keepAlive;
    private long startTime;
    private boolean running;

    public BootstrapScanHelper(Context context) {
        this.mContext = context;
    }

    private static BootstrapScanHelper instance;

    /**
     * Lazily creates one shared instance with double-checked locking and stores the application
     * context, so the long-lived singleton does not hold on to an activity.
     */
    public static BootstrapScanHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (BootstrapScanHelper.class) {
                if (instance == null) {
                    instance = new BootstrapScanHelper(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public void start() {
        synchronized (mLock) {
            // Each call moves the deadline to two minutes from now, even while a session is
            // running; only a call made while idle submits a new loop.
            startTime = System.currentTimeMillis();

            if (!running) {
                running = true;
                ThreadPool.getInstance().execute(ScanLoopRunnable.create(this));
            }
        }
    }

    final void scanLoop() {
        synchronized (mLock) {
            BluetoothScanner scanner = BluetoothScanner.getInstance(mContext);

            if (!scanner.isScanning()) {
                TerminusBluetoothScanner terminusScanner = TerminusBluetoothScanner.getInstance();
                if (terminusScanner.isBluetoothEnabled()) {
                    scanner.startScan();
                }
            }

            try {
                long endTime = startTime + 120000L;
                long waitTime = endTime - System.currentTimeMillis();
                if (waitTime > 0) {
                    // wait releases mLock, so stop() and setKeepAlive() can run and wake this
                    // thread early.
                    // A start() meanwhile moves the deadline, and the wait goes on to it.
                    do {
                        mLock.wait(waitTime);
                    } while (running && (waitTime = getDeadline() - System.currentTimeMillis()) > 0);
                    Log.e("BootstrapSacnHelper", "notify");

                    // The scan is stopped when stop() ended the session or keepAlive is off; with
                    // keepAlive set and the deadline reached, the scanner is left scanning after
                    // the session ends.
                    if (!running || !keepAlive) {
                        if (scanner.isScanning()) {
                            scanner.stopScan();
                        }
                    }

                    // Clearing running lets the next start() submit a fresh loop.
                    running = false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void stop() {
        synchronized (mLock) {
            if (!running) {
                return;
            }

            // Clearing running before notify makes the waiting loop's condition fail, so it leaves
            // the wait and stops the scan.
            running = false;
            mLock.notify();
        }
    }

    public void setKeepAlive(boolean value) {
        synchronized (mLock) {
            if (!running) {
                return;
            }

            this.keepAlive = value;

            long endTime = startTime + 120000L;
            long waitTime = endTime - System.currentTimeMillis();
            // Only switching keepAlive on after the deadline has passed wakes the loop; otherwise
            // the new value is read when the wait ends.
            if (value && waitTime <= 0) {
                mLock.notify();
            }
        }
    }

    public boolean isRunning() {
        synchronized (mLock) {
            return running;
        }
    }

    public long getDeadline() {
        // two minutes after the last start
        return startTime + 120000L;
    }
}
