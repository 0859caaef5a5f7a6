/*
 * Builds a telemetry LocationEvent from an Android Location. create hands off to buildEvent, which
 * cuts latitude and longitude to seven decimals and folds an out-of-range longitude back into
 * -180..180. It then copies altitude and accuracy, each rounded to a whole number, only when the
 * Location reports them.
 */
package app.location;

import android.location.Location;

import com.mapbox.android.telemetry.LocationEvent;

import java.math.BigDecimal;

/**
 * Creates Mapbox telemetry location events from Android locations.
 */
public class LocationEventFactory {
    private static void applyAccuracy(Location location, LocationEvent locationEvent){
        if (location.hasAccuracy()) {
            locationEvent.setAccuracy((float) Math.round(location.getAccuracy()));
        }
    }

    private static void applyAltitude(Location location, LocationEvent locationEvent){
        if (location.hasAltitude()) {
            locationEvent.setAltitude((double) Math.round(location.getAltitude()));
        }
    }

    public static LocationEvent create(Location location, String sessionId, String eventName){
        return buildEvent(location, sessionId, eventName);
    }

    private static LocationEvent buildEvent(Location location, String sessionId, String eventName){
        double latitude = roundToSevenDecimals(location.getLatitude());
        double longitude = roundToSevenDecimals(location.getLongitude());
        longitude = wrapLongitude(longitude);
        LocationEvent locationEvent = new LocationEvent(eventName,
                latitude,
                longitude,
                sessionId);

        applyAltitude(location, locationEvent);
        applyAccuracy(location, locationEvent);

        return locationEvent;
    }

    // truncates to seven decimal places
    private static double roundToSevenDecimals(double d){
        // new BigDecimal(double) takes the exact binary value, and ROUND_DOWN goes toward zero, so
        // 2.29451239 gives 2.2945123 and -2.29451239 gives -2.2945123.
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(7, BigDecimal.ROUND_DOWN);
        return bd.doubleValue();
    }

    private static double wrapLongitude(double x) {
        return (x >= -180 && x <= 180)?
                x:
                normalize(x, -180.0, 180.0);
    }

    private static double normalize(double value, double start, double end) {
        double width = end - start;
        double offsetValue = value - start;   // value relative to 0
        // Java's % keeps the dividend's sign, so adding width and taking % again makes the result
        // non-negative: 190 gives 370, then 10, then -170, while -190 gives -10, then 350, then
        // 170.
        return ((offsetValue % width + width) % width) + start;
    }
}
