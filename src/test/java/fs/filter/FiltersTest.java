/*
 * Tests the path filters against a temporary folder. AcceptAllFilter accepts in each of its forms,
 * even with null or missing paths. SymlinkFilter maps a link check to the two results it was built
 * with, and a StatsFileVisitor walk counts a regular file but not a symbolic link to it. The
 * filters answer through accept(Path, attrs) returning a FileVisitResult, and through
 * accept(File), accept(dir, name) and matches(Path) returning a boolean.
 */
package fs.filter;

import static java.nio.file.FileVisitResult.CONTINUE;
import static java.nio.file.FileVisitResult.SKIP_SUBTREE;
import static java.nio.file.FileVisitResult.TERMINATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fs.walk.Counters;
import fs.walk.StatsFileVisitor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FiltersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void acceptAllAcceptsEverything() {
        assertEquals(CONTINUE, AcceptAllFilter.ALL.accept((Path) null, null));
        assertTrue(AcceptAllFilter.ALL.accept((File) null));
        assertTrue(AcceptAllFilter.ALL.matches(tmp.getRoot().toPath().resolve("missing")));
    }

    @Test
    public void symlinkFilterMapsLinkTestToResults() throws Exception {
        // newFile creates an empty regular file for the link to point at.
        final Path file = tmp.newFile("f").toPath();
        final Path link = Files.createSymbolicLink(tmp.getRoot().toPath().resolve("l"), file);

        // INSTANCE returns CONTINUE for a link and TERMINATE for anything else.
        assertEquals(CONTINUE, SymlinkFilter.INSTANCE.accept(link, null));
        assertEquals(TERMINATE, SymlinkFilter.INSTANCE.accept(file, null));
        // The constructor takes the result for a link first, then the result for a non-link.
        final SymlinkFilter skip = new SymlinkFilter(SKIP_SUBTREE, TERMINATE);
        assertTrue(skip.matches(link));
        assertFalse(skip.matches(file));
        // The dir-and-name form judges the entry named inside the directory, so "l" is the link
        // and "f" is the plain file.
        assertTrue(skip.accept(tmp.getRoot(), "l"));
        assertFalse(skip.accept(tmp.getRoot(), "f"));
    }

    @Test(expected = NullPointerException.class)
    public void dirAndNameFormRejectsNullName() {
        SymlinkFilter.INSTANCE.accept(tmp.getRoot(), null);
    }

    @Test
    public void walkCountsNoSymlinkedFiles() throws Exception {
        // A 4-byte file and a link to it; the totals expected are 1 file of 4 bytes, so the link
        // adds nothing.
        final Path file = Files.write(tmp.getRoot().toPath().resolve("f"), new byte[4]);
        Files.createSymbolicLink(tmp.getRoot().toPath().resolve("l"), file);

        final StatsFileVisitor visitor = new StatsFileVisitor(Counters.newTotals());
        Files.walkFileTree(tmp.getRoot().toPath(), visitor);

        assertEquals(1, visitor.getTotals().files().get());
        assertEquals(4, visitor.getTotals().bytes().get());
    }
}
