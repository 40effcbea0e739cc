package resources;

/** Layouts of the moments feed. */
public final class ResourceLayouts {
    public static final int moments_item_post = R.layout.moments_item_post;
}
