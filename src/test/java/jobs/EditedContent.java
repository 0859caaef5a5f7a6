/*
 * Builds a throwaway copy of the content directory in which the English information and alerts
 * files are rewritten by the caller's callbacks, then serves that copy. Each top-level entry other
 * than "en" becomes a symbolic link to the shared one; the copy's "en" directory holds only the
 * two rewritten files. The server listens on the port of the app's configured API base URL, so the
 * app reads the edited data without any change to its settings. byId lets a callback find an
 * element by its "id" field.
 */
package jobs;

import android.net.Uri;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnevel.chateaudeversaille.activity.R;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;
import org.robolectric.RuntimeEnvironment;
import server.ContentServer;

/**
 * The content server's data with its English content and alerts changed for one test: a copy of
 * stubs/content whose other files are links to the shared ones, served on the app's own port.
 */
final class EditedContent {

    private EditedContent() {
    }

    /**
     * Each callback edits the parsed JSON in place; whatever it leaves is what gets written and
     * served. Creating the links requires a file system that supports symbolic links, otherwise
     * the call throws.
     */
    static void serve(Consumer<JsonObject> information, Consumer<JsonArray> alerts) throws IOException {
        Path base = contentDir();
        Path copy = Files.createTempDirectory("content-");
        copy.toFile().deleteOnExit();
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(base)) {
            for (Path entry : entries) {
                if (!entry.getFileName().toString().equals("en")) {
                    Files.createSymbolicLink(copy.resolve(entry.getFileName().toString()), entry);
                }
            }
        }
        Path en = Files.createDirectories(copy.resolve("en"));
        // Parse, let the caller edit, then serialise with Gson; the same three steps run for the
        // alerts list.
        JsonObject info = JsonParser.parseString(read(base.resolve("en/information.json"))).getAsJsonObject();
        information.accept(info);
        Files.write(en.resolve("information.json"), new Gson().toJson(info).getBytes(StandardCharsets.UTF_8));
        JsonArray alertList = JsonParser.parseString(read(base.resolve("en/alerts.json"))).getAsJsonArray();
        alerts.accept(alertList);
        Files.write(en.resolve("alerts.json"), new Gson().toJson(alertList).getBytes(StandardCharsets.UTF_8));
        // Only the port of the base URL is used, so that URL is expected to carry an explicit
        // port.
        String url = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        ContentServer.start(Uri.parse(url).getPort(), copy);
    }

    /** The element of a JSON list with that id. */
    static JsonObject byId(JsonArray list, int id) {
        // Linear scan in which the first match wins when ids repeat; if no element has the id, it
        // throws rather than returning null.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsJsonObject().get("id").getAsInt() == id) {
                return list.get(i).getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no id " + id);
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private static Path contentDir() {
        // The content.dir system property takes precedence over the search below.
        String dir = System.getProperty("content.dir");
        if (dir != null) {
            return Paths.get(dir).toAbsolutePath();
        }
        // Climbs from the working directory through each parent, e.g. from /x/app it tries
        // /x/app/stubs/content, then /x/stubs/content, so tests find the data from a module or
        // from the repository root.
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            if (Files.isDirectory(p.resolve("stubs/content"))) {
                return p.resolve("stubs/content");
            }
        }
        throw new IllegalStateException("no stubs/content");
    }
}
