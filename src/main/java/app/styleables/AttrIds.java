/*
 * Holds fixed int arrays of resource attribute ids, each named after a styleable. The order of
 * entries in each array is the index at which a lookup using that array returns its values, so the
 * entries must not be reordered.
 */
package app.styleables;

public abstract class AttrIds {

    public static final int[] colorStateListItem = {
            16843173,
            16843551,
            16844359,
            2130968617,
            2130968739
    };

    public static final int[] fontFamily = {
            2130968711,
            2130968712,
            2130968713,
            2130968714,
            2130968715,
            2130968716,
            2130968717
    };

    public static final int[] fontFamilyFont = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130968709,
            2130968718,
            2130968719,
            2130968720,
            2130968867
    };
}
