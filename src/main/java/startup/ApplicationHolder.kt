package startup

import android.app.Application

/**
 * Keeps the running Application, installed as soon as it has a base context.
 */
object ApplicationHolder {

    var application: Application? = null
        private set

    fun install(application: Application) {
        this.application = application
    }
}
