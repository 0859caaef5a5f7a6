package locale

import android.content.Context
import app.storage.LocaleManager
import io.github.inflationx.viewpump.ViewPumpContextWrapper

/**
 * The context every activity is built on: the saved app language, and ViewPump so that the
 * Calligraphy fonts apply.
 */
object LocaleContextWrapper {

    fun wrap(context: Context): Context =
        ViewPumpContextWrapper.wrap(LocaleManager.wrapWithSavedLocale(context))
}
