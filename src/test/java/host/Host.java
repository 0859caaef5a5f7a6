package host;

import android.net.Uri;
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
    }
}
