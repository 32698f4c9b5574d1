/*
 * Immutable pair of the requester's type number and the result. A failure is a TerminusLocation
 * with STATUS_FAILED, not a null location, so getLocation is non-null for every event
 * LocationHelper posts.
 */
package com.dorsario.baselib.location;

import com.dorsario.baselib.event.Event;

/**
 * Posted on the event bus by LocationHelper with each answer to a location request. type is the
 * number the requester passed to requestLocation / startLocation, so each can tell its own
 * answers apart.
 */
public class LocationEvent implements Event {
    private final int type;
    private final TerminusLocation location;

    public LocationEvent(int type, TerminusLocation location) {
        this.type = type;
        this.location = location;
    }

    public int getType() {
        return type;
    }

    public TerminusLocation getLocation() {
        return location;
    }
}
