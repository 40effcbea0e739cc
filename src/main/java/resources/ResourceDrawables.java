package resources;

/** Drawables of the moments feed. */
public final class ResourceDrawables {
    public static final int image_round_bg = R.drawable.image_round_bg;
}
