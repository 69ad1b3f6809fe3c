// Stand-in for br.com.gamemods:nbt-manipulator (not served by Maven Central): the members the app calls.
package br.com.gamemods.nbtmanipulator;

import java.util.ArrayList;
import java.util.List;

public class NbtList<T extends NbtTag> extends NbtTag {
    private final List<T> items;

    public NbtList(List<T> items) {
        super(null);
        this.items = new ArrayList<>(items);
    }

    public int size() {
        return items.size();
    }

    public T get(int index) {
        return items.get(index);
    }
}
