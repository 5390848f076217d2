/*
 * File helpers: the app's external resources folder, file-name extensions, and a byte copy from
 * one file to another.
 */
package net.cylalix.app.eyu.utils;

import net.cylalix.app.eyu.EyuApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * The app's resources folder on external storage, made if missing.
     */
    public static String getResourcesFilePath() {
        File dir = EyuApplication.I.getExternalFilesDir("resources");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The text after the last dot of the name, or "" when there is none.
     */
    public static String getExtensionName(String filename) {
        // "a.tar.gz" gives "gz", "README" and null give "", and "name." gives "" because nothing
        // follows the dot.
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        return dot < 0 ? "" : filename.substring(dot + 1);
    }

    /**
     * Copies from into to. An existing target is kept unless rewrite is true.
     */
    public static void copyfile(File from, File to, Boolean rewrite) {
        // Returns silently when the source is not a regular file, or when the target exists and
        // rewrite is false; rewrite is read only when the target exists.
        if (!from.isFile() || (to.exists() && !rewrite)) {
            return;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Read and write errors are printed and not rethrown, so the method returns normally
            // either way.
            e.printStackTrace();
        }
    }
}
