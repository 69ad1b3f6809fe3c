// Stand-in for br.com.gamemods:nbt-manipulator (not served by Maven Central): the members the app calls.
package br.com.gamemods.nbtmanipulator;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Reads little-endian numbers; reads only the bytes it needs (no buffering). */
public class LittleEndianDataInputStream extends FilterInputStream {
    public LittleEndianDataInputStream(InputStream in) {
        super(in);
    }

    public long readLong() throws IOException {
        byte[] b = new byte[8];
        for (int off = 0, n; off < b.length; off += n) {
            if ((n = in.read(b, off, b.length - off)) < 0) throw new EOFException();
        }
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }
}
