package res;

import com.ixnevel.chateaudeversaille.activity.R;

/**
 * Attribute sets read by the app's custom views.
 */
public final class Styleable {

    private Styleable() {
    }

    /** Indices: 0 bottom, 1 end, 2 start, 3 top drawable. */
    public static final int[] VectorDrawableCompatView = R.styleable.VectorDrawableCompatView;
}
