package errorlog;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Keeps a report of each crash: installed as the uncaught-exception handler, it writes the stack
 * trace to a file in the private folder "errorlogs" and then hands the exception on to the
 * handler that was there before. ErrorReportService sends the files later and deletes each one
 * it sent.
 */
public class ErrorLogStore {

    private final File dir;

    public ErrorLogStore(Context context) {
        dir = context.getDir("errorlogs", Context.MODE_PRIVATE);
    }

    public static void install(Application application) {
        final ErrorLogStore store = new ErrorLogStore(application);
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            try {
                store.save(thread, throwable);
            } catch (IOException ignored) {
                // The crash itself goes on to the previous handler below.
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    /** Writes one report file named after the time of the crash. */
    public File save(Thread thread, Throwable throwable) throws IOException {
        final File file = new File(dir, "error-" + System.currentTimeMillis() + ".txt");
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(
                new FileOutputStream(file), StandardCharsets.UTF_8))) {
            out.println("thread: " + thread.getName());
            throwable.printStackTrace(out);
        }
        return file;
    }

    /** The stored reports, oldest first; empty when there are none. */
    public File[] listReportFiles() {
        final File[] files = dir.listFiles((d, name) -> name.startsWith("error-") && name.endsWith(".txt"));
        if (files == null) {
            return new File[0];
        }
        java.util.Arrays.sort(files);
        return files;
    }
}
