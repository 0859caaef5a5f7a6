/*
 * Each instance wraps a private Retrofit interface for the five stats endpoints, and each post
 * method returns that interface's call. The static retrofit builder is shared with ContentApi,
 * which passes its own Gson; the constructor passes a default one.
 */
package app.api;

import android.content.Context;

import com.google.gson.Gson;
import com.ixnevel.chateaudeversaille.activity.R;
import com.ixnevel.chateaudeversaille.activity.model.stats.ContentStat;
import com.ixnevel.chateaudeversaille.activity.model.stats.PlayStat;
import com.ixnevel.chateaudeversaille.activity.model.stats.SearchStat;
import com.ixnevel.chateaudeversaille.activity.model.stats.VisitStat;

import auth.BasicAuth;
import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Posts the usage statistics to the content server. Stats are written with a plain Gson, the
 * same way StatsReporter serializes the copy it keeps for a later retry.
 */
public final class ApiClient {

    /**
     * Each call wraps the body in Response, so an HTTP error status arrives as an item to check
     * with isSuccessful, not as an error. Nothing is sent until subscription.
     */
    private interface StatsService {
        @POST("api/stats/content")
        Observable<Response<ResponseBody>> postContent(@Body ContentStat stat);

        @POST("api/stats/play")
        Observable<Response<ResponseBody>> postPlay(@Body PlayStat stat);

        @POST("api/stats/search")
        Observable<Response<ResponseBody>> postSearch(@Body SearchStat stat);

        @POST("api/stats/visit")
        Observable<Response<ResponseBody>> postVisit(@Body VisitStat stat);

        /**
         * A ready RequestBody is sent as it is, without going through the Gson converter.
         */
        @POST("api/stats/events")
        Observable<Response<ResponseBody>> postEvents(@Body RequestBody events);
    }

    private final StatsService service;

    public ApiClient(Context context) {
        // The default Gson ignores @Expose and writes every field, unlike the Gson in ContentApi.
        service = retrofit(context, new Gson()).create(StatsService.class);
    }

    /**
     * Retrofit on the server named by the api_base_url setting; every request carries the Basic
     * Authorization header.
     */
    public static Retrofit retrofit(Context context, Gson gson) {
        // The interceptor sets the header on each request, replacing any Authorization already
        // there, and asks BasicAuth for the header anew each time.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", BasicAuth.getBasicHeader())
                        .build()))
                .build();
        // Retrofit requires the setting to end with '/' and throws otherwise; the endpoint paths
        // are relative to it. create() runs each call synchronously on the subscribing thread, so
        // callers choose the scheduler.
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public Observable<Response<ResponseBody>> postContent(ContentStat stat) {
        return service.postContent(stat);
    }

    public Observable<Response<ResponseBody>> postPlay(PlayStat stat) {
        return service.postPlay(stat);
    }

    public Observable<Response<ResponseBody>> postSearch(SearchStat stat) {
        return service.postSearch(stat);
    }

    public Observable<Response<ResponseBody>> postVisit(VisitStat stat) {
        return service.postVisit(stat);
    }

    public Observable<Response<ResponseBody>> postEvents(RequestBody events) {
        return service.postEvents(events);
    }
}
