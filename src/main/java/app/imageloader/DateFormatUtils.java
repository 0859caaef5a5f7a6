/*
 * Formats durations, clock times and calendar dates into display strings and tests dates against
 * the current time. Day/month formatting goes through per-thread SimpleDateFormat instances, while
 * the locale-dependent methods build a fresh formatter from the language stored in
 * AccessibilityPrefs on each call. Parse failures are logged and turned into an empty string
 * instead of being thrown.
 */
package app.imageloader;

import android.content.Context;
import android.text.TextUtils;

import app.log.Logger;
import app.storage.AccessibilityPrefs;

import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.alert.APIAlertMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class DateFormatUtils {
    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so each thread gets its own
     * instance, created on its first get().
     */
    private static final ThreadLocal<SimpleDateFormat> dayMonthFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("dd/MM", Locale.getDefault());
        }
    };
    private static final ThreadLocal<SimpleDateFormat> isoDateFormat = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }
    };

    public static String formatDuration(int duration) {
        long hours = TimeUnit.MINUTES.toHours((long) duration);
        // Splits whole minutes into hours and a remainder: 90 gives 1h30, 65 gives 1h05, and 120
        // gives 2h with the minute part dropped.
        long minutes = (long) duration - hours * 60L;
        return minutes == 0L ? String.format("%dh", hours, minutes) : String.format("%dh%02d", hours, minutes);
    }

    public static String formatMinutesSeconds(long milliseconds) {
        // Minutes are the total whole minutes, not capped at 59, and seconds are what is left:
        // 125000 ms gives 02:05 and 3725000 ms gives 62:05.
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds), TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    public static String formatScheduleHour(Context context, String date) {
        // The input must look like 14h30; the output pattern comes from a string resource, so the
        // displayed form follows the app's translations.
        SimpleDateFormat toHourFormat = new SimpleDateFormat("HH'h'mm");
        SimpleDateFormat fromHourFormat = new SimpleDateFormat(context.getString(R.string.info_schedule_hour));

        try {
            Date scheduleDate = toHourFormat.parse(date);
            String format = fromHourFormat.format(scheduleDate);
            // Lower-cases the AM/PM marker a 12-hour pattern produces, so 2:30 PM becomes 2:30 pm.
            format = format.replace("AM", "am").replace("PM", "pm");
            return format;
        } catch (ParseException e) {
            Logger.debug("date : " + date);
            e.printStackTrace();
            return "";
        }
    }

    public static String formatDayMonth(Calendar date) {
        return dayMonthFormat.get().format(date.getTime());
    }

    public static String formatDayMonthYear(Calendar date) {
        String label = formatDayMonth(date);
        // Field 1 is Calendar.YEAR, so the year number is appended after the dd/MM part.
        label = label + "/" + date.get(1);
        return label;
    }

    public static String formatTodayIso(Context context) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = getIsoDateFormat(context);
        return sdf.format(c.getTime());
    }

    public static String formatLongDate(Context context, String date) {
        try {
            // The language code from AccessibilityPrefs sets the locale, so day and month names
            // follow the app's chosen language; the input must be in yyyy-MM-dd form.
            Locale locale = new Locale(AccessibilityPrefs.INSTANCE.getLanguage(context));
            SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
            Date parsedDate = isoFormat.parse(date);
            SimpleDateFormat formatter = new SimpleDateFormat("EEEE dd MMMM", locale);
            String dayMonth = formatter.format(parsedDate);
            if (!TextUtils.isEmpty(dayMonth)) {
                // Only the first letter is raised, because EEEE can give a lower-case day name in
                // some locales, e.g. lundi 05 mars becomes Lundi 05 mars.
                dayMonth = dayMonth.substring(0, 1).toUpperCase() + dayMonth.substring(1);
            }

            return dayMonth;
        } catch (ParseException e) {
            Logger.logError(e);
            return "";
        }
    }

    public static SimpleDateFormat getIsoDateFormat(Context context) {
        Locale locale = new Locale(AccessibilityPrefs.INSTANCE.getLanguage(context));
        // A new formatter on each call, so a caller may keep the result without sharing it across
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd", locale);
    }

    public static boolean isToday(Calendar date) {
        Calendar today = Calendar.getInstance();
        // The reference day is computed in the Europe/Paris zone while the given calendar keeps
        // its own zone; fields 0, 1 and 6 are Calendar.ERA, YEAR and DAY_OF_YEAR, so the test is
        // for the same calendar day.
        today.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        return date.get(0) == today.get(0) && date.get(1) == today.get(1) && date.get(6) == today.get(6);
    }

    public static boolean isAlertActive(APIAlertMessage alert) {
        boolean active = false;
        // An alert missing either bound is never active; both bounds are inclusive, so it counts
        // as active from the exact begin instant through the exact end instant.
        if (alert.getBeginDate() != null && alert.getEndDate() != null) {
            Date beginDate = alert.getBeginDate();
            Calendar beginCal = Calendar.getInstance();
            beginCal.setTime(beginDate);
            Date endDate = alert.getEndDate();
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(endDate);
            Calendar now = Calendar.getInstance();
            if (now.getTimeInMillis() >= beginCal.getTimeInMillis() && endCal.getTimeInMillis() >= now.getTimeInMillis()) {
                active = true;
            }
        }

        return active;
    }
}
