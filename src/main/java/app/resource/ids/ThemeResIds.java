/*
 * Holds one fixed theme resource id as a static constant.
 */
package app.resource.ids;

public abstract class ThemeResIds {
    // Resource id
    public static final int themeResId = 2132018389;
}
