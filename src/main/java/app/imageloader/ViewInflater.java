/*
 * Inflates a layout resource with a parent for its layout parameters but without attaching it,
 * leaving the caller to add the view. One variant takes the inflater's context from the parent,
 * the other from a given context.
 */
package app.imageloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewInflater {
    public static View inflateFromParent(ViewGroup parent, int viewResource) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // With attachToRoot false the parent only supplies LayoutParams, and the returned view is
        // the inflated root rather than the parent.
        return inflater.inflate(viewResource, parent, false);
    }

    public static View inflate(Context context, ViewGroup parent, int viewResource) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(viewResource, parent, false);
    }
}
