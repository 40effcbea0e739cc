package res;

/** Views of the top tip's layout (TopTipHelper). */
public final class ViewIds {
    public static final int tipTitle = R.id.tipTitle;
    public static final int tipBody = R.id.tipBody;
    public static final int viewSpacer = R.id.viewSpacer;
}
