/*
 * Turns raw device orientation readings into three coarse rotations, -90, 0 and 90, and shares
 * them with registered listeners through one process-wide instance. The sensor is enabled when the
 * first listener is added and disabled when the last is removed. Every reading is passed on
 * together with the previous rotation, even when the rotation has not changed.
 */
package com.dorsario.component.camera;

import android.content.Context;
import android.view.OrientationEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrientationTracker extends OrientationEventListener {
    private static OrientationTracker instance;
    private final List<OrientationTracker.OrientationListener> listeners = new ArrayList();
    private int previousRotation = 0;
    private int currentRotation = 0;

    private OrientationTracker(Context context) {
        super(context);
    }

    public static synchronized OrientationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new OrientationTracker(context);
        }
        return instance;
    }


    public void addListener(OrientationTracker.OrientationListener listener) {
        // The sensor turns on only on the transition from no listeners to one, so adding listeners
        // does not toggle it repeatedly.
        if (this.listeners.isEmpty()) {
            this.enable();
        }
        this.listeners.add(listener);
    }

    public void removeListener(OrientationTracker.OrientationListener listener) {
        this.listeners.remove(listener);
        if (this.listeners.isEmpty()) {
            this.disable();
        }

    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Readings within 30 degrees of upright map to 0, and the bands 61–120, 151–210 and
        // 241–300 map to -90, 0 and 90. Readings in the gaps between bands, and the unknown value
        // -1, keep the last rotation. For example, 100 gives -90, and a following 130 still
        // reports -90.
        if ((orientation < 0 || orientation > 30) && (orientation <= 330 || orientation > 360)) {
            if (orientation > 60 && orientation <= 120) {
                this.currentRotation = -90;
            } else if (orientation > 150 && orientation <= 210) {
                this.currentRotation = 0;
            } else if (orientation > 240 && orientation <= 300) {
                this.currentRotation = 90;
            }
        } else {
            this.currentRotation = 0;
        }

        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            OrientationTracker.OrientationListener listener = (OrientationTracker.OrientationListener)iterator.next();
            if (listener != null) {
                listener.onRotationChanged(this.currentRotation, this.previousRotation);
            }
        }

        // Recorded after notifying, so listeners receive the new rotation alongside the one from
        // the previous event.
        this.previousRotation = this.currentRotation;
    }

    public interface OrientationListener {
        void onRotationChanged(int rotation, int previousRotation);
    }
}
