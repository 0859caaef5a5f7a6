package app.imageloader;

import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * Lets a Snackbar message wrap to three lines by finding the Material library's snackbar_text view
 * inside it and setting its line limit.
 */
public final class SnackbarHelper {
    public static void limitMessageLines(Snackbar snackbar) {
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(3);
    }
}
