package com.ixtatec.assistant;

/**
 * A device position in degrees.
 */
public final class GeoLocation {
    /**
     * Boxed, so a holder may set them to null; the constructor always sets both.
     */
    public Double latitude;
    public Double longitude;

    public GeoLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
