// Stand-in for Spout NBT (org.spout.nbt, not served by Maven Central): the members the app calls.
package org.spout.nbt;

public class FloatTag extends Tag<Float> {
    public FloatTag(String name, float value) {
        super(name, value);
    }
}
