/*
 * Holds one fixed style resource id as a static constant.
 */
package app.resource.ids;

public abstract class StyleResIds {
    // Resource id
    public static final int styleResId = 2130969047;
}
