/*
 * main lists the .aar files in sorted order and skips all work when that list equals the one
 * stamped by the previous run. Otherwise it empties the classes and aar-res folders and feeds each
 * library to unpack, jetifying listed ones first. unpack fills three outputs shared across
 * libraries: the common classes folder, a per-library res copy passed through fix, and the package
 * set. The package list and resource-folder list are then written as the files GenerateResources
 * reads, and the stamp is written last.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step of the libs module: turns the Android libraries (AARs) that Maven fetched into
 * what a plain JVM build can use.
 * - libraries still built on android.support are rewritten to androidx by the jetifier;
 * - every classes.jar (and libs/*.jar) is unpacked into the module's classes folder;
 * - every res/ folder is copied, with the few text fixes Debian's aapt (v1) needs;
 * - the manifest packages are listed so that aapt writes an R class for each library.
 *
 * Arguments: the folder holding the AARs, the output folder (the module's target folder).
 */
public class PrepareAars {
    /** Libraries still built on the android.support libraries. */
    private static final String[] SUPPORT_BASED = {
            "core-0.9.6.0", "library-1.4.2", "material-calendarview", "transitionseverywhere", "library-1.2.4"};

    /**
     * Takes the first package attribute of a manifest: package="a.b" gives a.b.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Self-closing <id name="x"/> items, which fix rewrites into <item type="id" name="x"/>.
     */
    private static final Pattern ID_ITEM = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * Group 1 keeps <attr name="android:…" so fix can drop a format that follows it, e.g. <attr
     * name="android:textSize" format="dimension"/> becomes <attr name="android:textSize"/>.
     */
    private static final Pattern ANDROID_ATTR_FORMAT =
            Pattern.compile("(<attr\\s+name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"");
    /**
     * The same drop when format comes before name: <attr format="color" name="android:textColor"/>
     * becomes <attr name="android:textColor"/>.
     */
    private static final Pattern FORMAT_ANDROID_ATTR =
            Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)");

    public static void main(String[] args) throws Exception {
        Path aarDir = Paths.get(args[0]);
        Path out = Paths.get(args[1]);
        Path classes = out.resolve("classes");
        Path resRoot = out.resolve("aar-res");
        Path jetified = out.resolve("aars-jetified");

        List<Path> aars = new ArrayList<>();
        try (Stream<Path> s = Files.list(aarDir)) {
            // Sorting fixes the processing order. That order decides which library's file wins
            // when two share a path, and it keeps the stamp text stable between runs.
            s.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(aars::add);
        }
        Path stamp = out.resolve("aar-list.txt");
        // The stamp is the list's toString, e.g. [libs/a.aar, libs/b.aar]; only the paths are
        // compared, not the file contents.
        String list = aars.toString();
        if (Files.exists(stamp) && Files.readString(stamp).equals(list)) {
            // With an unchanged list, the outputs of the previous run are kept as they are.
            return;
        }
        // Cleared so that classes and resources of a library removed since the last run don't
        // remain. The jetified folder is not cleared, so its copies persist between runs.
        deleteTree(classes);
        deleteTree(resRoot);
        Files.createDirectories(classes);
        Files.createDirectories(resRoot);
        Files.createDirectories(jetified);
        // The TreeSet keeps packages sorted and holds a package declared by two libraries only
        // once.
        TreeSet<String> packages = new TreeSet<>();
        List<String> resDirs = new ArrayList<>();
        for (Path aar : aars) {
            Path source = aar;
            // library-1.4.2.aar gives library-1.4.2, which serves both for the prefix test and as
            // this library's resource folder name.
            String name = aar.getFileName().toString().replace(".aar", "");
            if (isSupportBased(name)) {
                source = jetified.resolve(aar.getFileName());
                // An existing jetified copy is reused, so the rewrite runs once per AAR file name;
                // deleting that copy makes it run again.
                if (!Files.exists(source)) {
                    jetify(aar, source);
                }
            }
            Path res = resRoot.resolve(name);
            boolean hasRes = unpack(source, classes, res, packages);
            if (hasRes) {
                // aapt is given the res folder itself, because the entry names start with res/ and
                // so land under resRoot/name/res.
                resDirs.add(res.resolve("res").toAbsolutePath().toString());
            }
        }
        // Joined with ':' for aapt's --extra-packages, e.g. com.a:com.b; an empty set writes an
        // empty file.
        Files.write(out.resolve("aar-packages.txt"),
                String.join(":", packages).getBytes(StandardCharsets.UTF_8));
        // One absolute folder per line; GenerateResources skips blank lines.
        Files.write(out.resolve("aar-res-dirs.txt"), resDirs, StandardCharsets.UTF_8);
        // Written last, so a run that fails earlier leaves a stamp that doesn't match, and the
        // next run redoes the work.
        Files.writeString(stamp, list);
        System.out.println("PrepareAars: " + aars.size() + " libraries, " + packages.size()
                + " packages, " + resDirs.size() + " resource folders");
    }

