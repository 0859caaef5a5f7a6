package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app under Robolectric from its manifest's launcher and
 * drives it with a short script of steps, one per line, read from the file named by -Dsteps
 * (none: just start and print the first screen). Steps:
 *   tap &lt;id-name or text&gt; | type &lt;id-name&gt; &lt;text&gt; | back | menu &lt;id-name&gt; | idle &lt;ms&gt;
 *   shot &lt;file.png&gt; | views | link &lt;uri&gt; | relaunch | notification | server stop|start
 *   allow | deny (answer the system's permission dialog)
 *   marker &lt;n&gt; (tap the map's n-th marker) | location &lt;lat&gt; &lt;lng&gt; (a GPS fix)
 *   stay &lt;minutes&gt; (time passes on the app's clock) | config &lt;qualifiers&gt; (e.g. a tablet's, then relaunch)
 *   network on|off (the device's network comes back or goes away)
 * Lines starting with # are comments. Each step prints what it shows.
 * Not a test: surefire runs it only when asked for by name (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void run() throws Exception {
        List<String> steps = new ArrayList<>();
        String file = System.getProperty("steps", "");
        if (!file.isEmpty()) {
            steps.addAll(Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8));
        }
        // A device configuration given before any other step is the device's at the first launch.
        for (int i = 0; i < steps.size(); ) {
            String step = steps.get(i).trim();
            if (step.isEmpty() || step.startsWith("#")) {
                i++;
            } else if (step.startsWith("config ")) {
                steps.remove(i);
                org.robolectric.RuntimeEnvironment.setQualifiers(step.substring(7).trim());
            } else {
                break;
            }
        }
        Host host = Host.start(System.out);
        host.app.printViews();
        for (String line : steps) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                run(host, line);
            } catch (RuntimeException | IOException e) {
                System.out.println("  ! " + e);
            }
        }
        host.stop();
    }

    private static void run(Host host, String line) throws IOException {
        String[] w = line.split("\\s+", 3);
        AppHost app = host.app;
        switch (w[0]) {
            case "tap": app.tap(line.substring(4).trim()); break;
            case "type": app.type(w[1], w.length > 2 ? w[2] : ""); break;
            case "back": app.back(); break;
            case "menu": app.menu(w[1]); break;
            case "idle": app.idle(Long.parseLong(w[1])); break;
            case "shot": app.shot(w[1]); System.out.println("  saved " + w[1]); return;
            case "views": app.printViews(); return;
            case "link": app.openLink(w[1]); break;
            case "relaunch": app.relaunch(); break;
            case "notification": app.tapNotification(); break;
            case "allow": app.answerPermissions(true); break;
            case "deny": app.answerPermissions(false); break;
            case "server": host.server(w[1]); return;
            case "marker": HostTouch.tapMarker(app, Integer.parseInt(w[1])); break;
            case "page": HostPager.swipe(app, w[1], true); break;
            case "slide": HostSlide.slide(app, w[1], Float.parseFloat(w[2])); break;
            case "posts":
                for (int i = 0; i < server.ContentServer.posts().size(); i++) {
                    System.out.println("  " + server.ContentServer.postPaths().get(i) + " " + server.ContentServer.posts().get(i));
                }
                return;
            case "location": HostLocation.at(app, Double.parseDouble(w[1]), Double.parseDouble(w[2])); break;
            case "stay": HostLocation.stay(app, Long.parseLong(w[1])); break;
            case "config": org.robolectric.RuntimeEnvironment.setQualifiers(w[1]); return;
            case "network": HostNetwork.set(app, w[1].equals("on")); break;
            default: throw new IllegalArgumentException("unknown step " + w[0]);
        }
        System.out.println("  screen: " + (app.current() == null ? "(none)" : app.current().getClass().getSimpleName()));
    }
}
