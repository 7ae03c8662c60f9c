package fs.filter;

import java.io.FileFilter;
import java.io.FilenameFilter;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * An interface for Path information-based decision making.
 * <p>
 * This interface adds fs.walk.PathFilter and java.nio.file.PathMatcher to the standard {@link FileFilter} and
 * FilenameFilter.
 * </p>
 */
public interface PathFilter extends FileFilter, FilenameFilter, fs.walk.PathFilter, PathMatcher {

    /** Empty list of names */
    String[] NO_NAMES = {};

    @Override
    FileVisitResult accept(Path file, BasicFileAttributes attributes);

    @Override
    default boolean matches(final Path path) {
        // attributes is passed as null here, so implementations must handle null attributes. Only
        // TERMINATE means no match. SKIP_SUBTREE and SKIP_SIBLINGS still count as a match.
        final FileVisitResult result = accept(path, null);
        return result != FileVisitResult.TERMINATE;
    }
}
