package fs.filter;

import java.io.File;
import java.io.Serializable;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Always returns {@code true}, accepts everything.
 */
public class AcceptAllFilter implements PathFilter, Serializable {

    /**
     * toString returns "true", matching the answer this filter always gives.
     */
    private static final String TRUE_TEXT = Boolean.TRUE.toString();

    /**
     * Singleton instance of true filter.
     */
    public static final PathFilter ACCEPT_ALL = new AcceptAllFilter();

    /**
     * Singleton instance of true filter. Same as {@link #ACCEPT_ALL}.
     */
    public static final PathFilter ALL = AcceptAllFilter.ACCEPT_ALL;

    /**
     * Restrictive constructor.
     */
    protected AcceptAllFilter() {
    }

    /**
     * Returns {@link FileVisitResult#CONTINUE}.
     *
     * @param file The file to check.
     * @param attributes Unused attributes.
     * @return {@link FileVisitResult#CONTINUE}.
     */
    @Override
    public FileVisitResult accept(final Path file, final BasicFileAttributes attributes) {
        // CONTINUE means matches() returns true for every path, with or without attributes.
        return FileVisitResult.CONTINUE;
    }

    /**
     * Returns true.
     *
     * @param file The file to check.
     * @return {@code true}
     */
    @Override
    public boolean accept(final File file) {
        // No argument is read, so a null file also gives true.
        return true;
    }

    /**
     * Returns true.
     *
     * @param dir The directory to check.
     * @param file    The name of the file.
     * @return {@code true}
     */
    @Override
    public boolean accept(final File dir, final String file) {
        // Neither dir nor the name is checked, so null arguments also give true.
        return true;
    }

    /**
     * Provide a String representation of this file filter.
     *
     * @return a String representation
     */
    @Override
    public String toString() {
        return TRUE_TEXT;
    }

}
