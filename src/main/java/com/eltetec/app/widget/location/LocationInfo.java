/*
 * Serializable bean that carries a picked place: its coordinates, two address texts and an
 * optional map screenshot as bytes.
 */
package com.eltetec.app.widget.location;

import java.io.Serializable;

/**
 * The place picked in LocationActivity, handed back under the "loc" extra. Latitude and
 * longitude are degrees times 1E6, as LocationMessage keeps them.
 */
public class LocationInfo implements Serializable {
    /**
     * Stored as int degrees times 1E6, e.g. 39.915 degrees is kept as 39915000; in this form any
     * valid latitude or longitude fits the int range.
     */
    private int latitude;
    private int longitude;
    private String address;
    private String addressRoad;//地址
    /**
     * Held in the object itself, so it travels with it when serialized into the extra.
     */
    private byte[] mapScreen;//地图截图

    public int getLatitude() {
        return latitude;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    public int getLongitude() {
        return longitude;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressRoad() {
        return addressRoad;
    }

    public void setAddressRoad(String addressRoad) {
        this.addressRoad = addressRoad;
    }

    public byte[] getMapScreen() {
        return mapScreen;
    }

    public void setMapScreen(byte[] mapScreen) {
        this.mapScreen = mapScreen;
    }
}
