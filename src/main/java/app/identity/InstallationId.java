/*
 * Gives the installation a stable identifier. On first use it creates an INSTALLATION file in the
 * app's files directory holding a random UUID string if that file is absent, reads the file back,
 * and keeps the text in a static field. The getter is synchronized on the class, so concurrent
 * first calls can't each write their own id.
 */
package app.identity;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Random id written once to the app's files directory and cached afterwards.
 */
public final class InstallationId {

    private static String cachedId;

    public static synchronized String getInstallationId(Context context) {

        if (cachedId == null) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists()) {
                    writeNewId(installation);
                }
                // The id is always read back from disk, even right after writing it, so the
                // returned text is whatever the file holds.
                cachedId = readFile(installation);
            } catch (Exception x) {
                // Any failure is rethrown unchecked and leaves cachedId null, so the next call
                // tries again.
                throw new RuntimeException(x);
            }
        }
        return cachedId;
    }

    private static String readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // The whole file is read as one array sized from its length; new String decodes it
            // with the platform default charset.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes);
        } finally {
            f.close();
        }
    }

    private static void writeNewId(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        try {
            try {
                out.write(UUID.randomUUID().toString().getBytes());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Deleting the partly written file makes a later call create a new id instead of
            // reading a truncated one.
            installation.delete();
            throw e;
        }
    }
}
