// Stand-in for br.com.gamemods:nbt-manipulator (not served by Maven Central): the members the app calls.
package br.com.gamemods.nbtmanipulator;

public class NbtInt extends NbtTag {
    public NbtInt(int value) {
        super(value);
    }

    public int getValue() {
        return (Integer) value;
    }
}
