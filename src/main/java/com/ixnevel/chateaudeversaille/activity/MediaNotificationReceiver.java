/*
 * Receives a broadcast and opens the player screen for the route and place currently held by the
 * application object. Tablets and phones get the same intent; phones also get
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.ixnevel.chateaudeversaille.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import device.DeviceModeHelper;

import app.storage.Navigator;

public class MediaNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DeviceModeHelper.isTablet()) {
            // Both values are read from the application context, which must be a CastleApplication
            // or the cast throws.
            Intent playerIntent = Navigator.Companion.createPlayerIntent(context,
                    ((CastleApplication) context.getApplicationContext()).getCurrentRoute(),
                    ((CastleApplication) context.getApplicationContext()).getCurrentPlace());
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(playerIntent);
        } else {
            Intent playerIntent = Navigator.Companion.createPlayerIntent(context,
                    ((CastleApplication) context.getApplicationContext()).getCurrentRoute(),
                    ((CastleApplication) context.getApplicationContext()).getCurrentPlace());
            // On phones, CLEAR_TOP closes any activities stacked above an existing player instance
            // in its task instead of adding another player on top.
            playerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(playerIntent);
        }
    }
}
