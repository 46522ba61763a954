/*
 * Holds named groups of integer attribute identifiers as public static arrays, inside an abstract
 * class whose only members are these constants. Each non-empty group lists its identifiers in
 * ascending order, and several groups are empty.
 */
package res.styleable;

public abstract class ThemeAttrs {
    /**
     * This zero-length group is one of several here, and a loop over any of them runs no
     * iterations.
     */
    public static final int[] backgroundAttrs = new int[]{
    };
    /**
     * The single identifier here also opens strokeAttrs, so one identifier can belong to more than
     * one group.
     */
    public static final int[] colorAttrs = new int[]{
            0x010100B3
    };
    public static final int[] reservedAttrs = new int[]{
            0x0101013F
    };
    public static final int[] scrollAttrs = new int[]{
            0x7F03003F,
            0x7F030040,
            0x7F03007A,
            0x7F030108,
            0x7F030204,
            0x7F03023C
    };
    public static final int[] shadowAttrs = new int[]{
            0x01010119,
            0x7F0301FA,
            0x7F030231,
            0x7F030232
    };
    public static final int[] rippleAttrs = new int[]{
            0x01010034,
            0x0101016D,
            0x0101016E,
            0x0101016F,
            0x01010170,
            0x01010392,
            0x01010393
    };
    public static final int[] toolbarAttrs = new int[]{
    };
    public static final int[] emptyAttrs = new int[]{
    };
    public static final int[] dimenAttrs = new int[]{
            0x7F03002A
    };
    public static final int[] iconAttrs = new int[]{
    };
    public static final int[] strokeAttrs = new int[]{
            0x010100B3,
            0x010100F4,
            0x010100F5,
            0x01010181
    };
    public static final int[] listAttrs = new int[]{
            0x010102AC,
            0x010102AD
    };
    /**
     * The second entry also appears in viewStubAttrs, where it is likewise the smallest entry.
     */
    public static final int[] paddingAttrs = new int[]{
            0x0101000E,
            0x010100D0,
            0x01010194,
            0x010101DE,
            0x010101DF,
            0x010101E0
    };
    public static final int[] cornerAttrs = new int[]{
    };
    public static final int[] noAttributes = new int[]{
    };
    public static final int[] sizeAttrs = new int[]{
            0x01010176,
            0x010102C9,
            0x7F0301A6
    };
    public static final int[] marginAttrs = new int[]{
            0x7F0301A8,
            0x7F0301AB
    };
    public static final int[] frameAttrs = new int[]{
    };
    public static final int[] stateAttrs = new int[]{
    };
    public static final int[] gravityAttrs = new int[]{
    };
    public static final int[] textAttrs = new int[]{
            0x010100D4,
            0x7F030042,
            0x7F030043
    };
    /**
     * Being final fixes only the array reference, so the elements of this group and every other
     * group can still be overwritten at runtime, and all readers would see the change.
     */
    public static final int[] viewStubAttrs = new int[]{
            0x010100D0,
            0x010100F2,
            0x010100F3
    };
}
