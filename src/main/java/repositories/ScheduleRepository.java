package repositories;

import android.app.Activity;

import com.ixnevel.chateaudeversaille.activity.model.apischedule.InfoSchedule;

import java.util.ArrayList;

import app.network.ScheduleService;
import io.reactivex.Observable;

/**
 * The information screen's access to the schedules; the fetch itself is ScheduleService's.
 */
public final class ScheduleRepository {

    private final ScheduleService service;

    public ScheduleRepository(Activity activity) {
        service = new ScheduleService(activity);
    }

    public Observable<ArrayList<InfoSchedule>> fetchSchedules(String isoDate) {
        return service.getSchedules(isoDate);
    }
}
