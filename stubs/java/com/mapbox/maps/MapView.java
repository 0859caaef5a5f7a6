// Stand-in for com.mapbox.maps.MapView of the Mapbox Maps SDK v10: the map widget. No renderer:
// a plain FrameLayout (built from XML) that owns its MapboxMap and the plugins reached
// through the plugin extension properties (annotations, gestures, compass, location2).
package com.mapbox.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class MapView extends FrameLayout {
    private final MapboxMap mapboxMap;
    private final Map<Class<?>, Object> plugins = new HashMap<>();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapboxMap = new MapboxMap(this);
    }

    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    /** The view's plugin of the given type, made by the factory on first use. */
    public <T> T getPlugin(Class<T> type, Function<MapView, T> factory) {
        Object plugin = plugins.get(type);
        if (plugin == null) {
            plugin = factory.apply(this);
            plugins.put(type, plugin);
        }
        return type.cast(plugin);
    }
}
