package res;

/** View ids the databinding package looks up, by its names. */
public final class Ids {
    public static final int titleView = R.id.titleView;
    public static final int recyclerView = R.id.recyclerView;
    public static final int refreshLayout = R.id.refreshLayout;
    public static final int loadingView = R.id.loadingView;
}
