// Stand-in for com.batch.android.BatchMessage of the Batch SDK: an in-app message sent by the Batch
// service. No service runs here, so none ever arrives.
package com.batch.android;

public final class BatchMessage {
    private BatchMessage() {
    }
}
