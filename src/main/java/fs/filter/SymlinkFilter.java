package fs.filter;

import java.io.File;
import java.io.Serializable;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Filters symbolic links.
 */
public class SymlinkFilter extends AbstractFileVisitor implements Serializable {

    /**
     * The singleton instance for reuse.
     */
    public static final SymlinkFilter INSTANCE = new SymlinkFilter();

    /**
     * Constructs a new instance for {@link #isSymlink(Path)} => {@link FileVisitResult#CONTINUE}, otherwise
     * {@link FileVisitResult#TERMINATE}.
     */
    protected SymlinkFilter() {
    }

    /**
     * Constructs a new instance for {@link #isSymlink(Path)} => {@code ifAccepted}, otherwise
     * {@code ifRejected}.
     *
     * @param ifAccepted The result when accepted.
     * @param ifRejected The result when rejected.
     */
    public SymlinkFilter(final FileVisitResult ifAccepted, final FileVisitResult ifRejected) {
        super(ifAccepted, ifRejected);
    }

    @Override
    public FileVisitResult accept(final Path path, final BasicFileAttributes attributes) {
        // Attributes are ignored, and each call queries the file system. A path that does not
        // exist is not a symlink.
        return resultFor(isSymlink(path));
    }

    @Override
    public boolean accept(final File file) {
        // The File form returns the raw test and ignores ifAccepted and ifRejected.
        return isSymlink(file.toPath());
    }

    /**
     * Tests whether the given file is a symbolic link.
     * <p>
     * This method uses {@link Files#isSymbolicLink(Path)}.
     * </p>
     *
     * @param file the path to the file
     * @return true if the file is a symlink, false otherwise
     */
    boolean isSymlink(final Path file) {
        // Tests the link itself without following it, so a link whose target is missing still
        // counts as a symlink.
        return Files.isSymbolicLink(file);
    }
}
