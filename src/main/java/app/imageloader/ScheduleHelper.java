/*
 * Produces seven-day opening schedules for five places and binds one day's schedule onto Android
 * views. loadSchedules first tries a same-day JSON cache read through AccessibilityPrefs and
 * decoded with Gson. When the cache cannot be used, it calls one builder per place. Each builder
 * walks seven consecutive days from its own copy of the start calendar and picks hours or a
 * closure from the season, the weekday and fixed holidays. bindSchedule turns a single Schedule
 * into view state: title, hours, last admission, attendance text and icon, and event views, with a
 * separate path for closed days. bindExpandedSchedule forwards the fields of an expanded item view
 * to bindSchedule.
 */
package app.imageloader;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.storage.AccessibilityPrefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.adapters.schedule.ScheduleItemExpandedView;
import com.ixnevel.chateaudeversaille.activity.model.apischedule.Attendance;
import com.ixnevel.chateaudeversaille.activity.model.apischedule.InfoSchedule;
import com.ixnevel.chateaudeversaille.activity.model.apischedule.Place;
import com.ixnevel.chateaudeversaille.activity.model.apischedule.Schedule;
import com.ixnevel.chateaudeversaille.activity.ui.ScheduleEventView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds only static methods and no fields, so calls share no state beyond what AccessibilityPrefs
 * stores.
 */
public final class ScheduleHelper {

