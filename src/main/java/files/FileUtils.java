package files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: copying streams and files, reading text, deleting and emptying folders.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** Writes the rest of the stream to the file, creating its folder. The stream stays open. */
    public static void copyToFile(InputStream in, File dest) throws IOException {
        final File dir = dest.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        try (OutputStream out = new FileOutputStream(dest)) {
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    public static void copyFile(File src, File dest) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            copyToFile(in, dest);
        }
    }

    public static String readToString(File file, String charsetName) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(charsetName);
        }
    }

    /** Deletes a file, or a folder with everything in it. A missing file is not an error. */
    public static void deleteRecursively(File file) throws IOException {
        if (file.isDirectory()) {
            clearDirectory(file);
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("can't delete " + file);
        }
    }

    /** Deletes everything inside the folder and keeps the folder. */
    public static void clearDirectory(File dir) throws IOException {
        final File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteRecursively(child);
        }
    }

    /** True when the file lies somewhere below the folder, after resolving both paths. */
    public static boolean isInDirectory(File dir, File file) throws IOException {
        final String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }
}
