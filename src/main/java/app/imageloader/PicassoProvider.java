/*
 * Builds the app-wide Picasso image loader once and returns it on every later call. Its OkHttp
 * client answers server authentication challenges with a Basic Authorization header, and when
 * external storage is mounted it also caches responses on disk. The instance is also registered as
 * Picasso's global singleton, so Picasso's own singleton accessor returns the same configuration.
 */
package app.imageloader;

import android.content.Context;
import android.os.Environment;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public final class PicassoProvider {
    private static Picasso picassoInstance;

    private static Request basicAuthenticate(Route route, Response response) throws IOException {
        String credential = Credentials.basic("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
        // OkHttp calls this after a 401 response; the returned request is the original one with
        // the Basic credential header added, and it is sent again.
        return response.request().newBuilder().header("Authorization", credential).build();
    }

    /**
     * synchronized so that concurrent first calls build and register only one instance.
     */
    public static synchronized Picasso getPicasso(Context context) {
        OkHttpClient client;
        if (picassoInstance == null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Cache files go in a Versailles folder inside the app's external files directory.
                File cacheDir = new File(context.getExternalFilesDir(null), "Versailles");
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }

                // A cache size of Integer.MAX_VALUE bytes, about 2 GiB, sets no practical limit,
                // so in practice only free storage bounds it.
                client = new OkHttpClient.Builder().authenticator((route, response) -> basicAuthenticate(route, response)).cache(new Cache(cacheDir, Integer.MAX_VALUE)).build();
                picassoInstance = (new Picasso.Builder(context.getApplicationContext())).downloader(new OkHttp3Downloader(client)).build();
            } else {
                // Without mounted storage the client has no disk cache, so images are fetched
                // again once Picasso's memory cache drops them.
                client = new OkHttpClient.Builder().authenticator((route, response) -> basicAuthenticateNoCache(route, response)).build();
                picassoInstance = new Picasso.Builder(context.getApplicationContext()).downloader(new OkHttp3Downloader(client)).build();
            }

            // Picasso's debug colour indicators and its logging are switched off.
            picassoInstance.setIndicatorsEnabled(false);
            picassoInstance.setLoggingEnabled(false);
            Picasso.setSingletonInstance(picassoInstance);
        }

        return picassoInstance;
    }

    private static Request basicAuthenticateNoCache(Route route, Response response) throws IOException {
        String credential = Credentials.basic("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
        return response.request().newBuilder().header("Authorization", credential).build();
    }
}
