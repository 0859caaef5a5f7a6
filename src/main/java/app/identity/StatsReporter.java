/*
 * Builds analytics events for the app's content (content opens, media plays, searches and visits)
 * and serializes each to JSON with Gson. It posts each event through a fresh ApiClient on an io
 * thread and delivers the result on the Android main thread. Every stat builder stamps the event
 * with the installation id and the session id, and records its context and JSON in shared fields.
 * The observer created next captures them, so a failed send stores exactly that event through
 * Analytics. sendEvents later posts all stored events as one batch and trims the accepted part on
 * success.
 */
package app.identity;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixnevel.chateaudeversaille.activity.model.access.APIAccess;
import com.ixnevel.chateaudeversaille.activity.model.access.APIMedia;
import com.ixnevel.chateaudeversaille.activity.model.advice.APIFaqEntry;
import com.ixnevel.chateaudeversaille.activity.model.group.APIGroup;
import com.ixnevel.chateaudeversaille.activity.model.poi.APIPlace;
import com.ixnevel.chateaudeversaille.activity.model.route.APIRoute;
import com.ixnevel.chateaudeversaille.activity.model.stats.ClickContent;
import com.ixnevel.chateaudeversaille.activity.model.stats.Content;
import com.ixnevel.chateaudeversaille.activity.model.stats.ContentData;
import com.ixnevel.chateaudeversaille.activity.model.stats.ContentStat;
import com.ixnevel.chateaudeversaille.activity.model.stats.Device;
import com.ixnevel.chateaudeversaille.activity.model.stats.PlayData;
import com.ixnevel.chateaudeversaille.activity.model.stats.PlayStat;
import com.ixnevel.chateaudeversaille.activity.model.stats.SearchData;
import com.ixnevel.chateaudeversaille.activity.model.stats.SearchStat;
import com.ixnevel.chateaudeversaille.activity.model.stats.VisitData;
import com.ixnevel.chateaudeversaille.activity.model.stats.VisitStat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;

import app.api.ApiClient;
import app.imageloader.DeviceInfo;
import app.log.Logger;
import app.storage.AccessibilityPrefs;
import app.storage.Analytics;


/**
 * One lazily created instance holds the client, the subscription and the last-event fields; each
 * send overwrites them with its own request.
 */
public final class StatsReporter {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static StatsReporter instance;

    /**
     * Replaced by a new ApiClient on every send.
     */
    private ApiClient client;
    /**
     * Refers only to the most recent send; each observer disposes itself on completion or error.
     */
    private Disposable subscription;
    /**
     * Set by every stat builder; the error observer saves this value.
     */
    private String lastJson;
    /**
     * Paired with lastJson: each send builds its stat before calling createObserver, so the pair
     * captured there belongs to that send.
     */
    private Context lastContext;

    // On failure the last built event is stored so it can be sent later
    private DisposableObserver<Response<ResponseBody>> createObserver() {
        // Built right after the event, so these are this send's event even if another send
        // follows before it fails.
        final Context eventContext = lastContext;
        final String eventJson = lastJson;

        return new DisposableObserver<Response<ResponseBody>>() {

            @Override
            public void onNext(final Response<ResponseBody> response) {
                // An HTTP error status arrives here as a Response and is only logged; only
                // transport-level failures reach onError and get stored.
                Logger.info(response + "");
            }

            @Override
            public void onError(final Throwable e) {
                e.printStackTrace();
                if (eventContext != null) {
                    // The stored text is what sendEvents later wraps in an events array and posts.
                    Analytics.saveEvent(eventContext, eventJson);
                }

                // Disposes this send only: the shared field may already hold a later send.
                dispose();
            }

            @Override
            public void onComplete() {

                // Disposing on completion releases this send's subscription without touching the
                // shared subscription field.
                dispose();
            }
        };
    }

