/*
 * Walks a small tree with StatsFileVisitor and checks its file, folder and byte totals.
 */
package fs.walk;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatsFileVisitorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void countsFilesFoldersAndBytesOfTree() throws Exception {
        final Path root = tmp.newFolder("root").toPath();
        Files.write(root.resolve("a.txt"), new byte[3]);
        Files.createDirectories(root.resolve("sub/empty"));
        Files.write(root.resolve("sub/b.txt"), new byte[5]);

        final StatsFileVisitor visitor = new StatsFileVisitor(Counters.newTotals());
        Files.walkFileTree(root, visitor);

        // Files are a.txt and sub/b.txt, giving 2 and 3 + 5 = 8 bytes. Folders are root, sub and
        // sub/empty, giving 3, so the walked root itself counts as a folder.
        assertEquals(2, visitor.getTotals().files().get());
        assertEquals(3, visitor.getTotals().directories().get());
        assertEquals(8, visitor.getTotals().bytes().get());
    }
}
