// Stand-in for Spout NBT (org.spout.nbt, not served by Maven Central): the members the app calls.
package org.spout.nbt;

/** A named tag; tags of types the app doesn't look into are plain Tags holding their value. */
public class Tag<T> {
    private final String name;
    private final T value;

    /**
     * Spout's Tag is abstract; here any tag type can be built as a plain Tag.
     */
    public Tag(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public T getValue() {
        return value;
    }
}
