package host;

import android.net.Uri;
import androidx.lifecycle.ViewModelProvider;
import app.identity.StatsReporter;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;
import com.ixnevel.chateaudeversaille.activity.R;
import java.io.IOException;
import java.io.PrintStream;
import org.robolectric.RuntimeEnvironment;
import server.ContentServer;

/** The app with what it needs from stubs/: the content server on the port its base-URL setting names. */
public class Host {
    public final AppHost app;

    private Host(AppHost app) {
        this.app = app;
    }

    /** Starts the content server, then the app from its launcher. */
    public static Host start(PrintStream out) throws IOException {
        startServer();
        Host host = new Host(new AppHost(out));
        host.app.launch();
        return host;
    }

    /**
     * What a new process starts with: libraries that keep the process's Application (or what was
     * made from it) in static fields are cleared, as each test runs the app as a new process in one
     * JVM.
     */
    public static void freshProcess() {
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.setStaticField(StatsReporter.class, "instance", null);
        FirebaseApp.clearInstancesForTest();
        MediaSessionBridge.clear();
        ReflectionHelpers.setStaticField(com.mapbox.maps.ResourceOptionsManager.class, "default", null);
        // The app's download queue lives as long as its process: a new one starts empty.
        Object downloads = t2.DownloadManager.ProgressCalculator.getManager();
        ((java.util.Map<?, ?>) ReflectionHelpers.getField(downloads, "tasks")).clear();
        ReflectionHelpers.setField(downloads, "progress", 0);
        ReflectionHelpers.setField(downloads, "active", false);
        ReflectionHelpers.setField(downloads, "lastProgress", -1);
        ReflectionHelpers.setField(downloads, "lastActive", false);
    }

    /** The content server at the app's own setting (this machine). */
    public static void startServer() throws IOException {
        if (!ContentServer.isRunning()) {
            String base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
            ContentServer.start(Uri.parse(base).getPort());
        }
    }

    public void server(String what) throws IOException {
        if ("stop".equals(what)) {
            ContentServer.stop();
        } else {
            startServer();
        }
    }

    public void stop() {
        ContentServer.stop();
        HostServices.endProcess();
    }
}
