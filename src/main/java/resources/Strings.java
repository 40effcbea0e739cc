package resources;

/** Labels of the group member lists. */
public abstract class Strings {
    public static final int extraItemLabel = R.string.group_member_extra_item;
    public static final int managerLabel = R.string.group_manager_label;
    public static final int ownerLabel = R.string.group_owner_label;
}
