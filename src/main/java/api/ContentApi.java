/*
 * Builds the Retrofit interface for the content endpoints. service pairs a Gson set up for the
 * models with ApiClient.retrofit, which supplies the base URL and the Authorization header;
 * getOurApps is a shortcut over it.
 */
package api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixnevel.chateaudeversaille.activity.model.alert.APIAlertMessage;
import com.ixnevel.chateaudeversaille.activity.model.Information;
import com.ixnevel.chateaudeversaille.activity.model.apischedule.InfoSchedule;
import com.ixnevel.chateaudeversaille.activity.model.apps.OurApps;

import java.util.ArrayList;

import app.api.ApiClient;
import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Reads the content from the server. The models take only their @Expose fields from JSON, and
 * the alert dates come as yyyy-MM-dd.
 */
public final class ContentApi {

    /**
     * Alerts and information come back as Single, one reply each; schedules and apps come back as
     * Observable.
     */
    public interface Service {
        @GET("api/{lang}/alerts")
        Single<ArrayList<APIAlertMessage>> getAlerts(@Path("lang") String appLanguage);

        /**
         * audioLanguage goes out as ?audio=…, and Retrofit leaves the parameter out when it is
         * null.
         */
        @GET("api/{lang}/information")
        Single<Information> getInformation(@Path("lang") String appLanguage, @Query("audio") String audioLanguage);

        @GET("api/schedules/{date}")
        Observable<ArrayList<InfoSchedule>> getSchedules(@Path("date") String isoDate);

        @GET("api/apps")
        Observable<OurApps> getOurApps();
    }

    private ContentApi() {
    }

    /**
     * Each call builds a new Gson, OkHttp client and Retrofit, so a caller making several requests
     * can keep the returned Service.
     */
    public static Service service(Context context) {
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setDateFormat("yyyy-MM-dd")
                .create();
        return ApiClient.retrofit(context, gson).create(Service.class);
    }

    public static Observable<OurApps> getOurApps(Context context) {
        return service(context).getOurApps();
    }
}