    /**
     * Returns one InfoSchedule per place, in the order palace, garden, Trianon, coach, park. The
     * calendar argument is only the first day passed to the builders. The cache check below
     * compares the saved time with the device's current day, not with that argument.
     */
    public static ArrayList<InfoSchedule> loadSchedules(Calendar calendar, Context context) {
        ArrayList<InfoSchedule> schedules = new ArrayList<>();
        Calendar previousDate;
        Calendar currentDate = Calendar.getInstance();

        // A stored value of 0 means there is no saved time, so the cache branch is skipped
        // entirely.
        Long previousTimeUtc = AccessibilityPrefs.INSTANCE.getLastScheduleTime(context);

        if (previousTimeUtc != 0L) {
            previousDate = Calendar.getInstance();
            previousDate.setTimeInMillis(previousTimeUtc);

            // Cached schedules are only reused when they were saved the same day
            if (previousDate.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)
                    && previousDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)) {
                String cacheData = AccessibilityPrefs.INSTANCE
                        .getCachedSchedules(
                                context
                        );

                if (!TextUtils.isEmpty(cacheData)) {
                    // Gson needs the parameterized type ArrayList of InfoSchedule, built at
                    // runtime with TypeToken.getParameterized, so that the elements decode as
                    // InfoSchedule objects rather than generic maps.
                    schedules = new Gson()
                            .fromJson(
                                    cacheData,
                                    TypeToken.getParameterized(ArrayList.class, InfoSchedule.class).getType()
                            );

                    // Only a decoded list that has entries is returned as is. A decoded list with
                    // no entries is kept and receives the five built schedules below.
                    if (schedules != null && !schedules.isEmpty()) {
                        return schedules;
                    }
                }
            }
        }

        // Runs when the cache is absent, from another day, blank or decodes to no entries. Each
        // builder clones the calendar itself, so all five start from the same day and the caller's
        // calendar is left unchanged.
        schedules.add(buildPalaceSchedule(calendar, context));
        schedules.add(buildGardenSchedule(calendar, context));
        schedules.add(buildTrianonSchedule(calendar, context));
        schedules.add(buildCoachSchedule(calendar, context));
        schedules.add(buildParkSchedule(calendar, context));
        return schedules;
    }

    /**
     * Builds seven days for the coach place. In winter it closes on Mondays, 25 December and 1
     * January and otherwise opens 12h00 to 17h30. In the other months it closes on Mondays and 1
     * May and otherwise opens 12h30 to 18h30.
     */
    private static InfoSchedule buildCoachSchedule(Calendar calendar, Context context) {
        InfoSchedule info = new InfoSchedule();

        info.setId(
                Place.COACH
                        .getId()
        );

        // A null calendar means "start today". Otherwise the clone keeps the repeated add calls
        // below from moving the caller's calendar.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = (Calendar) calendar.clone();
        }

        ArrayList<Schedule> schedules = new ArrayList<>();
        // Each Schedule stores its date as text from this formatter, so the same formatter is
        // reused for all seven days.
        DateFormat dateFormat = DateFormatUtils.getIsoDateFormat(context);

        // The first pass adds 0 days, so day one is the start date itself, and each later pass
        // adds 1. A start of Monday 30 October gives 30 October to 5 November.
        for (int i = 0; i < 7; i++) {
            calendar.add(
                    Calendar.DAY_OF_MONTH, i == 0 ? i : 1
            );

            // DAY_OF_WEEK, DAY_OF_MONTH and MONTH are read after the add, so the checks apply to
            // the day being built.
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            int date = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);

            // The season is decided per day, not once per run. In a run that starts on Monday 30
            // October, that day is closed, 31 October uses the 12h30 to 18h30 hours, and from 1
            // November on the days use the 12h00 to 17h30 hours.
            if (isWinterSeason(calendar)) {
                // Calendar months are zero-based, so date 25 with month 11 is 25 December and date
                // 1 with month 0 is 1 January. Mondays are closed as well.
                if (day == Calendar.MONDAY || (date == 25 && month == 11) || (date == 1 && month == 0)) {
                    // A closed day carries only its date and the closed flag. Start, end and
                    // last-admission hours are left unset.
                    Schedule schedule = new Schedule();
                    schedule.setDate(
                            dateFormat.format(calendar.getTime())
                    );
                    schedule.setClosed(true);
                    schedules.add(schedule);
                } else {
                    Schedule schedule = new Schedule();
                    schedule.setDate(
                            dateFormat.format(calendar.getTime())
                    );
                    schedule.setClosed(false);
                    schedule.setStartHour("12h00");
                    schedule.setEndHour("17h30");
                    schedule.setLastAdmission("17h30");
                    schedules.add(schedule);
                }
            } else {
                // Outside winter the holiday check is only 1 May, since month 4 is May with
                // zero-based months. Mondays still close.
                if (day == Calendar.MONDAY || (date == 1 && month == 4)) {
                    Schedule schedule = new Schedule();
                    schedule.setDate(dateFormat.format(calendar.getTime()));
                    schedule.setClosed(true);
                    schedules.add(schedule);
                } else {
                    Schedule schedule = new Schedule();
                    schedule.setDate(dateFormat.format(calendar.getTime()));
                    schedule.setClosed(false);
                    schedule.setStartHour("12h30");
                    schedule.setEndHour("18h30");
                    schedule.setLastAdmission("18h30");
                    schedules.add(schedule);
                }
            }
        }

        info.setDates(schedules);
        return info;
    }

    /**
     * Builds seven days for the garden with no closed days. It uses 8h00 to 18h00 in winter and
     * 8h00 to 20h30 in the other months, with last admission equal to the closing hour.
     */
    private static InfoSchedule buildGardenSchedule(Calendar calendar, Context context) {
        InfoSchedule info = new InfoSchedule();

        info.setId(
                Place.GARDEN
                        .getId()
        );

        if (calendar == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = (Calendar) calendar.clone();
        }

        ArrayList<Schedule> schedules = new ArrayList<>();
        DateFormat dateFormat = DateFormatUtils.getIsoDateFormat(context);

        for (int i = 0; i < 7; i++) {
            calendar.add(
                    Calendar.DAY_OF_MONTH, i == 0 ? i : 1
            );

            // Only the end hour differs between the seasons here. No weekday or holiday is
            // checked.
            if (isWinterSeason(calendar)) {
                Schedule schedule = new Schedule();
                schedule.setDate(
                        dateFormat.format(calendar.getTime())
                );
                schedule.setClosed(false);
                schedule.setStartHour("8h00");
                schedule.setEndHour("18h00");
                schedule.setLastAdmission("18h00");
                schedules.add(schedule);
            } else {
                Schedule schedule = new Schedule();
                schedule.setDate(dateFormat.format(calendar.getTime()));
                schedule.setClosed(false);
                schedule.setStartHour("8h00");
                schedule.setEndHour("20h30");
                schedule.setLastAdmission("20h30");
                schedules.add(schedule);
            }
        }

        info.setDates(schedules);
        return info;
    }

    /**
     * Builds seven days for the palace. It follows the same closure rules as the coach and Trianon
     * builders, opening at 9h00 and ending at 17h30 in winter or 18h30 in the other months.
     */
    private static InfoSchedule buildPalaceSchedule(Calendar calendar, Context context) {
        InfoSchedule info = new InfoSchedule();
        info.setId(
                Place.PALACE
                        .getId()
        );

        if (calendar == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = (Calendar) calendar.clone();
        }

        DateFormat dateFormat = DateFormatUtils.getIsoDateFormat(context);
        ArrayList<Schedule> schedules = new ArrayList<>();

        // Uses the same day stepping as the other builders: offset 0 first, then +1 per pass, for
        // exactly seven entries.
        for (int i = 0; i < 7; i++) {
            calendar.add(
                    Calendar.DAY_OF_MONTH, i == 0 ? i : 1
            );

            int day = calendar.get(Calendar.DAY_OF_WEEK);
            int date = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);

            // Winter closures are Mondays, 25 December and 1 January. For example, a Thursday 25
            // December gives a closed entry even though it is not a Monday.
            if (isWinterSeason(calendar)) {
                if (day == Calendar.MONDAY || (date == 25 && month == 11) || (date == 1 && month == 0)) {
                    Schedule schedule = new Schedule();
                    schedule.setDate(
                            dateFormat.format(calendar.getTime())
                    );
                    schedule.setClosed(true);
                    schedules.add(schedule);
                } else {
                    Schedule schedule = new Schedule();
                    schedule.setDate(
                            dateFormat.format(calendar.getTime())
                    );
                    schedule.setClosed(false);
                    schedule.setStartHour("9h00");
                    schedule.setEndHour("17h30");
                    schedule.setLastAdmission("17h30");
                    schedules.add(schedule);
                }
            } else {
                // In the other months a Friday 1 May is closed, while Friday 2 May opens 9h00 to
                // 18h30.
                if (day == Calendar.MONDAY || (date == 1 && month == 4)) {
                    Schedule schedule = new Schedule();
                    schedule.setDate(dateFormat.format(calendar.getTime()));
                    schedule.setClosed(true);
                    schedules.add(schedule);
                } else {
                    Schedule schedule = new Schedule();
                    schedule.setDate(dateFormat.format(calendar.getTime()));
                    schedule.setClosed(false);
                    schedule.setStartHour("9h00");
                    schedule.setEndHour("18h30");
                    schedule.setLastAdmission("18h30");
                    schedules.add(schedule);
                }
            }
        }

        info.setDates(schedules);
        return info;
    }

    /**
     * Builds seven days for the park with no closed days. It opens 8h00 to 18h00 in winter and
     * 7h00 to 20h30 in the other months.
     */
    private static InfoSchedule buildParkSchedule(Calendar calendar, Context context) {
        InfoSchedule info = new InfoSchedule();
        info.setId(
                Place.PARK
                        .getId()
        );

        if (calendar == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = (Calendar) calendar.clone();
        }

        ArrayList<Schedule> schedules = new ArrayList<>();
        DateFormat dateFormat = DateFormatUtils.getIsoDateFormat(context);

        for (int i = 0; i < 7; i++) {
            calendar.add(
                    Calendar.DAY_OF_MONTH, i == 0 ? i : 1
            );

            // The park and the garden share winter hours. Only the non-winter start differs, 7h00
            // here against 8h00 for the garden.
            if (isWinterSeason(calendar)) {
                Schedule schedule = new Schedule();
                schedule.setDate(dateFormat.format(calendar.getTime()));
                schedule.setClosed(false);
                schedule.setStartHour("8h00");
                schedule.setEndHour("18h00");
                schedule.setLastAdmission("18h00");
                schedules.add(schedule);
            } else {
                Schedule schedule = new Schedule();
                schedule.setDate(dateFormat.format(calendar.getTime()));
                schedule.setClosed(false);
                schedule.setStartHour("7h00");
                schedule.setEndHour("20h30");
                schedule.setLastAdmission("20h30");
                schedules.add(schedule);
            }
        }

        info.setDates(schedules);
        return info;
    }

    /**
     * Builds seven days for the Trianon with the same closure rules as the palace. It opens at
     * 12h00 in both seasons and ends at 17h30 in winter or 18h30 in the other months.
     */
    private static InfoSchedule buildTrianonSchedule(Calendar calendar, Context context) {
        InfoSchedule info = new InfoSchedule();
        info.setId(
                Place.TRIANON
                        .getId()
        );

        if (calendar == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = (Calendar) calendar.clone();
        }

        ArrayList<Schedule> schedules = new ArrayList<>();
        DateFormat dateFormat = DateFormatUtils.getIsoDateFormat(context);

        for (int i = 0; i < 7; i++) {
            calendar.add(
                    Calendar.DAY_OF_MONTH, i == 0 ? i : 1
            );

            int day = calendar.get(Calendar.DAY_OF_WEEK);
            int date = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);

            // Same winter rule as the other closable places: Mondays, 25 December and 1 January
            // are closed.
            if (isWinterSeason(calendar)) {
                if (day == Calendar.MONDAY || (date == 25 && month == 11) || (date == 1 && month == 0)) {
                    Schedule schedule = new Schedule();
                    schedule.setDate(
                            dateFormat.format(calendar.getTime())
                    );
                    schedule.setClosed(true);
                    schedules.add(schedule);
                } else {
                    Schedule schedule = new Schedule();
                    schedule.setDate(
                            dateFormat.format(calendar.getTime())
                    );
                    schedule.setClosed(false);
                    schedule.setStartHour("12h00");
                    schedule.setEndHour("17h30");
                    schedule.setLastAdmission("17h30");
                    schedules.add(schedule);
                }
            } else {
                // Non-winter closures are Mondays and 1 May. Open days last until 18h30.
                if (day == Calendar.MONDAY || (date == 1 && month == 4)) {
                    Schedule schedule = new Schedule();
                    schedule.setDate(dateFormat.format(calendar.getTime()));
                    schedule.setClosed(true);
                    schedules.add(schedule);
                } else {
                    Schedule schedule = new Schedule();
                    schedule.setDate(dateFormat.format(calendar.getTime()));
                    schedule.setClosed(false);
                    schedule.setStartHour("12h00");
                    schedule.setEndHour("18h30");
                    schedule.setLastAdmission("18h30");
                    schedules.add(schedule);
                }
            }
        }

        info.setDates(schedules);
        return info;
    }

    // Winter season runs from November through March
    private static boolean isWinterSeason(Calendar calendar) {
        // Calendar.MONTH is zero-based, so APRIL and OCTOBER are the constants 3 and 9.
        int month = calendar
                .get(
                        Calendar.MONTH
                );

        // For example, month 3 (April) gives false, and month 10 (November) gives true.
        return month < Calendar.APRIL || month > Calendar.OCTOBER;
    }

    /**
     * Fills one day's views from a Schedule. Only scheduleTitle may be null. The other views and
     * schedule are used without checks, and placeId is read only when an attendance value is
     * present. The icon and hour strings go through DateFormatUtils for display.
     */
    public static void bindSchedule(Context context, TextView scheduleTitle, TextView affluence, TextView scheduleHour,
                                    ImageView affluenceIcon, TextView informationTextView,
                                    LinearLayout eventsContainer, String placeId, Schedule schedule) {
        // The stored date text is turned into a long display date by
        // DateFormatUtils.formatLongDate.
        if (scheduleTitle != null) {
            scheduleTitle.setText(
                    DateFormatUtils.formatLongDate(
                            context, schedule.getDate()
                    )
            );
        }

        // On a closed day, the hour line is hidden, the affluence text is shown in red, and the
        // information text and events container are cleared. The icon keeps whatever state it
        // already had.
        if (schedule.getClosed()) {
            // The hour line is hidden because a closed Schedule carries no start or end hour.
            scheduleHour.setVisibility(View.GONE);
            affluence.setVisibility(View.VISIBLE);
            informationTextView.setText("");
            // Removing the children before hiding the container keeps event views from an earlier
            // open day from lingering in a reused view.
            eventsContainer.removeAllViews();
            eventsContainer.setVisibility(View.GONE);
            affluence.setText(
                    context.getString(R.string.schedule_close)
            );

            affluence.setTextColor(
                    ContextCompat.getColor(context, R.color.schedule_red)
            );
        } else {
            // These defaults stay in place when the attendance value matches none of the four
            // Attendance values: the text stays empty and the icon id stays 0.
            String affluenceState = "";
            int affluenceIconId = 0;
            affluenceIcon.setVisibility(View.GONE);
            affluence.setVisibility(View.GONE);

            // Matching is case-insensitive against each Attendance value. STRONG maps to red,
            // SUSTAINED to gold, AVERAGE to green and LOW to blue.
            if (!TextUtils.isEmpty(schedule.getAttendance())) {
                if (schedule.getAttendance().equalsIgnoreCase(Attendance.STRONG.getValue())) {
                    affluenceState = context
                            .getString(R.string.schedule_affluence_strong);

                    affluenceIconId = R.drawable.vector_affluence_red;
                } else if (schedule.getAttendance().equalsIgnoreCase(Attendance.SUSTAINED.getValue())) {
                    affluenceState = context
                            .getString(R.string.schedule_affluence_sustained);

                    affluenceIconId = R.drawable.vector_affluence_gold;
                } else if (schedule.getAttendance().equalsIgnoreCase(Attendance.AVERAGE.getValue())) {
                    affluenceState = context
                            .getString(R.string.schedule_affluence_average);

                    affluenceIconId = R.drawable.vector_affluence_green;
                } else if (schedule.getAttendance().equalsIgnoreCase(Attendance.LOW.getValue())) {
                    affluenceState = context
                            .getString(R.string.schedule_affluence_low);

                    affluenceIconId = R.drawable.vector_affluence_blue;
                }
            }

            // Attendance is shown only when a value is present and the place is neither the park
            // nor the garden. Because of short-circuit evaluation, placeId is never read when the
            // attendance is empty.
            if (!TextUtils.isEmpty(schedule.getAttendance()) &&
                    !placeId.equalsIgnoreCase(Place.PARK.getId()) &&
                    !placeId.equalsIgnoreCase(Place.GARDEN.getId())) {

                // The icon is visible only for STRONG attendance. The other levels still set their
                // image resource below but keep the icon hidden.
                if (!schedule.getAttendance().equalsIgnoreCase(Attendance.STRONG.getValue())) {
                    affluenceIcon.setVisibility(View.GONE);
                } else {
                    affluenceIcon.setVisibility(View.VISIBLE);
                }

                // The text colour is reset to black because a view previously bound to a closed
                // day was left red.
                affluenceIcon.setImageResource(affluenceIconId);
                affluence.setVisibility(View.VISIBLE);
                affluence.setText(affluenceState);

                affluence.setTextColor(
                        ContextCompat.getColor(context, R.color.black)
                );
            } else {
                affluence.setVisibility(View.GONE);
                affluenceIcon.setVisibility(View.GONE);
            }

            // The hour line is made visible again here because the closed branch hides it on
            // reused views.
            scheduleHour.setVisibility(View.VISIBLE);

            scheduleHour
                    .setText(
                            String.format(
                                    context.getString(R.string.info_schedule_timeslot_format),
                                    DateFormatUtils.formatScheduleHour(
                                            context, schedule.getStartHour()
                                    ),
                                    DateFormatUtils.formatScheduleHour(
                                            context, schedule.getEndHour()
                                    )
                            )
                    );

            // On tablets the last-admission text starts with a comma and uses the lower-cased
            // format string, so it reads as a continuation of the hour line. Other devices use the
            // format string unchanged.
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                informationTextView.setText(
                        ", " +
                                String.format(
                                        context.getString(
                                                R.string.info_schedule_last_admission
                                        ).toLowerCase(),
                                        DateFormatUtils.formatScheduleHour(
                                                context, schedule.getLastAdmission()
                                        )
                                )
                );
            } else {
                // The last-admission hour goes through the same formatScheduleHour conversion as
                // the start and end hours.
                informationTextView.setText(
                        String.format(
                                context.getString(
                                        R.string.info_schedule_last_admission
                                ),
                                DateFormatUtils.formatScheduleHour(
                                        context, schedule.getLastAdmission()
                                )
                        )
                );
            }

            // Clearing first prevents event views from piling up when the same container is bound
            // again.
            eventsContainer.removeAllViews();
            eventsContainer.setVisibility(View.VISIBLE);

            // Events are added in a fixed order: the musical gardens, then the fountain show, then
            // the night fountain show. Each is added only when its getOccurs flag is true.
            if (schedule.getJardinsMusicaux().getOccurs()) {
                ScheduleEventView scheduleItemView = new ScheduleEventView(context);

                scheduleItemView.setData(
                        context.getString(R.string.schedule_music_garden),
                        schedule
                                .getJardinsMusicaux()
                );

                eventsContainer.addView(scheduleItemView);
            }

            // Each event gets a new ScheduleEventView with its localized title and the event
            // object from the Schedule.
            if (schedule.getGrandesEauxMusicales().getOccurs()) {
                ScheduleEventView scheduleItemView = new ScheduleEventView(context);

                scheduleItemView.setData(
                        context.getString(R.string.schedule_fountain_show),
                        schedule
                                .getGrandesEauxMusicales()
                );

                eventsContainer.addView(scheduleItemView);
            }

            // The night fountain show is checked last, so when it occurs it appears below the
            // other two events.
            if (schedule.getGrandesEauxNocturnes().getOccurs()) {
                ScheduleEventView grandesEauxNocturnesItemView = new ScheduleEventView(context);

                grandesEauxNocturnesItemView.setData(
                        context.getString(R.string.schedule_fountain_night_show),
                        schedule
                                .getGrandesEauxNocturnes()
                );

                eventsContainer.addView(grandesEauxNocturnesItemView);
            }
        }
    }

    /**
     * Maps the expanded view's fields onto bindSchedule's parameters. The lastAdmission field
     * receives the information text and eventLayout holds the event views.
     */
    public static void bindExpandedSchedule(Context context, ScheduleItemExpandedView expandedView, String placeId, Schedule schedule) {
        bindSchedule(
                context,
                expandedView.expandTitle,
                expandedView.expandAffluence,
                expandedView.expandHour,
                expandedView.affluenceIcon,
                expandedView.lastAdmission,
                expandedView.eventLayout,
                placeId,
                schedule
        );
    }

}
