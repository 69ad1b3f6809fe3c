// Stand-in for br.com.gamemods:nbt-manipulator (not served by Maven Central): the members the app calls.
package br.com.gamemods.nbtmanipulator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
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

    /** The headers (version, length) are little endian whatever littleEndian says. */
    public static NbtFile readNbtFile(InputStream inputStream, boolean compressed, boolean littleEndian, boolean readHeaders) throws IOException {
        InputStream in = compressed ? new GZIPInputStream(inputStream) : inputStream;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) bytes.write(chunk, 0, n);
        ByteBuffer buf = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        try {
            Integer version = null;
            if (readHeaders) {
                version = buf.getInt();
                buf.getInt(); // length of the rest
            }
            buf.order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
            int type = buf.get();
            readString(buf); // the first tag's name
            NbtFile file = new NbtFile(readPayload(buf, type));
            file.setVersion(version);
            return file;
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            throw new IOException("Malformed NBT data", e);
        }
    }

    private static String readString(ByteBuffer buf) {
        byte[] b = new byte[buf.getShort() & 0xFFFF];
        buf.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private static NbtTag readPayload(ByteBuffer buf, int type) {
        switch (type) {
            case 1: return new NbtTag(buf.get());
            case 2: return new NbtTag(buf.getShort());
            case 3: return new NbtInt(buf.getInt());
            case 4: return new NbtTag(buf.getLong());
            case 5: return new NbtTag(buf.getFloat());
            case 6: return new NbtTag(buf.getDouble());
            case 7: { byte[] a = new byte[buf.getInt()]; buf.get(a); return new NbtTag(a); }
            case 8: return new NbtTag(readString(buf));
            case 9: {
                int itemType = buf.get();
                int size = buf.getInt();
                List<NbtTag> items = new ArrayList<>();
                for (int i = 0; i < size; i++) items.add(readPayload(buf, itemType));
                return new NbtList<>(items);
            }
            case 10: {
                NbtCompound compound = new NbtCompound();
                for (int t; (t = buf.get()) != 0; ) {
                    String name = readString(buf);
                    compound.put(name, readPayload(buf, t));
                }
                return compound;
            }
            case 11: { int[] a = new int[buf.getInt()]; for (int i = 0; i < a.length; i++) a[i] = buf.getInt(); return new NbtTag(a); }
            case 12: { long[] a = new long[buf.getInt()]; for (int i = 0; i < a.length; i++) a[i] = buf.getLong(); return new NbtTag(a); }
            default: throw new IllegalArgumentException("Unknown NBT tag type " + type);
        }
    }
}
