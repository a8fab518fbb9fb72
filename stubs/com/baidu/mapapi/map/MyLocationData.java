// Stand-in for the Baidu map SDK (not served by any registry): only the members this app calls.
package com.baidu.mapapi.map;

/**
 * The user's own position as shown on the location layer.
 */
public class MyLocationData {

    public final double latitude;
    public final double longitude;
    public final float accuracy;
    public final float direction;

    private MyLocationData(Builder builder) {
        latitude = builder.latitude;
        longitude = builder.longitude;
        accuracy = builder.accuracy;
        direction = builder.direction;
    }

    public static class Builder {

        private double latitude;
        private double longitude;
        private float accuracy;
        private float direction;

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        /**
         * The radius of the fix in metres.
         */
        public Builder accuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        /**
         * The heading in degrees, 0 to 360.
         */
        public Builder direction(float direction) {
            this.direction = direction;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(this);
        }
    }
}
