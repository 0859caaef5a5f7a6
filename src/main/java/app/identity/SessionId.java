/*
 * Keeps a random per-session id in the language shared preferences under the key SESSION, mirrored
 * in a static field. getSessionId loads it lazily and generates and commits a new UUID when none
 * is stored. clearSession nulls both the field and the stored entry, so the next getSessionId
 * starts a new session. Both public methods are synchronized on the class, so the field and the
 * stored value change together.
 */
package app.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

import app.storage.AccessibilityPrefs;

public final class SessionId {

    private static String sessionId;

    private static String readStoredSession(Context context) {

        return context
                .getSharedPreferences(AccessibilityPrefs.LanguagePreferences.getPreferencesName(), Context.MODE_PRIVATE)
                .getString("SESSION", null);
    }

    private static void createSession(Context context) {

        final SharedPreferences prefs = context.getSharedPreferences(
                AccessibilityPrefs.LanguagePreferences.getPreferencesName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        sessionId = UUID.randomUUID().toString();
        // commit writes synchronously, so the reread that getSessionId does right after this call
        // sees the new value.
        editor.putString("SESSION", sessionId).commit();
    }

    public static synchronized void clearSession(Context context) {

        final SharedPreferences prefs = context.getSharedPreferences(
                AccessibilityPrefs.LanguagePreferences.getPreferencesName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        sessionId = null;
        // Storing null through the editor removes the SESSION entry rather than saving a null
        // string.
        editor.putString("SESSION", sessionId).commit();
    }

    public static synchronized String getSessionId(Context context) {

        if (sessionId == null) {
            sessionId = readStoredSession(context);

            // isEmpty covers both a missing key, read as null, and an empty stored string.
            if (TextUtils.isEmpty(sessionId)) {
                createSession(context);
            }
            // The field is reloaded after any creation, so the returned id is always the value
            // read from preferences.
            sessionId = readStoredSession(context);
        }
        return sessionId;
    }
}
