/*
 * Converts dp to whole pixels by the display density; the fraction is dropped, so 10.5 dp at
 * density 1.5 gives 15, not 15.75.
 */
package utils

import android.content.Context
import android.util.TypedValue

/**
 * Screen unit conversions.
 */
object ScreenUtils {

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
    }
}
