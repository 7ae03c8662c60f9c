/*
 * Holds one integer resource ID as a public static constant.
 */
package app.resources;

/**
 * リソースID
 */
public abstract class ResourceIds {

    public static final int resId = 0x7f0e0000;
}
