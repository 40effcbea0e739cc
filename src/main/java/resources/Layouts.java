package resources;

/** Layouts of the group member lists. */
public abstract class Layouts {
    public static final int itemForbiddenTime = R.layout.item_forbidden_time;
    public static final int itemGroupMember = R.layout.item_group_member;
    public static final int itemGroupMemberExtra = R.layout.item_group_member_extra;
}
