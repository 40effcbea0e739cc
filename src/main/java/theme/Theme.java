package theme;

/** Colours of selectable (active) and fixed (inactive) choices. */
public abstract class Theme {
    public static int activeColor = ThemeColors.defaultColor;
    public static int inactiveColor = 0xFFB2B2B2;
}
