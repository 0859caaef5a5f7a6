package app.repository

import android.app.Application
import api.ContentApi
import com.ixnevel.chateaudeversaille.activity.model.alert.APIAlertMessage
import com.ixnevel.chateaudeversaille.activity.model.Information
import io.reactivex.Single
import java.util.ArrayList

/**
 * Loads the alerts and the content of the app language from the server: fetchAlerts yields the
 * alerts, fetchInformation the Information.
 */
class InformationRepository(application: Application) {

    private val service = ContentApi.service(application)

    fun fetchAlerts(appLang: String): Single<ArrayList<APIAlertMessage>> = service.getAlerts(appLang)

    /** The audio files in the content are in audioLang when the server has it. */
    fun fetchInformation(appLang: String, audioLang: String): Single<Information> =
        service.getInformation(appLang, audioLang)
}
