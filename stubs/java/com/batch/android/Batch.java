// Stand-in for com.batch.android.Batch of the Batch SDK (push notifications, in-app messages, user
// data and events). The Batch service is not rebuilt: what the app sets and tracks goes nowhere. The
// installation id is kept in the app's SharedPreferences.
package com.batch.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;

import java.util.UUID;

public final class Batch {
    private static Context context;

    private Batch() {
    }

    public static void setConfig(Config config) {
    }

    /** Batch starts with the first activity; from then on it knows the app's context. */
    static void onStart(Activity activity) {
        if (context == null) context = activity.getApplicationContext();
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        onStart(activity);
    }

    public static final class Push {
        private Push() {
        }

        public static void setSmallIconResourceId(int resourceId) {
        }

        public static void setLargeIcon(Bitmap icon) {
        }

        public static void setNotificationsColor(int color) {
        }
    }

    public static final class Messaging {
        private Messaging() {
        }

        public static void setDoNotDisturbEnabled(boolean enabled) {
        }

        /**
         * The message held back while do-not-disturb was on. Messages come from the Batch service,
         * which doesn't run here, so none is ever held back.
         */
        public static BatchMessage popPendingMessage() {
            return null;
        }

        /** Showing a message is the service's part, not rebuilt. */
        public static void show(Context context, BatchMessage message) {
        }
    }

    public static final class User {
        private static final String PREFERENCES = "com.batch.android";
        private static final String KEY_INSTALLATION_ID = "installation_id";

        private User() {
        }

        public static BatchUserDataEditor editor() {
            return new BatchUserDataEditor();
        }

        public static void trackEvent(String event) {
        }

        public static void trackEvent(String event, String label) {
        }

        public static void trackLocation(Location location) {
        }

        /**
         * The id of this installation, made once and kept in the app's preferences; null until
         * Batch has started (first activity).
         */
        public static synchronized String getInstallationID() {
            if (context == null) return null;
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            String id = preferences.getString(KEY_INSTALLATION_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_INSTALLATION_ID, id).apply();
            }
            return id;
        }
    }
}
