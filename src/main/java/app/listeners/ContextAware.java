package app.listeners;

import android.content.Context;

/**
 * Something that is handed the Context it works in.
 */
public interface ContextAware {
    void attachContext(Context context);
}
