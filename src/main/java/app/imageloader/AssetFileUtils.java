/*
 * Copies bundled asset files into the app's private files directory, checks whether such a copy
 * exists, and removes older copies that share known prefixes. copyAssetToFiles streams an asset to
 * a chosen name in that directory, isFileInFilesDir tests for the name, and deleteStaleFiles keeps
 * only the named file among the prefixed ones, so a caller can copy a new file and then clear the
 * rest.
 */
package app.imageloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import app.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetFileUtils {
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[2048];

        int read;
        // Reads 2048-byte chunks until read returns -1 at end of stream; only the bytes read in
        // each pass are written, so a short last chunk adds no padding.
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }

    }

    public static void copyAssetToFiles(Context context, String inputAssetName, String outputFileName) {
        AssetManager assetManager = context.getAssets();
        File outFile = new File(context.getFilesDir(), outputFileName);
        // Try-with-resources closes both streams even when copying fails; a failure is logged and
        // not rethrown, so the caller gets no signal and part of the file may already be written.
        try (InputStream inputStream = assetManager.open(inputAssetName);
             OutputStream outputStream = new FileOutputStream(outFile)) {

            copyStream(inputStream, outputStream);

            outputStream.flush();
        } catch (IOException e) {
            Logger.debug("Failed to copy asset file: " + inputAssetName);
            Logger.logError(e);
        }
    }
    
    public static boolean isFileInFilesDir(final Context context, String outputFileName) {
        final File outFile = new File(context.getFilesDir(), outputFileName);
        return outFile.exists();
    }
    
    public static void deleteStaleFiles(final Context context, String filename) {
        final String[] files = context.getFilesDir().list();
        for (String f : files) {
            if (f.startsWith("information_") || f.startsWith("dev_") || f.startsWith("preprod_")) {
                // The file named by filename survives: with dev_2.json kept, dev_1.json and
                // information_a.json are deleted, while files without these prefixes are never
                // touched.
                if (!TextUtils.equals(f, filename)) {
                    final File staleFile = new File(context.getFilesDir(), f);
                    staleFile.delete();
                }
            }
        }
    }
}
