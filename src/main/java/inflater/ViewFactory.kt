/*
 * A single-method factory that builds a view for a name and may return null to decline.
 */
package inflater

import android.content.Context
import android.util.AttributeSet
import android.view.View

interface ViewFactory {
    fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View?
}
