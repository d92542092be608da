// Stand-in for Baidu's location SDK (com.baidu.location), which no package registry serves.
// A location fix as LocationClient reports it, built from what the device's LocationManager knows.
package com.baidu.location;

public class BDLocation {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