    // Clears the stored events that this request sent (sentEvents) once they were accepted
    private DisposableObserver<Response<ResponseBody>> createSessionObserver(final Context appContext,
                                                                            final String sentEvents) {

        // Unlike createObserver, this observer stores nothing on failure, because the events it
        // sent are still in storage.
        return new DisposableObserver<Response<ResponseBody>>() {
            @Override
            public void onNext(final Response<ResponseBody> response) {
                Logger.info(response + "");
                // Stored events are cleared only when the response is non-null and successful.
                if (response != null && response.isSuccessful()) {
                    // Without a context or the sent text there is nothing to compare against, so
                    // storage is left untouched.
                    if (appContext != null && sentEvents != null) {
                        String current = Analytics.getEvents(appContext);
                        // Example: sent "A,B" and storage now "A,B,C", with C saved during the
                        // request. The prefix matches, storage is cleared, rest ",C" loses its
                        // comma, and "C" is saved back. If storage no longer starts with the sent
                        // text, nothing is cleared.
                        if (current != null && current.startsWith(sentEvents)) {
                            Analytics.clearEvents(appContext);
                            // Events saved while this request was in flight are kept.
                            String rest = current.substring(sentEvents.length());
                            // Strips the separator that sat between the sent prefix and the newer
                            // events.
                            if (rest.startsWith(",")) {
                                rest = rest.substring(1);
                            }
                            // An exact match leaves rest empty, so storage stays cleared.
                            if (!TextUtils.isEmpty(rest)) {
                                Analytics.saveEvent(appContext, rest);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(final Throwable e) {

                // A failed batch leaves the stored events in place for the next sendEvents call.
                dispose();
            }

            @Override
            public void onComplete() {

                dispose();
            }
        };
    }

    /**
     * Access opens use type "accesses", are never flagged as bonus and have no route.
     */
    private ContentStat accessStat(Context context, APIAccess access, long duration, long startedAt) {
        return buildContentStat(context, "accesses", access.getId(), false, -1, duration, startedAt);
    }

    /**
     * The caller supplies the type, and media opens are the only content stats flagged as bonus.
     */
    private ContentStat mediaStat(Context context, APIMedia media, String type, long duration, long startedAt) {
        return buildContentStat(context, type, media.getId(), true, -1, duration, startedAt);
    }

    /**
     * A routeId of -1 means no route. In that case the route stays unset, so access, media, faq,
     * group and route-less poi stats carry only the duration.
     */
    private ContentStat buildContentStat(Context context, String type, int id, boolean isBonus, int routeId, long duration, long startedAt) {
        // Content holds what was opened; ContentData adds timing and an optional route;
        // ContentStat wraps both with the event type and identifiers.
        Content content = new Content();
        content.setType(type);
        content.setId(id);
        // The language comes from the stored preference, unlike visitStat, which reads the system
        // locale.
        content.setLanguage(AccessibilityPrefs.LanguagePreferences.getLanguage(context));
        content.setBonus(isBonus);

        ContentData data = new ContentData();
        data.setStartedAt(startedAt);
        data.setDuration(duration);
        if (routeId != -1) {
            data.setRoute(routeId);
        }
        data.setContent(content);

        ContentStat stat = new ContentStat();
        stat.setType("ContentOpen");
        // These identity lookups may create the INSTALLATION file or a new session the first time
        // they run.
        stat.setUniqueId(InstallationId.getInstallationId(context));
        stat.setSessionId(SessionId.getSessionId(context));
        stat.setData(data);

        // Recording the context and JSON here lets createObserver, which every send calls after
        // this builder, store this exact event if the post fails.
        lastContext = context;
        lastJson = new Gson().toJson(stat);

        return stat;
    }

    // Seconds since the stored start time, at least one minute
    private long elapsedSeconds(Context context, String preferenceKey) {
        // The stored start is in milliseconds and integer division drops partial seconds. Example:
        // start 1,000,000 ms and now 1,045,000 ms give 45 s, raised to 60; now 1,250,000 ms gives
        // 250.
        long elapsedSeconds = (System.currentTimeMillis() - Analytics.getTimestamp(context, preferenceKey)) / 1000;
        if (elapsedSeconds < 60) {
            elapsedSeconds = 60;
        }
        return elapsedSeconds;
    }

    private ContentStat faqStat(Context context, APIFaqEntry entry, long duration, long startedAt) {
        return buildContentStat(context, "faq", entry.getId(), false, -1, duration, startedAt);
    }

    private ContentStat groupStat(Context context, APIGroup group, long duration, long startedAt) {
        return buildContentStat(context, "group", group.getId(), false, -1, duration, startedAt);
    }

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static StatsReporter getInstance() {
        return (instance == null) ? instance = new StatsReporter() : instance;
    }

    private ContentStat poiStat(Context context, APIRoute route, APIPlace poi, long duration, long startedAt) {
        // A place with a nonzero number is reported as "station", otherwise as "poi". A null route
        // gives -1, so no route is set.
        return buildContentStat(context, poi.getNumber() != 0 ? "station" : "poi", poi.getId(), false, route != null ? route.getId() : -1, duration, startedAt);
    }

    private ContentStat routeStat(Context context, APIRoute route, long duration, long startedAt) {
        // A route stat uses the route's own id both as the content id and as the route.
        return buildContentStat(context, "route", route.getId(), false, route.getId(), duration, startedAt);
    }

    /**
     * Play events carry the station id, played percentage, start time and preferred language, but
     * no duration.
     */
    private PlayStat playStat(Context context, int stationId, float playedPercentage, long startedAt) {
        PlayData data = new PlayData();
        data.setStationId(stationId);
        data.setStartedAt(startedAt);
        data.setPlayedPercentage(playedPercentage);
        data.setLanguage(AccessibilityPrefs.LanguagePreferences.getLanguage(context));

        PlayStat stat = new PlayStat();
        stat.setType("MediaPlay");
        stat.setUniqueId(InstallationId.getInstallationId(context));
        stat.setSessionId(SessionId.getSessionId(context));
        stat.setData(data);

        lastContext = context;
        lastJson = new Gson().toJson(stat);

        return stat;
    }

    /**
     * Search events record the query and the clicked result: its id, its type and the preferred
     * language.
     */
    private SearchStat searchStat(Context context, int id, String type, String query, long startedAt) {
        ClickContent clickContent = new ClickContent();
        clickContent.setId(id);
        clickContent.setType(type);
        clickContent.setLanguage(AccessibilityPrefs.LanguagePreferences.getLanguage(context));

        SearchData data = new SearchData();
        data.setSearch(query);
        data.setStartedAt(startedAt);
        data.setClickContent(clickContent);

        SearchStat stat = new SearchStat();
        stat.setType("ContentSearch");
        stat.setUniqueId(InstallationId.getInstallationId(context));
        stat.setSessionId(SessionId.getSessionId(context));
        stat.setData(data);

        lastContext = context;
        lastJson = new Gson().toJson(stat);

        return stat;
    }

    /**
     * Device fields come from DeviceInfo; the visit timing comes from the visit start stored by
     * Analytics.
     */
    private VisitStat visitStat(Context context) {
        Device device = new Device();
        device.setType(DeviceInfo.INSTANCE.getDeviceType(context));
        device.setOs("Android " + DeviceInfo.INSTANCE.getOsVersion());
        device.setModel(DeviceInfo.INSTANCE.getModel());
        device.setResolution(DeviceInfo.INSTANCE.getScreenSize(context));

        VisitData data = new VisitData();
        data.setStartedAt(Analytics.getVisitStartedAt(context));
        // The stored visit start is in seconds, so now in milliseconds is divided by 1000 first;
        // example: start 1000 s and now 1,300,000 ms give a duration of 300.
        data.setDuration((System.currentTimeMillis() / 1000) - Analytics.getVisitStartedAt(context));
        // Country and language come from the system locale, not from the app's language preference
        // used by the other stats.
        data.setOriginCountry(Resources.getSystem().getConfiguration().locale.getCountry());
        data.setLanguage(Resources.getSystem().getConfiguration().locale.getLanguage());
        data.setOnSite(Analytics.isOnSite(context));
        data.setDevice(device);

        VisitStat stat = new VisitStat();
        stat.setType("Visit");
        stat.setUniqueId(InstallationId.getInstallationId(context));
        stat.setSessionId(SessionId.getSessionId(context));
        stat.setVisit(data);

        lastContext = context;
        lastJson = new Gson().toJson(stat);

        return stat;
    }

    /**
     * Nothing is built or sent when route is null; the other entity sends check for null in the
     * same way.
     */
    public void sendRouteSearch(final Context ctx, APIRoute route, String query) {
        if (route != null) {
            client = new ApiClient(ctx);
            // Java evaluates the stat argument before subscribeWith, so searchStat sets lastJson
            // before createObserver captures it. The search start is stored in milliseconds and
            // sent in seconds, and search stats have no duration.
            subscription = client.postSearch(searchStat(ctx, route.getId(), "route", query, Analytics.getTimestamp(ctx, "search_started_at") / 1000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createObserver());
        }
    }

    public void sendVisit(final Context ctx) {
        client = new ApiClient(ctx);
        // Visits take no entity, so a visit is sent on every call.
        subscription = client.postVisit(visitStat(ctx))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(createObserver());
    }

    public void sendAccess(final Context ctx, APIAccess access) {
        if (access != null) {
            client = new ApiClient(ctx);
            // Both the duration, floored at 60 s, and the start time come from the
            // access_started_at timestamp.
            subscription = client.postContent(accessStat(ctx, access, elapsedSeconds(ctx, "access_started_at"),
                Analytics.getTimestamp(ctx, "access_started_at") / 1000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createObserver());
        }
    }

    public void sendMedia(final Context ctx, APIMedia media, String type) {
        if (media != null) {
            client = new ApiClient(ctx);
            // Media timing uses bonus_content_started_at for every media type the caller passes.
            subscription = client.postContent(mediaStat(ctx, media, type, elapsedSeconds(ctx, "bonus_content_started_at"),
                Analytics.getTimestamp(ctx, "bonus_content_started_at") / 1000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createObserver());
        }
    }

    // Sends all stored events in one request
    public void sendEvents(final Context ctx) {
        String saved = Analytics.getEvents(ctx);

        // A missing or empty store sends nothing.
        if (!TextUtils.isEmpty(saved)) {
            // The stored text goes in unchanged between the brackets; example: saved {a},{b} gives
            // {"events": [{a},{b}]}.
            String json = "{\"events\": [" + saved + "]}";
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
            client = new ApiClient(ctx);
            // The batch uses the session observer, given the exact saved text so that on success
            // it removes only that prefix.
            subscription = client.postEvents(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createSessionObserver(ctx, saved));
        }
    }

    public void sendFaq(final Context ctx, APIFaqEntry entry) {
        if (entry != null) {
            client = new ApiClient(ctx);
            // FAQ timing uses the faq_started_at timestamp for both the duration and the start.
            subscription = client.postContent(faqStat(ctx, entry, elapsedSeconds(ctx, "faq_started_at"), Analytics.getTimestamp(ctx, "faq_started_at") / 1000))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createObserver());
        }
    }

    public void sendGroup(final Context ctx, APIGroup group) {
        if (group != null) {
            client = new ApiClient(ctx);
            // Group timing uses the group_started_at timestamp for both the duration and the
            // start.
            subscription = client.postContent(groupStat(ctx, group, elapsedSeconds(ctx, "group_started_at"), Analytics.getTimestamp(ctx, "group_started_at") / 1000))
                .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(createObserver());
        }
    }

    public void sendPoi(final Context ctx, APIPlace poi, APIRoute route) {
        if (poi != null) {
            // Place timing uses poi_started_at; the route may be null, in which case the stat
            // carries no route.
            client =  new ApiClient(ctx);
            subscription = client
                    .postContent(poiStat(ctx, route, poi, elapsedSeconds(ctx, "poi_started_at"), Analytics.getTimestamp(ctx, "poi_started_at") / 1000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(createObserver());
        }
    }

    public void sendRoute(final Context ctx, APIRoute route) {
        if (route != null) {
            client = new ApiClient(ctx);
            // Route timing reads the path_started_at timestamp.
            subscription = client.postContent(routeStat(ctx, route, elapsedSeconds(ctx, "path_started_at"), Analytics.getTimestamp(ctx, "path_started_at") / 1000))
                    .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createObserver());
        }
    }

    public void sendPlay(Context ctx, APIPlace poi, float playedPercentage) {
        if (poi != null) {
            client = new ApiClient(ctx);
            // The place id is sent as the station id, and the start time comes from
            // play_started_at.
            subscription = client.postPlay(playStat(ctx, poi.getId(), playedPercentage, Analytics.getTimestamp(ctx, "play_started_at") / 1000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(createObserver());
        }
    }

    public void sendGroupSearch(Context ctx, APIGroup group, String query) {
        if (group != null) {
            client = new ApiClient(ctx);
            // Group searches use type "group" with the group's id and share search_started_at with
            // the other searches.
            subscription = client.postSearch(searchStat(ctx, group.getId(), "group", query, Analytics.getTimestamp(ctx, "search_started_at") / 1000))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(createObserver());
        }
    }

    public void sendPlaceSearch(Context ctx, APIPlace poi, String query) {
        if (poi != null) {
            client = new ApiClient(ctx);
            // Uses the same station-or-poi rule as poiStat to pick the clicked content type.
            subscription = client.postSearch(searchStat(ctx, poi.getId(), poi.getNumber() != 0 ? "station" : "poi",
                query, Analytics.getTimestamp(ctx, "search_started_at") / 1000))
                    .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createObserver());
        }
    }
}
