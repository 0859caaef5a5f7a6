package com.ixnevel.chateaudeversaille.activity.helpers.customtabs;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Service that hands the same Binder instance to every client that binds to it.
 */
public class KeepAliveService extends Service {
    /**
     * Static, so the same Binder is also shared by every instance of this service.
     */
    private static Binder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
