package app.resources;

/** View ids the view bindings look up, by the bindings' names. */
public final class ViewIds {
    public static final int captionText = R.id.captionText;
    public static final int chatSwitchOne = R.id.chatSwitchOne;
    public static final int chatSwitchTwo = R.id.chatSwitchTwo;
    public static final int chatSwitchThree = R.id.chatSwitchThree;
    public static final int chatLabelOne = R.id.chatLabelOne;
    public static final int chatLabelTwo = R.id.chatLabelTwo;
    public static final int chatLabelThree = R.id.chatLabelThree;
    public static final int chatLabelFour = R.id.chatLabelFour;
    public static final int chatRowOne = R.id.chatRowOne;
    public static final int chatRowTwo = R.id.chatRowTwo;
    public static final int chatScrollView = R.id.chatScrollView;
    public static final int chatCardView = R.id.chatCardView;
}
