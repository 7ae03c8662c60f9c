package fs.filter;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Objects;

/**
 * A skeleton for implementing a predicate-based FileVisitor.
 */
public abstract class AbstractFileVisitor implements PathFilter, FileVisitor<Path> {

    /**
     * Fixed at construction. Subclasses turn their boolean test into one of these through
     * resultFor.
     */
    private final FileVisitResult ifAccepted;
    private final FileVisitResult ifRejected;

    /**
     * Constructs a new instance for which {@code accept(X)} results in
     * {@link FileVisitResult#CONTINUE} and {@code !accept(X)} results in {@link FileVisitResult#TERMINATE}.
     */
    public AbstractFileVisitor() {
        // With these defaults a rejected entry stops the whole walk, not just that entry.
        this(FileVisitResult.CONTINUE, FileVisitResult.TERMINATE);
    }

    /**
     * Constructs a new instance for which {@code accept(X)} results in the given {@code ifAccepted} and {@code !accept(X)} results
     * in the given {@code ifRejected}.
     *
     * @param ifAccepted The result when accepted.
     * @param ifRejected The result when rejected.
     */
    protected AbstractFileVisitor(final FileVisitResult ifAccepted, final FileVisitResult ifRejected) {
        this.ifAccepted = ifAccepted;
        this.ifRejected = ifRejected;
    }

    @Override
    public abstract boolean accept(File file);

    /**
     * Invokes {@code accept(new File(dir, name))}.
     * @param dir the directory containing the file.
     * @param name the file name.
     * @return The value {@code accept(new File(dir, name))}.
     */
    @Override
    public boolean accept(final File dir, final String name) {
        // Only name is checked. dir may be null, and then new File(null, name) resolves name on
        // its own.
        Objects.requireNonNull(name, "name");
        return accept(new File(dir, name));
    }

    /**
     * POST VISIT: No-op, returns {@link FileVisitResult#CONTINUE}.
     *
     * @see FileVisitor#postVisitDirectory(Object, IOException)
     * @param dir The directory to visit.
     * @param ioe The exception, if any.
     * @return {@link FileVisitResult#CONTINUE}.
     */
    public FileVisitResult onPostDirectory(final Path dir, final IOException ioe) {
        // An error from listing the directory arrives in ioe and is ignored here, so the walk goes
        // on.
        return FileVisitResult.CONTINUE;
    }

    /**
     * PRE VISIT: Calls {@link #accept(Path, BasicFileAttributes)} for the given directory.
     *
     * @see FileVisitor#preVisitDirectory(Object, BasicFileAttributes)
     * @param dir The directory to visit.
     * @param attrs File attributes.
     * @return The value of {@link #accept(Path, BasicFileAttributes)} for the given directory.
     */
    public FileVisitResult onPreDirectory(final Path dir, final BasicFileAttributes attrs) {
        // Directories use the same test as files. Under the default results, a rejected directory
        // ends the walk before its children are visited.
        return accept(dir, attrs);
    }

    /**
     * Maps the value of {@code accept} to the results of this class.
     * @param accepted The value of {@code accept}.
     * @return {@link #ifAccepted} or {@link #ifRejected}.
     */
    FileVisitResult resultFor(final boolean accepted) {
        // With the no-argument constructor, true gives CONTINUE and false gives TERMINATE.
        return accepted ? ifAccepted : ifRejected;
    }

    /**
     * FILE VISIT: Calls {@link #accept(Path, BasicFileAttributes)} for the given file.
     *
     * @see FileVisitor#visitFile(Object, BasicFileAttributes)
     * @param file The file to visit.
     * @param attrs File attributes.
     * @return The value of {@link #accept(Path, BasicFileAttributes)} for the given file.
     */
    public FileVisitResult onFile(final Path file, final BasicFileAttributes attrs) {
        return accept(file, attrs);
    }

    /**
     * FILE VISIT FAILED: No-op, returns {@link FileVisitResult#CONTINUE}.
     *
     * @see FileVisitor#visitFileFailed(Object, IOException)
     * @param file The file to visit.
     * @param ioe The exception, if any.
     * @return {@link FileVisitResult#CONTINUE}.
     */
    public FileVisitResult onFileFailed(final Path file, final IOException ioe) {
        // A file that cannot be visited is skipped, and the walk does not stop.
        return FileVisitResult.CONTINUE;
    }

    /**
     * Calls {@link #onPostDirectory(Path, IOException)}.
     *
     * @see FileVisitor#postVisitDirectory(Object, IOException)
     * @param dir The directory to visit.
     * @param exc The exception, if any.
     * @return {@link #onPostDirectory(Path, IOException)}.
     */
    @Override
    public FileVisitResult postVisitDirectory(final Path dir, final IOException exc) {
        // The FileVisitor methods only delegate to the on* hooks, so subclasses should override
        // the hooks to change behaviour.
        return onPostDirectory(dir, exc);
    }

    /**
     * Calls {@link #onPreDirectory(Path, BasicFileAttributes)}.
     *
     * @see FileVisitor#preVisitDirectory(Object, BasicFileAttributes)
     * @param dir The directory to visit.
     * @param attrs File attributes.
     * @return {@link #onPreDirectory(Path, BasicFileAttributes)}.
     */
    @Override
    public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) {
        return onPreDirectory(dir, attrs);
    }

    @Override
    public String toString() {
        // Shows only the class name, not the configured results.
        return getClass().getSimpleName();
    }

    /**
     * Calls {@link #onFile(Path, BasicFileAttributes)}.
     *
     * @see FileVisitor#visitFile(Object, BasicFileAttributes)
     * @param file The directory to visit.
     * @param attrs File attributes.
     * @return {@link #onFile(Path, BasicFileAttributes)}.
     */
    @Override
    public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) {
        return onFile(file, attrs);
    }

    /**
     * Calls {@link #onFileFailed(Path, IOException)}.
     *
     * @see FileVisitor#visitFileFailed(Object, IOException)
     * @param file The file to visit.
     * @param exc The exception, if any.
     * @return {@link #onFileFailed(Path, IOException)}.
     */
    @Override
    public FileVisitResult visitFileFailed(final Path file, final IOException exc) {
        return onFileFailed(file, exc);
    }
}
