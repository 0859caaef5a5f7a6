package com.evsania;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/*
 * Generates unique View IDs, to ensure same IDs aren't duplicated.
 * If the device supports generating View IDs, uses that method,
 * otherwise generates the IDs dynamically.
 */
public class ViewIdGenerator {

    /**
     * Shared by all threads; holds the next ID to hand out and only ever stays in the range 1 to
     * 0x00FFFFFF.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    /**
     * Retries compareAndSet until no other thread has moved sNextId in between, so every caller
     * gets a distinct ID.
     */
    private static int nextLegacyId() {
        for (; ; ) {
            final int result = sNextId.get();
            // Keep generated IDs within the lower 24 bits.
            int newValue = result + 1;
            // After 0x00FFFFFF has been handed out, the next call returns 1, so 0 is never
            // returned.
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public static int generateViewId() {
        // View.generateViewId exists only from API 17 onward, so older devices use the local
        // counter.
        if (Build.VERSION.SDK_INT < 17) {
            return nextLegacyId();
        } else {
            return View.generateViewId();
        }
    }
}
