/*
 * Immutable box of four int coordinates set once in the constructor. In micro-degrees an int
 * covers ±2147 degrees, so any latitude or longitude fits; 39.9 degrees is stored as 39900000.
 */
package com.eltetec.app.model;

/**
 * A box on the map in micro-degrees (degrees × 1E6): the north-east (right top) and south-west
 * (left bottom) corners.
 */
public class MBound {
    private int rightTopLat;
    private int rightTopLng;
    private int leftBottomLat;
    private int leftBottomLng;

    /**
     * Takes the north-east latitude and longitude first, then the south-west pair; nothing checks
     * that the corners really lie that way round.
     */
    public MBound(int rightTopLat, int rightTopLng, int leftBottomLat, int leftBottomLng) {
        this.rightTopLat = rightTopLat;
        this.rightTopLng = rightTopLng;
        this.leftBottomLat = leftBottomLat;
        this.leftBottomLng = leftBottomLng;
    }

    public int getRightTopLat() {
        return rightTopLat;
    }

    public int getRightTopLng() {
        return rightTopLng;
    }

    public int getLeftBottomLat() {
        return leftBottomLat;
    }

    public int getLeftBottomLng() {
        return leftBottomLng;
    }
}
