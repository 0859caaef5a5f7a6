package app.network

import android.content.Context
import api.ContentApi
import com.ixnevel.chateaudeversaille.activity.model.apischedule.InfoSchedule
import io.reactivex.Observable
import java.util.ArrayList

/** Opening hours of each place for the week starting on isoDate (yyyy-MM-dd). */
class ScheduleService(context: Context) {

    private val service = ContentApi.service(context)

    fun getSchedules(isoDate: String): Observable<ArrayList<InfoSchedule>> = service.getSchedules(isoDate)
}
