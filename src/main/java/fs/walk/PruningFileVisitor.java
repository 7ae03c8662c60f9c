/*
 * Walks a file tree, deletes every entry whose file name is not in a list of names to keep, and
 * removes directories left empty, while the inherited totals keep counting. A directory with a
 * listed name is skipped entirely, so everything beneath it survives. Other directories are
 * entered, their unlisted files are deleted in visitEntry, and exitDirectory then removes the
 * directory itself if nothing remains.
 */
package fs.walk;

import static java.nio.file.FileVisitResult.CONTINUE;
import static java.nio.file.FileVisitResult.SKIP_SUBTREE;

import fs.walk.Counters.Totals;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Objects;

/**
 * StatsFileVisitor that deletes entries whose names are not listed, and empty directories.
 */
public class PruningFileVisitor extends StatsFileVisitor {
    private final String[] names;
    private final LinkOption[] linkOptions;
    private final boolean forceDelete;

    /**
     * Constructs a new PruningFileVisitor.
     *
     * @param totals        the Totals to use
     * @param options       LinkOption array, may be null.
     * @param deleteOptions the delete options.
     * @param names         names of entries to keep.
     */
    public PruningFileVisitor(final Totals totals, final LinkOption[] options, final DeleteOption[] deleteOptions, final String... names) {
        super(totals);
        if (names != null) {
            // Cloned so that sorting does not reorder the caller's array. Sorting is required
            // because isNotListed uses a binary search.
            this.names = names.clone();
        } else {
            this.names = StatsFileVisitor.NO_NAMES;
        }
        Arrays.sort(this.names);
        this.forceDelete = DeleteOptions.hasForceDelete(deleteOptions);
        // A null option array falls back to the default link options.
        this.linkOptions = options == null ? PathHelper.defaultLinkOptions() : options.clone();
    }

    private boolean isNotListed(final Path name) {
        // binarySearch returns a negative value when the name is absent. Only the last path
        // element is compared, so a kept name "b.txt" keeps both a/b.txt and c/b.txt.
        return Arrays.binarySearch(names, PathHelper.fileName(name)) < 0;
    }

    @Override
    public boolean equals(final Object aThat) {
        if (this == aThat) {
            return true;
        }
        if (!super.equals(aThat)) {
            return false;
        }
        if (getClass() != aThat.getClass()) {
            return false;
        }
        final PruningFileVisitor that = (PruningFileVisitor) aThat;
        return this.forceDelete == that.forceDelete && Arrays.equals(this.names, that.names);
    }

    // -----------------------------------------------------------------------
    // Instance Methods
    // -----------------------------------------------------------------------
    @Override
    public FileVisitResult exitDirectory(final Path dir, final IOException ioe) throws IOException {
        // Runs after the directory's children have been handled, so a directory emptied by those
        // deletions is removed here. The super call then counts it as a directory.
        if (PathHelper.isEmptyDirectory(dir)) {
            Files.deleteIfExists(dir);
        }
        return super.exitDirectory(dir, ioe);
    }

    // -----------------------------------------------------------------------
    // Implementation - FileVisitor
    // -----------------------------------------------------------------------
    @Override
    public FileVisitResult enterDirectory(final Path dir, final BasicFileAttributes attrs) {
        super.enterDirectory(dir, attrs);
        // This reverses the usual filter sense: an unlisted directory is entered for pruning, and
        // a listed one is skipped so that its contents are kept.
        return isNotListed(dir) ? CONTINUE : SKIP_SUBTREE;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        hash = hash * 31 + Arrays.hashCode(names);
        hash = hash * 31 + Objects.hash(forceDelete);
        return hash;
    }

    @Override
    public FileVisitResult visitEntry(final Path file, final BasicFileAttributes attrs) throws IOException {
        if (this.isNotListed(file)) {
            if (Files.exists(file, linkOptions)) {
                if (forceDelete) {
                    // With force delete set, the read-only flag is cleared first so the deletion
                    // can go through.
                    PathHelper.setReadOnly(file, false, linkOptions);
                }
                Files.deleteIfExists(file);
            }
            // A second attempt for symbolic links covers a link that the existence check above did
            // not see. NoSuchFileException is swallowed when the link is already gone.
            if (Files.isSymbolicLink(file)) {
                try {
                    Files.delete(file);
                } catch (final NoSuchFileException ignored) {
                }
            }
        }
        // Every visited entry is counted, whether it was deleted or kept.
        countFile(file, attrs);
        return CONTINUE;
    }
}
