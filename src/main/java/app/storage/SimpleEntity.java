package app.storage;

/**
 * A row stored as it is.
 */
public abstract class SimpleEntity extends Entity {
}
