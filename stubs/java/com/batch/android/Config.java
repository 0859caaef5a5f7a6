// Stand-in for com.batch.android.Config of the Batch SDK: the settings Batch starts with.
package com.batch.android;

public final class Config {
    private final String apiKey;
    private boolean canUseAdvertisingID = true;

    public Config(String apiKey) {
        this.apiKey = apiKey;
    }

    public Config setCanUseAdvertisingID(boolean canUseAdvertisingID) {
        this.canUseAdvertisingID = canUseAdvertisingID;
        return this;
    }

    public String getApiKey() {
        return apiKey;
    }

    public boolean canUseAdvertisingID() {
        return canUseAdvertisingID;
    }
}
