/*
 * Returns the default display's width in pixels, measuring it once and keeping the value in a
 * static field for every later call.
 */
package app.imageloader;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class ScreenUtils {
    private static int cachedWidth = -1;

    public static int getScreenWidth(Context context) {
        // -1 marks the width as not yet measured; after that the first width is kept, so a later
        // rotation or display change is not reflected.
        if (cachedWidth == -1) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            cachedWidth = metrics.widthPixels;
        }

        return cachedWidth;
    }
}
