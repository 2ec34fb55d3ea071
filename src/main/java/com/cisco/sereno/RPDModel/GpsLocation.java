package com.cisco.sereno.RPDModel;

/**
 * A position and its address. Latitude and longitude are objects, so an address-only location
 * leaves them null.
 */
public class GpsLocation {

    private Double latitude;
    private Double longitude;
    private String genericLocation;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getGenericLocation() {
        return genericLocation;
    }

    public void setGenericLocation(String genericLocation) {
        this.genericLocation = genericLocation;
    }
}
