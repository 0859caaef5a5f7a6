import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Build step of the app module: runs Debian's aapt over the app's resources and the libraries'
 * resources, which writes the R classes (the app's and one per library package) and the
 * resource package that Robolectric loads; then writes Robolectric's test_config.properties.
 *
 * Arguments: project root, libs module target folder, app module target folder, and the port of
 * the content server on this machine (the settings' default port is rewritten to it).
 */
public class GenerateResources {
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    private static final String DEFAULT_PORT = "8089";

    public static void main(String[] args) throws Exception {
        Path root = Paths.get(args[0]).toAbsolutePath().normalize();
        Path libs = Paths.get(args[1]).toAbsolutePath().normalize();
        Path target = Paths.get(args[2]).toAbsolutePath().normalize();
        Path manifest = root.resolve("src/main/AndroidManifest.xml");
        Path res = root.resolve("src/main/res");
        Path assets = root.resolve("src/main/assets");
        Path gen = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        Files.createDirectories(gen);

        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(), "-F", apk.toString()));
        String port = args.length > 3 ? args[3].trim() : "";
        if (!port.isEmpty() && !port.equals(DEFAULT_PORT)) {
            cmd.add("-S");
            cmd.add(settingsOverlay(res, target.resolve("settings-overlay"), port).toString());
        }
        if (Files.isDirectory(res)) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        for (String dir : Files.readAllLines(libs.resolve("aar-res-dirs.txt"), StandardCharsets.UTF_8)) {
            if (!dir.isBlank()) {
                cmd.add("-S");
                cmd.add(dir);
            }
        }
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        cmd.add("--extra-packages");
        cmd.add(Files.readString(libs.resolve("aar-packages.txt")).trim());
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Path config = target.resolve("generated-test-resources/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        String text = "android_merged_manifest=" + path(manifest) + "\n"
                + "android_resource_apk=" + path(apk) + "\n"
                + (Files.isDirectory(assets) ? "android_merged_assets=" + path(assets) + "\n" : "")
                + "android_custom_package=com.ixnevel.chateaudeversaille.activity\n";
        Files.writeString(config, text);
    }

    /** The settings files with the content server's port changed; the first -S wins in aapt. */
    private static Path settingsOverlay(Path res, Path overlay, String port) throws java.io.IOException {
        Path values = overlay.resolve("values");
        Files.createDirectories(values);
        try (java.util.stream.Stream<Path> files = Files.list(res.resolve("values"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                String name = f.getFileName().toString();
                if (name.startsWith("settings")) {
                    Files.writeString(values.resolve(name),
                            Files.readString(f).replace("localhost:" + DEFAULT_PORT, "localhost:" + port));
                }
            }
        }
        return overlay;
    }

    private static String path(Path p) {
        return p.toString().replace(File.separatorChar, '/');
    }
}
