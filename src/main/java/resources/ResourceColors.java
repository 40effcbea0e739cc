/*
 * Gives the moments feed's colour resource ids short constant names.
 */
package resources;

/** Colours of the moments feed. */
public final class ResourceColors {
    public static final int destructive = R.color.moments_destructive;
    public static final int comment_text_color = R.color.moments_comment_text;
    public static final int secondary_text_color = R.color.moments_secondary_text;
}
