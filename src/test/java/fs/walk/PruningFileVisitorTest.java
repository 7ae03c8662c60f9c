/*
 * Checks PruningFileVisitor walks. With a name to keep, files of other names are deleted and
 * folders left empty are removed. With FORCE_DELETE, a read-only file and a dangling link go too,
 * along with the root itself.
 */
package fs.walk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PruningFileVisitorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void keepsNamedFilesAndRemovesRestAndEmptiedFolders() throws Exception {
        final Path root = tmp.newFolder("root").toPath();
        Files.createDirectories(root.resolve("sub"));
        Files.createDirectories(root.resolve("gone/inner"));
        for (final String file : new String[] {"keep.txt", "drop.txt", "sub/keep.txt", "sub/drop.txt", "gone/drop.txt"}) {
            Files.write(root.resolve(file), new byte[1]);
        }

        // Null link and delete options, keeping files named keep.txt at any depth. sub survives
        // because it still holds keep.txt, while gone, with only drop.txt and an empty inner
        // folder, is removed.
        Files.walkFileTree(root, new PruningFileVisitor(Counters.newTotals(), null, null, "keep.txt"));

        assertTrue(Files.exists(root.resolve("keep.txt")));
        assertTrue(Files.exists(root.resolve("sub/keep.txt")));
        assertFalse(Files.exists(root.resolve("drop.txt")));
        assertFalse(Files.exists(root.resolve("sub/drop.txt")));
        assertFalse(Files.exists(root.resolve("gone")));
    }

    @Test
    public void forceDeleteRemovesReadOnlyFilesAndDanglingLinks() throws Exception {
        final Path root = tmp.newFolder("root").toPath();
        final Path readOnly = Files.write(root.resolve("ro.txt"), new byte[1]);
        // The assertion makes sure the file really is read-only before the walk runs.
        assertTrue(readOnly.toFile().setWritable(false));
        // The link's target does not exist, so the link is dangling.
        Files.createSymbolicLink(root.resolve("dangling"), root.resolve("missing"));

        Files.walkFileTree(root, new PruningFileVisitor(Counters.newTotals(), new LinkOption[0],
            new DeleteOption[] {DeleteOptions.FORCE_DELETE}));

        // NOFOLLOW_LINKS checks the root path itself rather than following it.
        assertFalse(Files.exists(root, LinkOption.NOFOLLOW_LINKS));
    }
}
