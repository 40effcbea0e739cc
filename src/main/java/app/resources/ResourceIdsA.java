/*
 * Holds one fixed resource identifier as a static constant.
 */
package app.resources;

public abstract class ResourceIdsA {
    public static final int resId = 0x7f01000c;
}
