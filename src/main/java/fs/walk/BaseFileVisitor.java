package fs.walk;

import java.nio.file.SimpleFileVisitor;

/**
 * Base of the file visitors in this package, built from a {@link Builder}.
 * <p>
 * Extends the raw {@link SimpleFileVisitor}, so subclasses override its methods with {@code Object} paths.
 * </p>
 */
@SuppressWarnings("rawtypes")
public abstract class BaseFileVisitor extends SimpleFileVisitor {

    /**
     * Constructs a new BaseFileVisitor.
     *
     * @param builder the Builder to construct from
     */
    protected BaseFileVisitor(final Builder builder) {
    }

    /**
     * Abstract Builder for {@link BaseFileVisitor}.
     */
    public static abstract class Builder {

        /**
         * Returns this builder, for setters to return.
         *
         * @return <code>this</code> instance.
         */
        protected Object asThis() {
            return this;
        }

        /**
         * Builds a new visitor.
         *
         * @return a new visitor
         */
        public abstract BaseFileVisitor get();
    }
}
