/*
 * Puts HTML strings into text views, using the Html.fromHtml overload with flags on API 24 and
 * later and the older overload below that. setHtmlText keeps links tappable, while
 * setParagraphHtml hands only plain text to a DropCapParagraph.
 */
package app.imageloader;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.ixnevel.chateaudeversaille.activity.ui.DropCapParagraph;

public final class HtmlUtils {
    public static void setHtmlText(TextView textView, String description) {
        textView.setClickable(true);
        // LinkMovementMethod routes touches to the URL spans, so anchors in the description open
        // when tapped.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (Build.VERSION.SDK_INT >= 24) {
            // Flag 0 is FROM_HTML_MODE_LEGACY. The spanned result keeps its link spans.
            textView.setText(Html.fromHtml(description, 0));
        } else {
            textView.setText(Html.fromHtml(description));
        }

    }

    public static void setParagraphHtml(DropCapParagraph paragraphView, String description) {
        // Empty or null input returns early and leaves the paragraph's current text in place.
        if (TextUtils.isEmpty(description)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            // toString drops every span, so bold, italics and links are lost and only the
            // characters reach the paragraph view.
            paragraphView.setText(Html.fromHtml(description, 0).toString());
        } else {
            paragraphView.setText(Html.fromHtml(description).toString());
        }
    }
}
