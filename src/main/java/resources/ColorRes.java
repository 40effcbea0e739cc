package resources;

/** Colours of the group member lists. */
public abstract class ColorRes {
    public static final int ownerRoleColor = R.color.owner_role_color;
}
