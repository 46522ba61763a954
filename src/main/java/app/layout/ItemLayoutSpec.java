/*
 * Immutable holder for eight layout settings (mode, ids, count, offset, limit, padding, size and
 * owning style), all assigned once in the constructor with no validation.
 */
package app.layout;

import ui.ViewStyle;

public final class ItemLayoutSpec {

    public final int mode;
    public final int[] ids;
    public final int count;
    public final int offset;
    public final int limit;
    public final int padding;
    public final int size;
    public final ViewStyle owner;

    /**
     * The constructor takes count before ids, unlike the field order, and it stores the ids array
     * reference as given, so later writes to that array show through this object.
     */
    public ItemLayoutSpec(int mode, int count, int[] ids, int offset, int limit, int padding, int size, ViewStyle owner) {
        this.mode = mode;
        this.ids = ids;
        this.count = count;
        this.offset = offset;
        this.limit = limit;
        this.padding = padding;
        this.size = size;
        this.owner = owner;
    }

}
