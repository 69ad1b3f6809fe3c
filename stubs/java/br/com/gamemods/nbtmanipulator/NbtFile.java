// Stand-in for br.com.gamemods:nbt-manipulator (not served by Maven Central): the members the app calls.
package br.com.gamemods.nbtmanipulator;

/** The first tag of a file and, when headers were read, the header version. */
public class NbtFile {
    private final NbtTag tag;
    private Integer version;

    public NbtFile(NbtTag tag) {
        this.tag = tag;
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
