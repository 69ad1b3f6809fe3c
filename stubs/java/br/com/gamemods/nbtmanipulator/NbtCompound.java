// Stand-in for br.com.gamemods:nbt-manipulator (not served by Maven Central): the members the app calls.
package br.com.gamemods.nbtmanipulator;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named tags; a getter of the wrong type throws ClassCastException, a missing name NullPointerException. */
public class NbtCompound extends NbtTag {
    private final Map<String, NbtTag> tags = new LinkedHashMap<>();

    public NbtCompound() {
        super(null);
    }

    public boolean containsKey(String name) {
        return tags.containsKey(name);
    }

    public void put(String name, NbtTag tag) {
        tags.put(name, tag);
    }

    public NbtList<?> getList(String name) {
        return (NbtList<?>) tags.get(name);
    }

    public NbtCompound getCompound(String name) {
        return (NbtCompound) tags.get(name);
    }

    public boolean getBooleanByte(String name) {
        return (Byte) tags.get(name).value != 0;
    }

    public int getInt(String name) {
        return ((NbtInt) tags.get(name)).getValue();
    }

    public long getLong(String name) {
        return (Long) tags.get(name).value;
    }
}
