package resources;

/** Strings of the moments feed. */
public final class ResourceStrings {
    public static final int like = R.string.moments_like;
    public static final int liked = R.string.moments_liked;
    public static final int reply = R.string.moments_reply;
}
