/*
 * Writes an image, given as block ids and data values, into a LevelDB world as a flat wall of
 * blocks beside the local player. build first reads the player's position from the NBT record
 * stored under ~local_player. It then loads each 16-wide chunk the wall spans along X at the
 * player's chunk Z. Each column is filled from height blocks above the player down to one block
 * above, and every chunk is written back under the key from getChunkKey.
 */
package com.talderex.photocrafter.Manager;

import android.util.Log;

import com.talderex.photocrafter.Entity.Chunk;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.iq80.leveldb.DB;
import org.iq80.leveldb.DBFactory;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;
import org.spout.nbt.CompoundTag;
import org.spout.nbt.FloatTag;
import org.spout.nbt.ListTag;
import org.spout.nbt.Tag;
import org.spout.nbt.stream.NBTInputStream;

public class ChunksManager {
    byte[] local_player;
    private int playerX, playerY, playerZ;

    public ChunksManager() {
        local_player = "~local_player".getBytes();
    }
    private void readPlayer(CompoundTag compound) {
        // Only the Pos list is used, and its three floats are rounded to whole block coordinates;
        // without a Pos tag the fields keep their previous values (0 at first).
        List<Tag> tags = compound.getValue();

        for (Iterator iterator = tags.iterator(); iterator.hasNext();) {
        Tag tag = (Tag) iterator.next();

            if (tag.getName().equals("Pos")) {
                playerX = Math.round(((FloatTag)((ListTag) tag).getValue().get(0)).getValue());
                playerY = Math.round(((FloatTag)((ListTag) tag).getValue().get(1)).getValue());
                playerZ = Math.round(((FloatTag)((ListTag) tag).getValue().get(2)).getValue());
                Log.d("tester", "x: "+ playerX + " y:" + playerY + " z:" + playerZ);
            }
        }
    }

    public void build(String worldFolder, ArrayList<Integer> blocks, ArrayList<Integer> damages, int height, int width)
            throws IOException, NullPointerException {
        Options options = new Options();
        options.createIfMissing(true);

        System.setProperty("sun.arch.data.model", "32");
        System.setProperty("leveldb.mmap", "false");

        DBFactory factory = Iq80DBFactory.factory;
        DB db = factory.open(new File(worldFolder + "/db/"), options);

        // A world without a ~local_player record makes this throw the NullPointerException
        // declared by build; the database is closed first.
        try {
            ByteArrayInputStream data = new ByteArrayInputStream(db.get(local_player));
            NBTInputStream nis = new NBTInputStream(data, false, true);
            readPlayer((CompoundTag) nis.readTag());
            nis.close();
        } catch (IOException | RuntimeException e) {
            db.close();
            throw e;
        }

        // Example: playerX = -5 gives a local x of 11, and with width 10 that is ceil((11 + 10) /
        // 16) = 2 chunks.
        int widthChunks = (int) Math.ceil((((playerX % 16) + 16) % 16 + width)/16D);
        Chunk[] chunks  = new Chunk[widthChunks];
        int columnsLeft = width;

        for(int i = 0; i < widthChunks; i++){
            byte[] newChunk;
            // Flooring the float division also gives the right chunk for negative coordinates: -5
            // falls in chunk -1, so the loop visits chunks -1 and 0.
            int chunkX = (int)(Math.floor(playerX / 16.0F) + i);
            int chunkZ = (int)Math.floor(playerZ/16.0F);
            newChunk = db.get(getChunkKey(chunkX, chunkZ));

            if (newChunk != null) {
                chunks[i] = new Chunk(chunkX, chunkZ, newChunk);
            } else {
                // missing chunk: take the data of the nearest existing neighbour
                int w = 1;
                // Neighbours are probed in rings of growing distance w, edges first and then
                // corners. The copied data still gets the original chunkX and chunkZ, so it is
                // written back at the target position.
                while(newChunk == null){
                    newChunk = db.get(getChunkKey(chunkX - w, chunkZ));
                    if(newChunk == null) newChunk = db.get(getChunkKey(chunkX,chunkZ-w));
                    if(newChunk == null) newChunk = db.get(getChunkKey(chunkX + w,chunkZ));
                    if(newChunk == null) newChunk = db.get(getChunkKey(chunkX,chunkZ + w));
                    if(newChunk == null) newChunk = db.get(getChunkKey(chunkX + w,chunkZ + w));
                    if(newChunk == null) newChunk = db.get(getChunkKey(chunkX - w,chunkZ - w));
                    if(newChunk == null) newChunk = db.get(getChunkKey(chunkX + w,chunkZ - w));
                    if(newChunk == null) newChunk = db.get(getChunkKey(chunkX - w,chunkZ + w));
                    w++;
                }
                chunks[i] = new Chunk(chunkX, chunkZ, newChunk);
            }
        }
        try {
            int i=0, damageIndex=0;
            int plX, plZ;
            // local x and z inside the chunk, kept in 0..15 for negative coordinates
            plX = ((playerX % 16) + 16) % 16;
            plZ = ((playerZ % 16) + 16) % 16;
            int maxBlocks=16;

            for(Chunk c : chunks){
                // maxBlocks narrows once the remaining columns end inside this chunk. With plX 11
                // and width 10, the first chunk fills x 11..15, leaving 5, and the next chunk,
                // with plX reset to 0, fills x 0..4.
                if(columnsLeft < 16 - plX) maxBlocks = plX + columnsLeft;
                for(int x=plX ; x < maxBlocks; x++){
                    columnsLeft--;
                    // blocks is read one column at a time, top to bottom, from playerY+height down
                    // to playerY+1. damages is consumed in the same order, only for the listed
                    // types.
                    for (int y = playerY + height; y > playerY; y--) {
                        try {
                            int type = blocks.get(i);
                            // z stays fixed at plZ, so the image lies in one plane of constant z
                            // across all chunks.
                            c.setBlockTypeId(x,y,plZ, type);
                            i++;
                            if(type == 35 || type == 159 || type == 17 ||type == 162 || type == 5) { // wool, terracotta, logs or planks carry a data value
                                c.setBlockDataNoDirty(x, y, plZ, damages.get(damageIndex));
                                damageIndex++;
                            }
                        } catch (IndexOutOfBoundsException e) {
                            // Running out of blocks or damages ends only the current column; the
                            // remaining columns fail the same way at once, and each chunk is still
                            // written back.
                            break;
                        }
                    }
                }
                db.put(getChunkKey(c.getChunkX(), c.getChunkZ()), c.saveBlocksArray());
                // Each later chunk starts at its own first column, so the offset into a chunk
                // applies only to the first one.
                plX=0;
            }
        } finally {
            db.close();
        }
    }

    public byte[] getChunkKey(int x, int z) {
        // The key is x and then z, each as four little-endian bytes, followed by the byte 48; for
        // example, x = 300 gives 0x2C, 0x01, 0x00, 0x00, and x = -1 gives four 0xFF bytes.
        return new byte[] { (byte)(x & 0xFF), (byte)(x >> 8 & 0xFF), (byte)(x >> 16 & 0xFF),
                (byte)(x >> 24 & 0xFF), (byte)(z & 0xFF), (byte)(z >> 8 & 0xFF),
                (byte)(z >> 16 & 0xFF), (byte)(z >> 24 & 0xFF), 48 };

    }
}
