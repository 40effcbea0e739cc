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
    public static final int formContainer = R.id.formContainer;
    public static final int formTitle = R.id.formTitle;
    public static final int nameEdit = R.id.nameEdit;
    public static final int emailEdit = R.id.emailEdit;
    public static final int phoneEdit = R.id.phoneEdit;
    public static final int nameLabel = R.id.nameLabel;
    public static final int avatarView = R.id.avatarView;
    public static final int addressRow = R.id.addressRow;
    public static final int addressEdit = R.id.addressEdit;
    public static final int passwordRow = R.id.passwordRow;
    public static final int passwordLabel = R.id.passwordLabel;
    public static final int passwordEdit = R.id.passwordEdit;
    public static final int errorText = R.id.errorText;
    public static final int fieldGrid = R.id.fieldGrid;
    public static final int footerText = R.id.footerText;
    public static final int actionView = R.id.actionView;
}
