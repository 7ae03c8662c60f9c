package fs.walk;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.DosFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFileAttributeView;
import java.util.Arrays;
import java.util.Set;

/**
 * Path helpers for the file visitors in this package.
 */
final class PathHelper {

    private PathHelper() {
    }

    /**
     * Gets the link options used when none are given: links are not followed.
     *
     * @return a new array holding {@link LinkOption#NOFOLLOW_LINKS}
     */
    static LinkOption[] defaultLinkOptions() {
        return new LinkOption[] {LinkOption.NOFOLLOW_LINKS};
    }

    /**
     * Gets the last name element of a path.
     *
     * @param path the path, may be null
     * @return the last name element as a String, or null if there is none
     */
    static String fileName(final Path path) {
        final Path name = path == null ? null : path.getFileName();
        return name == null ? null : name.toString();
    }

    /**
     * Tests whether a path is a directory that holds no entries.
     *
     * @param dir the path to test
     * @return whether the path is an empty directory
     * @throws IOException if the directory cannot be read
     */
    static boolean isEmptyDirectory(final Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return false;
        }
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(dir)) {
            return !entries.iterator().hasNext();
        }
    }

    /**
     * Sets or clears the read-only flag of a file: the DOS read-only attribute, or else the POSIX write permissions.
     * A symbolic link that is not followed has no flag of its own and is left as it is.
     *
     * @param path        the file
     * @param readOnly    true to make the file read-only, false to make it writable by its owner
     * @param linkOptions options telling whether to follow links
     * @throws IOException if the flag cannot be set
     */
    static void setReadOnly(final Path path, final boolean readOnly, final LinkOption... linkOptions) throws IOException {
        if (Arrays.asList(linkOptions).contains(LinkOption.NOFOLLOW_LINKS) && Files.isSymbolicLink(path)) {
            return;
        }
        final PosixFileAttributeView posix = Files.getFileAttributeView(path, PosixFileAttributeView.class, linkOptions);
        if (posix != null) {
            final Set<PosixFilePermission> permissions = posix.readAttributes().permissions();
            if (readOnly) {
                permissions.remove(PosixFilePermission.OWNER_WRITE);
                permissions.remove(PosixFilePermission.GROUP_WRITE);
                permissions.remove(PosixFilePermission.OTHERS_WRITE);
            } else {
                permissions.add(PosixFilePermission.OWNER_WRITE);
            }
            posix.setPermissions(permissions);
            return;
        }
        final DosFileAttributeView dos = Files.getFileAttributeView(path, DosFileAttributeView.class, linkOptions);
        if (dos != null) {
            dos.setReadOnly(readOnly);
        }
    }
}
