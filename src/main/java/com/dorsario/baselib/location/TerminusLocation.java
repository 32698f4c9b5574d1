/*
 * Immutable value object whose fields are all set once in the constructor. failed() is
 * package-private, so within this package, such as in LocationHelper, failures are built through
 * it. Callers should check getStatus before using the coordinates, since a failure reads as 0,0.
 */
package com.dorsario.baselib.location;

/**
 * A location fix as LocationHelper hands it on: its status, coordinates and, when the geocoder
 * knows it, the city. A failed fix has 0 coordinates and no city.
 */
public class TerminusLocation {
    public enum LocationStatus {
        STATUS_SUCCESS,
        STATUS_FAILED
    }

    private final LocationStatus status;
    private final double latitude;
    private final double longitude;
    private final String city;

    public TerminusLocation(LocationStatus status, double latitude, double longitude, String city) {
        this.status = status;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    static TerminusLocation failed() {
        return new TerminusLocation(LocationStatus.STATUS_FAILED, 0, 0, null);
    }

    public LocationStatus getStatus() {
        return status;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The city name, or "" when it is not known.
     */
    public String getCity() {
        // Never returns null, so a display can use it directly; toString still shows the raw null.
        return city != null ? city : "";
    }

    @Override
    public String toString() {
        return "TerminusLocation{" + status + ", " + latitude + "," + longitude + ", " + city + "}";
    }
}
