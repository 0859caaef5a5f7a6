/*
 * Wraps text in a span that draws it with a font loaded from the assets folder through
 * Calligraphy's TypefaceUtils; the Apollon regular font is the default. loadDefaultTypeface
 * returns that same default typeface without a span.
 */
package app.imageloader;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

public final class FontUtils {
    public static SpannableStringBuilder createDefaultFontSpannable(AssetManager assets, String text) {
        return createFontSpannable(assets, text, "fonts/apollon/apollon-regular-webfont.ttf");
    }

    public static SpannableStringBuilder createFontSpannable(AssetManager assets, String text, String fontPath) {
        CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(assets, fontPath));
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE: the span covers the whole text, and text
        // later inserted at either edge does not take the font.
        builder.setSpan(typefaceSpan, 0, text.length(), 33);
        return builder;
    }

    public static Typeface loadDefaultTypeface(AssetManager assets) {
        return TypefaceUtils.load(assets, "fonts/apollon/apollon-regular-webfont.ttf");
    }
}
