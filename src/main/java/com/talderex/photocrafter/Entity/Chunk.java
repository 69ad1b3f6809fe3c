/*
 * Holds one chunk column of 16 by 16 by 128 blocks as flat byte arrays: one byte per block id, and
 * four bits per block for metadata, sky light and block light, plus a 256-byte dirty table and a
 * 1024-byte grass color table. The constructor unpacks a buffer in the order ids, metadata, sky
 * light, block light, dirty table, grass colors, and saveBlocksArray packs them in that same
 * order. Every block index is x-major, then z, with y fastest. The chunk coordinates and a type
 * byte travel separately as a 9-byte little-endian header.
 */
package com.talderex.photocrafter.Entity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Chunk
{
    public byte[] blocks;
    public byte[] metaData;
    public byte[] blockLight;
    public byte[] skyLight;
    public byte[] dirtyTable;
    public byte[] grassColor;

    private int chunkX;
    private int chunkZ;
    private int type;

    public int getChunkX() {
        return chunkX;
    }

    public int getChunkZ() {
        return chunkZ;
    }


    /**
     * The buffer needs at least 32768 + 3 × 16384 + 256 + 1024 = 83200 bytes, or System.arraycopy
     * throws IndexOutOfBoundsException.
     */
    public Chunk(int cx, int cz, byte[] minecraftChunkData)
    {
        chunkX = cx;
        chunkZ = cz;

        blocks = new byte[32768];
        metaData = new byte[16384];
        blockLight = new byte[16384];
        skyLight = new byte[16384];
        dirtyTable = new byte[16 * 16];
        grassColor = new byte[16 * 16 * 4];

        loadBlocksArray(minecraftChunkData);
    }

    public void getChunkInfoFromByteArray(byte[] chunkInfo)
    {
        // Input of 8 bytes or fewer only sets type to 0 and leaves the coordinates as they were;
        // only the first 9 bytes are read.
        if(chunkInfo.length <= 8){
            type = 0;
            return;
        }
        // little-endian ints, bytes taken unsigned
        chunkX = (chunkInfo[0] & 0xFF) | (chunkInfo[1] & 0xFF) << 8 | (chunkInfo[2] & 0xFF) << 16 | (chunkInfo[3] & 0xFF) << 24;
        chunkZ = (chunkInfo[4] & 0xFF) | (chunkInfo[5] & 0xFF) << 8 | (chunkInfo[6] & 0xFF) << 16 | (chunkInfo[7] & 0xFF) << 24;
        type = chunkInfo[8] & 0xFF;
    }

    public byte[] setChunkInfoToByteArray()
    {
        byte[] byteArray;
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream(9);
            DataOutputStream out = new DataOutputStream(bos);
            // DataOutputStream writes big-endian, so reversing first gives the little-endian order
            // parsed above; chunkX 1 becomes 01 00 00 00.
            out.writeInt(Integer.reverseBytes(chunkX));
            out.writeInt(Integer.reverseBytes(chunkZ));
            out.writeByte(type);
            byteArray = bos.toByteArray();
        }catch(IOException ioe){
            // ByteArrayOutputStream does not fail on writes; this catch only satisfies the checked
            // exception.
            throw new RuntimeException(ioe);
        }
        return byteArray;
    }

    public void loadBlocksArray(byte[] chunkData)
    {
        System.arraycopy(chunkData, 0, blocks, 0, blocks.length);
        int offset = blocks.length;
        System.arraycopy(chunkData, offset, metaData, 0, metaData.length);
        offset += metaData.length;
        // Sky light comes before block light, unlike the field order; saveBlocksArray uses the
        // same order, so a round trip keeps them apart.
        System.arraycopy(chunkData, offset, skyLight, 0, skyLight.length);
        offset += skyLight.length;
        System.arraycopy(chunkData, offset, blockLight, 0, blockLight.length);
        offset += blockLight.length;
        System.arraycopy(chunkData, offset, dirtyTable, 0, dirtyTable.length);
        System.arraycopy(chunkData, offset + dirtyTable.length, grassColor, 0, grassColor.length);
    }

    public byte[] saveBlocksArray()
    {
        // Three extra bytes are left zero after the grass colors, giving 83203 bytes.
        byte[] result = new byte[blocks.length + metaData.length + skyLight.length + blockLight.length + dirtyTable.length + grassColor.length + 3];
        System.arraycopy(blocks, 0, result, 0, blocks.length);
        int offset = blocks.length;
        System.arraycopy(metaData, 0, result, offset, metaData.length);
        offset += metaData.length;
        System.arraycopy(skyLight, 0, result, offset, skyLight.length);
        offset += skyLight.length;
        System.arraycopy(blockLight, 0, result, offset, blockLight.length);
        offset += blockLight.length;
        System.arraycopy(dirtyTable, 0, result, offset, dirtyTable.length);
        System.arraycopy(grassColor, 0, result, offset + dirtyTable.length, grassColor.length);
        return result;
    }

    private static int getOffset(int x, int y, int z) {
        // Block (1, 5, 2) lands at 1 × 2048 + 2 × 128 + 5 = 2309; in-range coordinates cover 0 to
        // 32767.
        return x * 128 * 16 + z * 128 + y;
    }

    private static int getOffsetForDamage(int x, int y, int z) {
        return x * 64 * 16 + z * 64 + y;
    }

    public int getBlockData(int x, int y, int z)
    {
        int result = 0;
        if (x >= 16 || y >= 128 || z >= 16 || x < 0 || y < 0 || z < 0)
        {
            return result;
        }
        x &= 0xF;
        z &= 0xF;
        int pos = getOffset(x, y, z);
        byte dataByte = metaData[pos >> 1];
        // Odd indices use the high nibble and even ones the low nibble; index 2309 reads the high
        // four bits of byte 1154.
        if (pos % 2 == 1) {
            result = (dataByte >> 4) & 0xF;
        } else {
            result = dataByte & 0xF;
        }
        return result;
    }

    public void setBlockDataNoDirty(int x, int y, int z, int data)
    {
        // Masking wraps x and z into 0..15 (17 becomes 1, -1 becomes 15), but y is not checked, so
        // callers must keep it in 0..127.
        x &= 0xF;
        z &= 0xF;
        int pos = getOffset(x, y, z);
        byte dataByte = metaData[pos >> 1];
        if (pos % 2 == 1)
        {
            // The byte cast keeps only data's low four bits in the high nibble, while the mask
            // keeps the neighbouring low nibble.
            metaData[pos >> 1] = (byte)((data << 4) | (dataByte & (byte)0xF));
        }
        else
        {
            // (byte)0xF0 widens to 0xFFFFFFF0, so the existing high nibble is kept and only data's
            // low four bits are stored.
            metaData[pos >> 1] = (byte)((dataByte & (byte)0xF0) | (data & (byte)0xF));
        }
    }

    public int getBlockTypeId(int x, int y, int z)
    {
        if (x >= 16 || y >= 128 || z >= 16 || x < 0 || y < 0 || z < 0)
        {
            return 0;
        }
        // Stored bytes are signed, so id 200 reads back as -56; one pass adding 256 restores it
        // because a byte is never below -128.
        int type = blocks[getOffset(x, y, z)];
        do {
            type += (type < 0) ? 256 : 0;
        }while(type < 0);
        return type;
    }

    public void setDamageInChunk(int x, int y, int z, byte damage)
    {
        x &= 0xF;
        z &= 0xF;
        setBlockDataNoDirty(x, y, z, damage);
    }

    public void setBlockTypeId(int x, int y, int z, int id)
    {
        x &= 0xF;
        z &= 0xF;
        // Only the low 8 bits are kept, so ids 0 to 255 survive a round trip through
        // getBlockTypeId.
        blocks[getOffset(x, y, z)] = (byte)id;
    }

    public void setChunkX (int x)
    {
        chunkX = x;
    }

    public void setChunkZ (int z)
    {
        chunkZ = z;
    }
}
