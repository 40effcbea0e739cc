package resources;

/**
 * Fixed view identifiers; idSecond is one above idFirst.
 */
public abstract class ViewIds {
    public static final int idFirst = 0x7f0a0305;
    public static final int idSecond = 0x7f0a0306;
}
