// Stand-in for Spout NBT (org.spout.nbt, not served by Maven Central): the members the app calls.
package org.spout.nbt;

import java.util.List;

/** The named tags of a compound, in the order they were read. */
public class CompoundTag extends Tag<List<Tag>> {
    public CompoundTag(String name, List<Tag> value) {
        super(name, value);
    }
}
