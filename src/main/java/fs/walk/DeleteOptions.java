package fs.walk;

/**
 * The delete options.
 */
public enum DeleteOptions implements DeleteOption {

    /**
     * Clears the read-only flag of a file before deleting it.
     */
    FORCE_DELETE;

    /**
     * Tests whether the given options hold {@link #FORCE_DELETE}.
     *
     * @param options the options, may be null
     * @return whether the given options hold {@link #FORCE_DELETE}
     */
    static boolean hasForceDelete(final DeleteOption[] options) {
        if (options != null) {
            for (final DeleteOption option : options) {
                if (option == FORCE_DELETE) {
                    return true;
                }
            }
        }
        return false;
    }
}
