/*
 * Holds style resource ids: two zero-valued ints and two single-element attribute id arrays.
 */
package resources;

public abstract class StyleIds {
    public static final int noneId = 0;
    public static final int defaultId = 0;
    public static final int[] attrIds = new int[]{0x7f04042c};
    public static final int[] attrIdsAlt = new int[]{0x7f040282};
}
