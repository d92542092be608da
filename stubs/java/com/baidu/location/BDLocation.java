// Stand-in for Baidu's location SDK (com.baidu.location), which no package registry serves.
// A location fix as LocationClient reports it, built from what the device's LocationManager knows.
package com.baidu.location;

public class BDLocation {

    /** A fix from satellites (the device's GPS provider). */
    public static final int TypeGpsLocation = 61;
    /** No fix could be had: no enabled provider knew a location, or none was allowed. */
    public static final int TypeCriteriaException = 62;
    /** A fix from another provider (fused, passive, ...). */
    public static final int TypeOffLineLocation = 66;
    /** A fix from cell towers and Wi-Fi (the device's network provider). */
    public static final int TypeNetWorkLocation = 161;

    private double latitude;
    private double longitude;
    private int locType = TypeCriteriaException;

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

    /** How the fix was made, one of the Type constants above. */
    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    @Override
    public String toString() {
        return "BDLocation[type=" + locType + ", lat=" + latitude + ", lng=" + longitude + "]";
    }
}
