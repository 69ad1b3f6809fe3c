// Stand-in for br.com.gamemods:nbt-manipulator (not served by Maven Central): the members the app calls.
package br.com.gamemods.nbtmanipulator;

/** The first tag of a file, its name and, when headers were read, the header version. */
public class NbtFile {
    private final String name;
    private final NbtTag tag;
    private Integer version;

    public NbtFile(String name, NbtTag tag) {
        this.name = name;
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public NbtTag getTag() {
        return tag;
    }

    public NbtCompound getCompound() {
        return (NbtCompound) tag;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
