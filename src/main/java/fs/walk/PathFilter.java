package fs.walk;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Similar to a FileVisitor, but without all the IOException baggage.
 */
public interface PathFilter {

    /**
     * Filters the given file.
     *
     * @param file  the file to filter
     * @param attrs contains the basic file attributes
     * @return the file visit result
     */
    FileVisitResult accept(Path file, BasicFileAttributes attrs);
}
