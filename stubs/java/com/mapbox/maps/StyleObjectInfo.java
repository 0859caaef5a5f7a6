// Stand-in for com.mapbox.maps.StyleObjectInfo of the Mapbox Maps SDK v10: the id of a layer of a
// style.
package com.mapbox.maps;

public final class StyleObjectInfo {
    private final String id;

    public StyleObjectInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
