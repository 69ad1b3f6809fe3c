// Stand-in for br.com.gamemods:nbt-manipulator (not served by Maven Central): the members the app calls.
package br.com.gamemods.nbtmanipulator;

/** A tag; scalars and arrays keep their value here. */
public class NbtTag {
    final Object value;

    NbtTag(Object value) {
        this.value = value;
    }

    public String getStringValue() {
        return String.valueOf(value);
    }
}
