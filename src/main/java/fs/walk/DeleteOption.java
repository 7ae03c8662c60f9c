package fs.walk;

/**
 * An option that configures how a file is deleted.
 */
public interface DeleteOption {
}
