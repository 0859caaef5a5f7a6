// Stand-in for com.mapbox.maps.ResourceOptions of the Mapbox Maps SDK v10: access token, data path
// and tile store the map resources come from.
package com.mapbox.maps;

import com.mapbox.common.TileStore;

public final class ResourceOptions {
    private final String accessToken;
    private final String dataPath;
    private final TileStore tileStore;

    private ResourceOptions(String accessToken, String dataPath, TileStore tileStore) {
        this.accessToken = accessToken;
        this.dataPath = dataPath;
        this.tileStore = tileStore;
    }

    public String getDataPath() {
        return dataPath;
    }

    public Builder toBuilder() {
        return new Builder().accessToken(accessToken).dataPath(dataPath).tileStore(tileStore);
    }

    public static final class Builder {
        private String accessToken;
        private String dataPath;
        private TileStore tileStore;

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder dataPath(String dataPath) {
            this.dataPath = dataPath;
            return this;
        }

        public Builder tileStore(TileStore tileStore) {
            this.tileStore = tileStore;
            return this;
        }

        public ResourceOptions build() {
            return new ResourceOptions(accessToken, dataPath, tileStore);
        }
    }
}
