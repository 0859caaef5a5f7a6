// Stand-in for com.mapbox.maps.Style of the Mapbox Maps SDK v10: a loaded map style. Nothing is
// drawn; the style keeps its sources and layers by id (in drawing order, bottom first) with their
// properties, and its images, and answers queries from them.
package com.mapbox.maps;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Style {
    /** Called once a style has loaded. */
    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    private final List<Map<String, Object>> layers = new ArrayList<>();
    private final Map<String, Map<String, Object>> sources = new LinkedHashMap<>();
    private final Map<String, Bitmap> images = new LinkedHashMap<>();

    /** Builds the style from its JSON document (style specification: "sources" and "layers"). */
    Style(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        JSONObject jsonSources = root.optJSONObject("sources");
        if (jsonSources != null) {
            for (Iterator<String> ids = jsonSources.keys(); ids.hasNext(); ) {
                String id = ids.next();
                sources.put(id, flatten(jsonSources.getJSONObject(id)));
            }
        }
        JSONArray jsonLayers = root.optJSONArray("layers");
        if (jsonLayers != null) {
            for (int i = 0; i < jsonLayers.length(); i++) {
                layers.add(flatten(jsonLayers.getJSONObject(i)));
            }
        }
    }

    /** Layer "layout" and "paint" entries are kept next to id, type, source, minzoom and maxzoom. */
    private static Map<String, Object> flatten(JSONObject object) throws JSONException {
        Map<String, Object> properties = new LinkedHashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.get(key);
            if ((key.equals("layout") || key.equals("paint")) && value instanceof JSONObject) {
                properties.putAll(flatten((JSONObject) value));
            } else {
                properties.put(key, value);
            }
        }
        return properties;
    }

    // ---- layers

    public List<StyleObjectInfo> getStyleLayers() {
        List<StyleObjectInfo> infos = new ArrayList<>();
        for (Map<String, Object> layer : layers) {
            infos.add(new StyleObjectInfo((String) layer.get("id")));
        }
        return infos;
    }

    private int indexOfLayer(String layerId) {
        for (int i = 0; i < layers.size(); i++) {
            if (layerId.equals(layers.get(i).get("id"))) return i;
        }
        return -1;
    }

    public boolean styleLayerExists(String layerId) {
        return indexOfLayer(layerId) >= 0;
    }

    /** A copy of the layer's properties, or null when the style has no such layer. */
    public Map<String, Object> getStyleLayerProperties(String layerId) {
        int index = indexOfLayer(layerId);
        return index < 0 ? null : new LinkedHashMap<>(layers.get(index));
    }

    public void setStyleLayerProperty(String layerId, String name, Object value) {
        int index = indexOfLayer(layerId);
        if (index < 0) throw new IllegalArgumentException("Layer " + layerId + " is not in the style");
        layers.get(index).put(name, value);
    }

    /**
     * Adds a layer (its properties must hold "id" and "type") just below the layer belowLayerId,
     * or on top when belowLayerId is null.
     */
    public void addStyleLayer(Map<String, Object> properties, String belowLayerId) {
        String id = (String) properties.get("id");
        if (styleLayerExists(id)) throw new IllegalArgumentException("Layer " + id + " already exists");
        int index = layers.size();
        if (belowLayerId != null) {
            index = indexOfLayer(belowLayerId);
            if (index < 0) throw new IllegalArgumentException("Layer " + belowLayerId + " is not in the style");
        }
        layers.add(index, new LinkedHashMap<>(properties));
    }

    public boolean removeStyleLayer(String layerId) {
        int index = indexOfLayer(layerId);
        if (index < 0) return false;
        layers.remove(index);
        return true;
    }

    // ---- sources

    public void addStyleSource(String sourceId, Map<String, Object> properties) {
        if (sources.containsKey(sourceId)) throw new IllegalArgumentException("Source " + sourceId + " already exists");
        sources.put(sourceId, new LinkedHashMap<>(properties));
    }

    public boolean removeStyleSource(String sourceId) {
        return sources.remove(sourceId) != null;
    }

    // ---- images

    public boolean hasStyleImage(String imageId) {
        return images.containsKey(imageId);
    }

    /** The style keeps its own copy of the pixels, so the caller may recycle its bitmap. */
    public void addImage(String imageId, Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        images.put(imageId, bitmap.copy(config, false));
    }
}
