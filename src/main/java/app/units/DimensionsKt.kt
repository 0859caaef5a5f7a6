/*
 * Converts a dp value to whole pixels using the system display density, truncating the fraction.
 */
package app.units

import android.content.res.Resources

fun Int.dpToPx(): Int =  (this * Resources.getSystem().displayMetrics.density).toInt()
