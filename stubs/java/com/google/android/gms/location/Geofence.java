// Stand-in for com.google.android.gms.location.Geofence of Google Play services location: a
// circular area whose transitions (enter, exit, dwell) are reported.
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private boolean hasRegion;
        /**
         * Unset expiration defaults to NEVER_EXPIRE here, so build() accepts it; Play services
         * leaves it unset and build() throws "Expiration not set.".
         */
        private long expirationDuration = NEVER_EXPIRE;
        private int transitionTypes;
        /**
         * Defaults to 0 here, so a DWELL geofence builds without setLoiteringDelay; Play services
         * starts at -1, so the check in build() throws.
         */
        private int loiteringDelay;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            hasRegion = true;
            return this;
        }

        /** Milliseconds until the geofence is dropped, or NEVER_EXPIRE. */
        public Builder setExpirationDuration(long expirationDuration) {
            this.expirationDuration = expirationDuration;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /** Milliseconds to stay inside before DWELL is reported. */
        public Builder setLoiteringDelay(int loiteringDelay) {
            this.loiteringDelay = loiteringDelay;
            return this;
        }

        public Geofence build() {
            if (requestId == null) throw new IllegalArgumentException("Request ID not set.");
            if (transitionTypes == 0) throw new IllegalArgumentException("Transitions types not set.");
            if (!hasRegion) throw new IllegalArgumentException("Geofence region not set.");
            if ((transitionTypes & GEOFENCE_TRANSITION_DWELL) != 0 && loiteringDelay < 0) {
                throw new IllegalArgumentException("Non-negative loitering delay needs to be set when transition types include GEOFENCE_TRANSITION_DWELL.");
            }
            return new CircularGeofence(requestId, latitude, longitude, radius, expirationDuration,
                    transitionTypes, loiteringDelay);
        }
    }
}
