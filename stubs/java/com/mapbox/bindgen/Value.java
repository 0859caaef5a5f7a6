// Stand-in for com.mapbox.bindgen.Value of the Mapbox Maps SDK v10: a generic option value, here
// only built from a string, as the app does.
package com.mapbox.bindgen;

public final class Value {
    private final Object contents;

    public Value(String contents) {
        this.contents = contents;
    }

    public Object getContents() {
        return contents;
    }

    @Override
    public String toString() {
        return String.valueOf(contents);
    }
}
