package app.offline;

import android.content.Context;

import com.ixnevel.chateaudeversaille.activity.model.apischedule.InfoSchedule;

import java.util.ArrayList;
import java.util.Calendar;

import app.imageloader.ScheduleHelper;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * Schedules without the network: the ones cached today, else the built-in timetable.
 */
public final class ScheduleCache {

    private ScheduleCache() {
    }

    /**
     * A null calendar means today.
     */
    public static ObservableSource<ArrayList<InfoSchedule>> load(Calendar calendar, Context context) {
        return Observable.fromCallable(() -> ScheduleHelper.loadSchedules(calendar, context));
    }
}
