/*
 * Holds one layout resource id as a compile-time constant.
 */
package resources;

public abstract class LayoutIds {
    public static final int layoutId = 0x7f0d0110;
}
