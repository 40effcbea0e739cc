package res;

/** The top tip's layout (TopTipHelper). */
public final class LayoutIds {
    public static final int tipLayout = R.layout.tip_layout;
}
