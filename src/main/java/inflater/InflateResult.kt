package inflater

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * What an [Interceptor2] gives back for an [InflateRequest]: the view created for the requested name
 * (null when none was), with the name, context and attributes it was created from.
 */
data class InflateResult(
    val view: View?,
    val name: String,
    val context: Context,
    val attrs: AttributeSet? = null
)
