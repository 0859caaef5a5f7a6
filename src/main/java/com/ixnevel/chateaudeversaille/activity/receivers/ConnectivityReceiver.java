package com.ixnevel.chateaudeversaille.activity.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixnevel.chateaudeversaille.activity.model.NetworkConnected;

import org.greenrobot.eventbus.EventBus;

import app.imageloader.ConnectivityChecker;

/**
 * Registered for CONNECTIVITY_ACTION while a screen wants to know: posts NetworkConnected on the
 * event bus when the network is back.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The state at registration time is not a change.
        if (isInitialStickyBroadcast()) {
            return;
        }
        if (ConnectivityChecker.isConnected(context)) {
            EventBus.getDefault().post(new NetworkConnected());
        }
    }
}
