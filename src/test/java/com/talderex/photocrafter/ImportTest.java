/*
 * Checks the import screen end to end against real LevelDB worlds in Robolectric's external
 * storage. world() writes a world folder holding one chunk and, optionally, a little-endian NBT
 * player record. start() launches ImportActivity with a 4×2 picture, and tap() clicks a world in
 * its list and idles the main looper. chunk() reopens the database afterwards to read the result.
 * The @Before hook runs AsyncTasks inline, so the import has finished when tap() returns, and
 * every helper closes its database before anyone opens the same folder again.
 */
package com.talderex.photocrafter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.talderex.photocrafter.Activity.ImportActivity;
import com.talderex.photocrafter.Entity.Chunk;
import com.talderex.photocrafter.Manager.ChunksManager;

import org.iq80.leveldb.DB;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** I1: the picture's blocks are written into a world's chunks from the player's position. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /**
     * Used only for getChunkKey, so the chunks the tests write and read sit under the keys
     * ChunksManager makes.
     */
    private static final ChunksManager KEYS = new ChunksManager();

    private static File worlds() {
        return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds");
    }

    @Before
    public void runTasksInPlace() {
        // With Runnable::run as executor, an AsyncTask's background work runs on the calling
        // thread, so the import and its toast are done once tap() idles the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A world named name; with a player at (14.2, 64, -3.6) unless noPlayer, and chunk (0, -1) holding a 7 at (5, 10, 5). */
    private static File world(String folder, String name, boolean noPlayer) throws IOException {
        File dir = new File(worlds(), folder);
        // mkdirs gives false when the folder already exists, so every world in one test needs its
        // own folder name.
        assertTrue(new File(dir, "db").mkdirs());
        // The list shows this name, not the folder name, and tap() matches against it.
        Files.write(new File(dir, "levelname.txt").toPath(), name.getBytes(StandardCharsets.UTF_8));
        DB db = Iq80DBFactory.factory.open(new File(dir, "db"), new Options());
        try {
            byte[] chunk = new byte[83_200];
            // Block ids are indexed x*2048 + z*128 + y, so (5, 10, 5) is index 5*2048 + 5*128 + 10
            // = 10890.
            chunk[5 * 2048 + 5 * 128 + 10] = 7;
            db.put(KEYS.getChunkKey(0, -1), chunk);
            if (!noPlayer) {
                // Little-endian NBT: an unnamed compound (type 10), an int (type 3) "Dimension" =
                // 0, a list (type 9) "Pos" of 3 floats (element type 5), then the end tag 0. It
                // takes 43 of the 64 bytes.
                ByteBuffer player = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
                player.put((byte) 10).putShort((short) 0)
                        .put((byte) 3).putShort((short) 9).put("Dimension".getBytes()).putInt(0)
                        .put((byte) 9).putShort((short) 3).put("Pos".getBytes()).put((byte) 5).putInt(3)
                        .putFloat(14.2f).putFloat(64f).putFloat(-3.6f)
                        .put((byte) 0);
                // Only the 43 written bytes are stored, not the trailing zeros of the buffer.
                db.put("~local_player".getBytes(), Arrays.copyOf(player.array(), player.position()));
            }
        } finally {
            // Closing in finally releases LevelDB's lock, so the activity can open the folder
            // afterwards.
            db.close();
        }
        return dir;
    }

    private static Chunk chunk(File world, int x, int z) throws IOException {
        // Opened again after the import; closed in finally so the next read or tap can open the
        // same database.
        DB db = Iq80DBFactory.factory.open(new File(world, "db"), new Options());
        try {
            return new Chunk(x, z, db.get(KEYS.getChunkKey(x, z)));
        } finally {
            db.close();
        }
    }

    /** Four columns of two blocks, top to bottom; wool and planks take a data value each. */
    private static ImportActivity start() {
        // Blocks go column by column, top first: 35/1, 5/1, 35/1, 3/12. damageArray is used up in
        // order by the blocks that take a data value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportActivity.class)
                .putIntegerArrayListExtra("blocksArray", new ArrayList<>(Arrays.asList(35, 1, 5, 1, 35, 1, 3, 12)))
                .putIntegerArrayListExtra("damageArray", new ArrayList<>(Arrays.asList(14, 2, 5)))
                .putExtra("rows", 2).putExtra("columns", 4);
        return Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
    }

    private static void tap(ImportActivity screen, String name) {
        ListView list = screen.findViewById(R.id.worldList);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                // The row view comes from the adapter, since the list has no laid-out children to
                // click.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Idling runs the click handler, the inline import and the toast before the caller
                // asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void tappedWorldGetsThePictureFromThePlayerOnAcrossChunks() throws IOException {
        // The player at (14.2, 64, -3.6) stands in block (14, 64, -4), which is chunk (0, -1) at
        // local x 14 and z -4 + 16 = 12. The picture's two rows land on y 66 and 65.
        File world = world("w1", "Castle", false);
        tap(start(), "Castle");
        assertEquals("DONE", ShadowToast.getTextOfLatestToast());

        // x 14 and 15 in chunk 0; 16 and 17 in chunk 1, which didn't exist and starts from its neighbour's data
        Chunk first = chunk(world, 0, -1), second = chunk(world, 1, -1);
        int[][] columns = {
                {first.getBlockTypeId(14, 66, 12), first.getBlockData(14, 66, 12), first.getBlockTypeId(14, 65, 12)},
                {first.getBlockTypeId(15, 66, 12), first.getBlockData(15, 66, 12), first.getBlockTypeId(15, 65, 12)},
                {second.getBlockTypeId(0, 66, 12), second.getBlockData(0, 66, 12), second.getBlockTypeId(0, 65, 12)},
                {second.getBlockTypeId(1, 66, 12), second.getBlockData(1, 66, 12), second.getBlockTypeId(1, 65, 12)}};
        // Wool 35 takes data 14, planks 5 take 2, the second wool takes 5, and dirt 3 takes none,
        // so 0. Every lower block keeps data 0 unchecked.
        assertEquals("[[35, 14, 1], [5, 2, 1], [35, 5, 1], [3, 0, 12]]", Arrays.deepToString(columns));
        // Nothing is placed at the player's own height.
        assertEquals(0, first.getBlockTypeId(14, 64, 12));
        // The 7 was written only into chunk (0, -1), so finding it here shows the new chunk began
        // as a copy of that chunk's bytes.
        assertEquals(7, second.getBlockTypeId(5, 10, 5));
    }

    @Test
    public void aCopyGetsTheBlocksAndAWorldWithoutPlayerAsksForAnUpdate() throws IOException {
        File original = world("w1", "Castle", false);
        // w2 has no ~local_player record; it is used in the second half of this test.
        world("w2", "Empty", true);
        ImportActivity screen = start();
        ((CheckBox) screen.findViewById(R.id.check_create_copy_btn)).setChecked(true);
        tap(screen, "Castle");

        // Any folder besides w1 and w2 must be the copy, and exactly one may exist.
        File[] copies = worlds().listFiles((dir, name) -> !name.equals("w1") && !name.equals("w2"));
        assertEquals(1, copies.length);
        assertEquals(35, chunk(copies[0], 0, -1).getBlockTypeId(14, 66, 12));
        // The original world's chunk stays empty where the copy got wool.
        assertEquals(0, chunk(original, 0, -1).getBlockTypeId(14, 66, 12));
        ListView list = screen.findViewById(R.id.worldList);
        assertEquals("Castle copy", list.getItemAtPosition(1));

        ((CheckBox) screen.findViewById(R.id.check_create_copy_btn)).setChecked(false);
        // Without a player record there is no start position; the toast expected is the
        // try_to_update_mcpe string.
        tap(screen, "Empty");
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.try_to_update_mcpe)));
    }

    @Test
    public void aWorldWhoseDatabaseCantBeReadIsNotReportedDone() throws IOException {
        File world = world("w1", "Castle", false);
        // CURRENT names the manifest LevelDB opens. Pointing it at MANIFEST-000099, which was
        // never written, makes opening fail.
        Files.write(new File(world, "db/CURRENT").toPath(), "MANIFEST-000099\n".getBytes(StandardCharsets.UTF_8));
        tap(start(), "Castle");
        // That failure must surface as Error, never as DONE.
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void damageGoesIntoTheBlocksOwnNibble() {
        Chunk chunk = new Chunk(0, 0, new byte[83_200]);
        // y 10 and y 11 sit side by side in the data layout. Writing 14 for y 10 after setting 9
        // for y 11 must leave the 9 in place.
        chunk.setBlockDataNoDirty(3, 11, 4, 9);
        chunk.setDamageInChunk(3, 10, 4, (byte) 14);
        assertEquals(14, chunk.getBlockData(3, 10, 4));
        assertEquals(9, chunk.getBlockData(3, 11, 4));
    }
}
