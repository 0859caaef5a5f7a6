// Stand-in for com.mapbox.maps.StyleObjectInfo of the Mapbox Maps SDK v10: id and type of a layer
// or source of a style.
package com.mapbox.maps;

public final class StyleObjectInfo {
    private final String id;
    private final String type;

    public StyleObjectInfo(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
