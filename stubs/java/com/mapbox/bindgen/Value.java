// Stand-in for com.mapbox.bindgen.Value of the Mapbox Maps SDK v10: a generic option value, here
// only built from a string, as the app does.
package com.mapbox.bindgen;

public final class Value {
    public Value(String contents) {
    }
}
