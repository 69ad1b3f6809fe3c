// Stand-in for Spout NBT (org.spout.nbt, not served by Maven Central): the members the app calls.
package org.spout.nbt.stream;

import org.spout.nbt.CompoundTag;
import org.spout.nbt.FloatTag;
import org.spout.nbt.ListTag;
import org.spout.nbt.Tag;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/** Reads NBT tags, optionally gzip-compressed, big or little endian. */
public class NBTInputStream implements Closeable {
    private final DataInputStream in;
    private final ByteOrder order;

    public NBTInputStream(InputStream is, boolean compressed, boolean littleEndian) throws IOException {
        in = new DataInputStream(compressed ? new GZIPInputStream(is) : is);
        order = littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
    }

    /** The next named tag; the end of the stream gives EOFException. */
    public Tag readTag() throws IOException {
        int type = in.readUnsignedByte();
        // An end tag (type 0) comes back as a plain Tag with an empty name and a null value, where
        // Spout returns an EndTag.
        return type == 0 ? new Tag<>("", null) : readPayload(type, readString());
    }

    private ByteBuffer read(int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(order);
    }

    private String readString() throws IOException {
        return StandardCharsets.UTF_8.decode(read(read(2).getShort() & 0xFFFF)).toString();
    }

    private int readLength() throws IOException {
        int length = read(4).getInt();
        if (length < 0) throw new IOException("Negative NBT length " + length);
        return length;
    }

    private Tag readPayload(int type, String name) throws IOException {
        switch (type) {
            // Every type except float, list and compound gives a plain Tag holding the raw value,
            // not Spout's typed subclasses such as IntTag, StringTag or ByteArrayTag.
            case 1: return new Tag<>(name, in.readByte());
            case 2: return new Tag<>(name, read(2).getShort());
            case 3: return new Tag<>(name, read(4).getInt());
            case 4: return new Tag<>(name, read(8).getLong());
            case 5: return new FloatTag(name, read(4).getFloat());
            case 6: return new Tag<>(name, read(8).getDouble());
            case 7: return new Tag<>(name, read(readLength()).array());
            case 8: return new Tag<>(name, readString());
            case 9: {
                int itemType = in.readUnsignedByte();
                int size = readLength();
                List<Tag> items = new ArrayList<>();
                for (int i = 0; i < size; i++) items.add(readPayload(itemType, ""));
                return new ListTag<>(name, items);
            }
            case 10: {
                List<Tag> tags = new ArrayList<>();
                for (int t; (t = in.readUnsignedByte()) != 0; ) tags.add(readPayload(t, readString()));
                return new CompoundTag(name, tags);
            }
            case 11: {
                ByteBuffer buf = read(readLength() * 4);
                int[] ints = new int[buf.capacity() / 4];
                buf.asIntBuffer().get(ints);
                return new Tag<>(name, ints);
            }
            case 12: {
                ByteBuffer buf = read(readLength() * 8);
                long[] longs = new long[buf.capacity() / 8];
                buf.asLongBuffer().get(longs);
                return new Tag<>(name, longs);
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
