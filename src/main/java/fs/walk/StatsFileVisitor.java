package fs.walk;

import static java.nio.file.FileVisitResult.CONTINUE;
import static java.nio.file.FileVisitResult.SKIP_SUBTREE;
import static java.nio.file.FileVisitResult.TERMINATE;

import fs.filter.AcceptAllFilter;
import fs.filter.SymlinkFilter;
import fs.walk.Counters.Totals;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Objects;
import java.util.function.UnaryOperator;

/**
 * FileVisitor implementation that counts Directories, files, and bytes.
 */
public class StatsFileVisitor extends BaseFileVisitor {
    /**
     * Shared zero-length array, so sorting it in place changes nothing.
     */
    final static String[] NO_NAMES = new String[0];

    private final Totals totals;
    private final PathFilter fileFilter;
    private final PathFilter directoryFilter;
    private final UnaryOperator pathMapper;

    /**
     * Constructs a new StatsFileVisitor.
     *
     * @param builder the Builder to construct from
     */
    StatsFileVisitor(final Builder builder) {
        super(builder);
        totals = builder.getTotals();
        fileFilter = builder.getFileFilter();
        directoryFilter = builder.getDirectoryFilter();
        pathMapper = builder.getPathMapper();
    }

    /**
     * Constructs a new StatsFileVisitor.
     *
     * @param totals the Totals to use
     */
    public StatsFileVisitor(final Totals totals) {
        // Uses the default file filter, directory filter and identity path mapper. Null totals are
        // replaced in setTotals.
        this(new DefaultBuilder().setTotals(totals));
    }

    static fs.filter.PathFilter defaultDirectoryFilter() {
        return AcceptAllFilter.ALL;
    }

    static UnaryOperator identityMapper() {
        return UnaryOperator.identity();
    }

    static fs.filter.PathFilter defaultFileFilter() {
        // A file is counted only when this filter answers CONTINUE (see acceptsFile).
        return new SymlinkFilter(TERMINATE, CONTINUE);
    }

    static Totals defaultTotals() {
        return Counters.newTotals();
    }

    /**
     * Tells whether to include the file in the Totals.
     *
     * @param file  The path of the file to possibly count
     * @param attrs The file attributes to possibly count
     * @return {@code true} if the file exists and is accepted by the file filter
     */
    protected boolean acceptsFile(final Path file, final BasicFileAttributes attrs) {
        // Files.exists follows links by default, so a dangling symbolic link is not counted.
        return Files.exists(file) && fileFilter.accept(file, attrs) == CONTINUE;
    }

    @Override
    public boolean equals(final Object aThat) {
        if (this == aThat) {
            return true;
        }
        if (!(aThat instanceof StatsFileVisitor)) {
            return false;
        }
        final StatsFileVisitor that = (StatsFileVisitor) aThat;
        // Only the totals take part in equality and hashing. Filters and the path mapper are
        // ignored.
        return Objects.equals(totals, that.totals);
    }

    /**
     * Gets the totals to use for collecting stats.
     *
     * @return the totals to use for collecting stats
     */
    public Totals getTotals() {
        return totals;
    }

    // -----------------------------------------------------------------------
    // Implementation - FileVisitor
    // -----------------------------------------------------------------------
    @Override
    public FileVisitResult postVisitDirectory(final Object dir, final IOException exc) throws IOException {
        return exitDirectory((Path) dir, exc);
    }

    @Override
    public FileVisitResult preVisitDirectory(final Object dir, final BasicFileAttributes attrs) {
        return enterDirectory((Path) dir, attrs);
    }

    @Override
    public FileVisitResult visitFile(final Object file, final BasicFileAttributes attrs) throws IOException {
        return visitEntry((Path) file, attrs);
    }

    public FileVisitResult exitDirectory(final Path dir, final IOException ioe) throws IOException {
        // Every directory left is counted, whether or not ioe is set. The walk always continues
        // after a listing failure. The path is passed through pathMapper first, which is the
        // identity by default.
        recordError((Path) pathMapper.apply(dir), ioe);
        return CONTINUE;
    }

    public FileVisitResult enterDirectory(final Path dir, final BasicFileAttributes attrs) {
        // Any filter answer other than CONTINUE skips the subtree. Under the FileVisitor contract
        // a skipped directory gets no postVisitDirectory call, so it is not counted.
        return directoryFilter.accept(dir, attrs) != CONTINUE ? SKIP_SUBTREE : CONTINUE;
    }

    /// Counts a directory that has been left.
    protected void recordError(final Path dir, final IOException ioe) {
        this.totals.directories().increment();
    }

    /**
     * Counts a visited file and its size.
     *
     * @param file  the Path being visited.
     * @param attrs the file attributes of the entry.
     */
    protected void countFile(final Path file, final BasicFileAttributes attrs) {
        totals.files().increment();
        // Adds the size reported in attrs, so bytes total the sizes of counted files.
        totals.bytes().add(attrs.size());
    }

    @Override
    public int hashCode() {
        return Objects.hash(totals);
    }

    public FileVisitResult visitEntry(final Path file, final BasicFileAttributes attrs) throws IOException {
        if (acceptsFile(file, attrs)) {
            countFile(file, attrs);
        }
        return CONTINUE;
    }

    /**
     * Returns a String representation of this Counters.
     *
     * @return a String representation of this Counters
     */
    @Override
    public String toString() {
        return this.totals.toString();
    }

    /**
     * Non-abstract builder for StatsFileVisitor.
     */
    public static class DefaultBuilder extends Builder {
        @Override
        public StatsFileVisitor get() {
            return new StatsFileVisitor(this);
        }
    }

    /**
     * Abstract Builder for {@link StatsFileVisitor}.
     */
    public static abstract class Builder extends BaseFileVisitor.Builder {
        private Counters.Totals totals = StatsFileVisitor.defaultTotals();
        private PathFilter fileFilter = StatsFileVisitor.defaultFileFilter();
        private PathFilter directoryFilter = StatsFileVisitor.defaultDirectoryFilter();
        private UnaryOperator pathMapper = StatsFileVisitor.identityMapper();

        /**
         * Gets the filter to determine which directories to visit in {@link StatsFileVisitor#enterDirectory(Path, BasicFileAttributes)}.
         *
         * @return the filter to determine which directories to visit.
         */
        PathFilter getDirectoryFilter() {
            return directoryFilter;
        }

        /**
         * Gets the path mapper.
         *
         * @return the path mapper.
         */
        UnaryOperator getPathMapper() {
            return pathMapper;
        }

        /**
         * Gets the filter to determine which files to count.
         *
         * @return the filter to determine which files to count.
         */
        PathFilter getFileFilter() {
            return fileFilter;
        }

        /**
         * Gets the totals.
         *
         * @return the totals.
         */
        Totals getTotals() {
            return totals;
        }

        /**
         * Sets the totals to count with.
         *
         * @param totals the totals to count with
         * @return <code>this</code> instance.
         */
        public Builder setTotals(final Totals totals) {
            // Null falls back to fresh default totals, so a built visitor never has null totals.
            this.totals = totals != null ? totals : StatsFileVisitor.defaultTotals();
            return (Builder) asThis();
        }
    }
}
