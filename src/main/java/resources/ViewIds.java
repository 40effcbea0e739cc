/*
 * Gathers view resource ids in one class: two fixed constants and six aliases of the matching R.id
 * fields, so callers use the same names.
 */
package resources;

public abstract class ViewIds {
    public static final int idFirst = 0x7f0a0305;
    public static final int idSecond = 0x7f0a0306;
    public static final int avatarView = R.id.avatarView;
    public static final int nameText = R.id.nameText;
    public static final int roleText = R.id.roleText;
    public static final int manageView = R.id.manageView;
    public static final int checkedView = R.id.checkedView;
    public static final int forbiddenTimeText = R.id.forbiddenTimeText;
}
