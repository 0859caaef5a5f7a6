// Stand-in for com.batch.android.Config of the Batch SDK: the settings Batch starts with.
package com.batch.android;

public final class Config {
    public Config(String apiKey) {
    }

    public Config setCanUseAdvertisingID(boolean canUseAdvertisingID) {
        return this;
    }
}
