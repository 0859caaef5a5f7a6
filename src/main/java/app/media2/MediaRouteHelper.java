/*
 * Casts an untyped object to a framework MediaRouter.RouteInfo and returns its device type; any
 * other object type throws ClassCastException.
 */
package app.media2;

import android.media.MediaRouter;

public final class MediaRouteHelper {
  public static int getRouteDeviceType(Object routeInfo) {
    MediaRouter.RouteInfo _routeInfo = (MediaRouter.RouteInfo) routeInfo;
    return _routeInfo.getDeviceType();
  }
}
