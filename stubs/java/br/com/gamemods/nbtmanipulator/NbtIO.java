// Stand-in for br.com.gamemods:nbt-manipulator (not served by Maven Central): the members the app calls.
package br.com.gamemods.nbtmanipulator;

import org.spout.nbt.CompoundTag;
import org.spout.nbt.ListTag;
import org.spout.nbt.Tag;
import org.spout.nbt.stream.NBTInputStream;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/** Reads NBT files: optionally gzip-compressed, big or little endian, with Bedrock's 8-byte header. */
public final class NbtIO {
    private NbtIO() {}

    public static NbtFile readNbtFile(File file, boolean compressed, boolean littleEndian, boolean readHeaders) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readNbtFile(in, compressed, littleEndian, readHeaders);
        }
    }

    /** The headers (version, length) are little endian whatever littleEndian says; the Spout NBT stand-in reads the tags. */
    public static NbtFile readNbtFile(InputStream inputStream, boolean compressed, boolean littleEndian, boolean readHeaders) throws IOException {
        InputStream in = compressed ? new GZIPInputStream(inputStream) : inputStream;
        Integer version = null;
        if (readHeaders) {
            byte[] headers = new byte[8]; // the version, then the length of the rest
            new DataInputStream(in).readFully(headers);
            version = ByteBuffer.wrap(headers).order(ByteOrder.LITTLE_ENDIAN).getInt();
        }
        Tag<?> root = new NBTInputStream(in, false, littleEndian).readTag();
        if (root.getValue() == null) throw new IOException("Malformed NBT data: no first tag");
        NbtFile file = new NbtFile(convert(root));
        file.setVersion(version);
        return file;
    }

    private static NbtTag convert(Tag<?> tag) {
        if (tag instanceof CompoundTag) {
            NbtCompound compound = new NbtCompound();
            for (Tag<?> child : ((CompoundTag) tag).getValue()) compound.put(child.getName(), convert(child));
            return compound;
        }
        if (tag instanceof ListTag) {
            List<NbtTag> items = new ArrayList<>();
            for (Tag<?> item : ((ListTag<?>) tag).getValue()) items.add(convert(item));
            return new NbtList<>(items);
        }
        return tag.getValue() instanceof Integer ? new NbtInt((Integer) tag.getValue()) : new NbtTag(tag.getValue());
    }
}
