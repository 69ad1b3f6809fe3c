// Stand-in for Spout NBT (org.spout.nbt, not served by Maven Central): the members the app calls.
package org.spout.nbt;

import java.util.List;

/** Unnamed tags of one type. */
public class ListTag<T extends Tag> extends Tag<List<T>> {
    /**
     * Spout's ListTag constructor also takes the element type as a Class; this one takes only the
     * name and the list.
     */
    public ListTag(String name, List<T> value) {
        super(name, value);
    }

    /** Declared here so that the raw ListTag gives a List. */
    @Override
    public List<T> getValue() {
        return super.getValue();
    }
}