    private static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> s = Files.walk(dir)) {
                // Reverse path order puts a/b/c before a/b, so each folder is already empty when
                // it is deleted.
                for (Path p : (Iterable<Path>) s.sorted(java.util.Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
            }
        }
    }

    private static boolean isSupportBased(String name) {
        for (String s : SUPPORT_BASED) {
            // Prefix match: a file name made of a listed name plus any suffix counts as listed.
            if (name.startsWith(s) || name.equals(s)) {
                return true;
            }
        }
        return false;
    }

    private static void jetify(Path from, Path to) {
        // A processor built on the jetifier's default mapping config; the next call rewrites the
        // AAR at from into a new AAR at to.
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        processor.transform2(Collections.singleton(new FileMapping(from.toFile(), to.toFile())), true, false);
    }

    /** Unpacks one AAR; returns whether it holds resources. */
    private static boolean unpack(Path aar, Path classes, Path resOut, TreeSet<String> packages) throws IOException {
        boolean hasRes = false;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            ZipEntry e;
            // Entries come in archive order from one stream, so each branch reads the current
            // entry before the next getNextEntry.
            while ((e = zip.getNextEntry()) != null) {
                String n = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    // The embedded jar is read as a zip straight from the current entry.
                    // NonClosing keeps the outer stream open should the inner one be closed.
                    unjar(new ZipInputStream(new NonClosing(zip)), classes);
                } else if (n.equals("AndroidManifest.xml")) {
                    // The manifest is read as text, and the first package attribute found names
                    // the library's R class.
                    Matcher m = PACKAGE.matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                    if (m.find()) {
                        packages.add(m.group(1));
                    }
                } else if (n.startsWith("res/")) {
                    // Only file entries count, so an AAR that holds only res/ folder entries
                    // reports no resources.
                    hasRes = true;
                    Path target = resOut.resolve(n);
                    Files.createDirectories(target.getParent());
                    byte[] data = zip.readAllBytes();
                    // Only XML is decoded and passed through fix; images and other files keep
                    // their bytes.
                    if (n.endsWith(".xml")) {
                        data = fix(n, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(target, data);
                }
            }
        }
        return hasRes;
    }

    /** The text fixes that aapt v1 needs in newer library resources. */
    private static String fix(String name, String text) {
        // Strips res/ and the file name: res/values-v21/values.xml gives values-v21, so qualified
        // folders match too.
        String folder = name.substring(4, name.lastIndexOf('/'));
        if (folder.startsWith("values")) {
            text = ID_ITEM.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
            text = ANDROID_ATTR_FORMAT.matcher(text).replaceAll("$1");
            text = FORMAT_ANDROID_ATTR.matcher(text).replaceAll("<attr $1");
        } else if (folder.startsWith("layout")) {
            // Each @id/x reference in a layout becomes @+id/x, which declares the id even when no
            // values file does.
            text = text.replace("\"@id/", "\"@+id/");
        }
        return text;
    }

    private static void unjar(ZipInputStream jar, Path classes) throws IOException {
        ZipEntry e;
        while ((e = jar.getNextEntry()) != null) {
            String n = e.getName();
            // Each jar's signature files and manifest are left out, since they belong to a single
            // jar while many jars merge into one folder.
            if (e.isDirectory() || n.endsWith(".SF") || n.endsWith(".RSA") || n.endsWith(".DSA")
                    || n.equals("META-INF/MANIFEST.MF")) {
                continue;
            }
            Path target = classes.resolve(n);
            Files.createDirectories(target.getParent());
            byte[] data = jar.readAllBytes();
            // Service registration files from several jars are joined with a newline between them,
            // so every provider stays listed. Any other duplicate path is overwritten by the later
            // jar.
            if (n.startsWith("META-INF/services/") && Files.exists(target)) {
                Files.write(target, ("\n" + new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.APPEND);
            } else {
                Files.write(target, data);
            }
        }
    }

    /** Lets a nested zip stream be read without closing the outer one. */
    private static final class NonClosing extends InputStream {
        /**
         * The outer zip stream, positioned on the current entry.
         */
        private final InputStream in;

        NonClosing(InputStream in) {
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            return in.read();
        }

        /**
         * Reads end at the end of the outer entry, which the inner zip sees as the end of its
         * stream.
         */
        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return in.read(b, off, len);
        }

        /**
         * Closing does nothing, so the outer zip can go on to its next entry.
         */
        @Override
        public void close() {
        }
    }
}
