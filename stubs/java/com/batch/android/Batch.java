// Stand-in for com.batch.android.Batch of the Batch SDK (push notifications, in-app messages, user
// data and events). The Batch service is not rebuilt: everything the app sets is kept so a run can
// read it back, and nothing is sent. The installation id is kept in the app's SharedPreferences.
package com.batch.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Batch {
    private static Config config;
    private static Context context;
    private static Intent lastIntent;

    private Batch() {
    }

    public static void setConfig(Config config) {
        Batch.config = config;
    }

    public static Config getConfig() {
        return config;
    }

    /** Batch starts with the first activity; from then on it knows the app's context. */
    static void onStart(Activity activity) {
        if (context == null) context = activity.getApplicationContext();
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        onStart(activity);
        lastIntent = intent;
    }

    /** The last intent forwarded through onNewIntent. */
    public static Intent getLastIntent() {
        return lastIntent;
    }

    public static final class Push {
        private static int smallIconResourceId;
        private static Bitmap largeIcon;
        private static int notificationsColor;

        private Push() {
        }

        public static void setSmallIconResourceId(int resourceId) {
            smallIconResourceId = resourceId;
        }

        public static void setLargeIcon(Bitmap icon) {
            largeIcon = icon;
        }

        public static void setNotificationsColor(int color) {
            notificationsColor = color;
        }

        public static int getSmallIconResourceId() {
            return smallIconResourceId;
        }

        public static Bitmap getLargeIcon() {
            return largeIcon;
        }

        public static int getNotificationsColor() {
            return notificationsColor;
        }
    }

    public static final class Messaging {
        private static boolean doNotDisturbEnabled;

        private Messaging() {
        }

        public static void setDoNotDisturbEnabled(boolean enabled) {
            doNotDisturbEnabled = enabled;
        }

        public static boolean isDoNotDisturbEnabled() {
            return doNotDisturbEnabled;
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

        static String language;
        static final Map<String, String> attributes = new HashMap<>();
        static final Map<String, Set<String>> tags = new HashMap<>();
        private static final List<String[]> events = new ArrayList<>();
        private static Location lastLocation;

        private User() {
        }

        public static BatchUserDataEditor editor() {
            return new BatchUserDataEditor();
        }

        static Set<String> tagCollection(String collection) {
            Set<String> set = tags.get(collection);
            if (set == null) {
                set = new LinkedHashSet<>();
                tags.put(collection, set);
            }
            return set;
        }

        public static synchronized void trackEvent(String event) {
            events.add(new String[]{event, null});
        }

        public static synchronized void trackEvent(String event, String label) {
            events.add(new String[]{event, label});
        }

        public static synchronized void trackLocation(Location location) {
            lastLocation = location;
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

        // ---- read back

        public static synchronized String getLanguage() {
            return language;
        }

        public static synchronized Map<String, String> getAttributes() {
            return new HashMap<>(attributes);
        }

        public static synchronized Set<String> getTags(String collection) {
            Set<String> set = tags.get(collection);
            return set == null ? Collections.emptySet() : new LinkedHashSet<>(set);
        }

        /** The events tracked, oldest first, each as {name, label} (label may be null). */
        public static synchronized List<String[]> getTrackedEvents() {
            return new ArrayList<>(events);
        }

        public static synchronized Location getLastLocation() {
            return lastLocation;
        }
    }
}
