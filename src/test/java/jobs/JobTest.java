package jobs;

import android.content.Intent;
import android.view.Gravity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.ixnevel.chateaudeversaille.activity.R;
import host.AppHost;
import host.Host;
import host.HostServices;
import com.ixnevel.chateaudeversaille.activity.activities.phone.WelcomeActivity;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import server.ContentServer;

/**
 * Base of the job tests: the content server on the app's own setting, and the host that runs the
 * app from its launcher as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class JobTest {
    protected AppHost host;

    @Before
    public void startServer() throws Exception {
        Host.freshProcess();
        Host.startServer();
        ContentServer.clearPosts();
        ContentServer.clearFailures();
        host = new AppHost(System.out);
    }

    @After
    public void stopServer() {
        ContentServer.stop();
        HostServices.endProcess();
    }

    /** A first launch walked through onboarding (start page, download page) to the home screen. */
    protected void onboarded() {
        host.launch();
        host.tap("buttonNextPage");
        idleUntil(() -> host.find("downloadButton") != null);
        host.tap("downloadButton");
        idleUntil(() -> host.current() instanceof WelcomeActivity);
    }

    /**
     * Lets the app and its background threads run until the condition holds (15 s at most), then
     * a moment more for what the main thread does with it.
     */
    protected void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            host.idle(250);
        }
        host.idle(250);
    }

    /** Picks a drawer entry as a user does: opens the drawer if it's closed, then taps. */
    protected void pick(String entry) {
        DrawerLayout drawer = host.current().findViewById(R.id.drawer_layout);
        if (!drawer.isDrawerOpen(Gravity.START)) {
            host.tap("Open the menu");
        }
        host.tap(entry);
    }

    /** The last intent the app started outside itself (browser, store, share, permission...). */
    protected Intent lastOutside() {
        List<Intent> outside = host.outsideIntents();
        return outside.get(outside.size() - 1);
    }

    protected String text(int id) {
        return ((android.widget.TextView) host.current().findViewById(id)).getText().toString();
    }

    protected String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }
}
