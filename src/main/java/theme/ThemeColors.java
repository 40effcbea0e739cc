package theme;

/** Colour values of the app theme; the accent starts as the theme's default colour. */
public abstract class ThemeColors {
    public static int defaultColor = 0xFF1E6FD9;
    public static int accentColor = defaultColor;
}
