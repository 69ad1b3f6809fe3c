/*
 * Sets up what the world list needs under Robolectric. It registers a documents provider under the
 * external-storage authority, installs the game package and an app that handles ACTION_VIEW,
 * persists a grant on the game's files folder, and writes worlds in the on-disk layout the list
 * reads. Paths are document ids such as WORLDS; file maps one to the real file under external
 * storage, and tree maps it to a tree URI of the provider. Tests call installGame,
 * registerStorage, writeWorld and grant before start, and call await after each action that runs
 * in the background.
 */
package com.talderex.isometricviewer.worlds;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;

import com.talderex.isometricviewer.FileUtils;
import com.talderex.isometricviewer.Utils.BackgroundExecutor;
import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.isometricviewer.WorldsManagerActivity;
import com.talderex.photocrafter.Activity.WorldListWIthAdsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import stubs.storage.ExternalStorageDocumentsProvider;

/** Test set-up for the world list: the game, the device's storage provider and test worlds. */
public final class WorldsFixture {
    public static final String GAME = "com.mojang.minecraftpe";
    /** The folder the user grants (game 1.18+), and the worlds folder inside it. */
    public static final String FILES = "primary:Android/data/" + GAME + "/files";
    /**
     * Both ids start with "primary:", which file strips to reach the path under external storage.
     */
    public static final String WORLDS = FILES + "/games/com.mojang/minecraftWorlds";

    private WorldsFixture() {}

    /** Registers the storage stand-in as the device's documents provider. */
    public static void registerStorage() {
        registerStorage(ExternalStorageDocumentsProvider.class);
    }

    /**
     * Accepts a subclass, so a test can swap in a provider with different behaviour under the same
     * authority.
     */
    public static void registerStorage(Class<? extends ExternalStorageDocumentsProvider> provider) {
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageDocumentsProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        // Read and write both require MANAGE_DOCUMENTS, and grantUriPermissions lets the persisted
        // grant open the provider's documents.
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(provider).create(info);
    }

    /** The user's grant on the game's folder, persisted earlier. */
    public static void grant() {
        // Persists read and write on the whole files tree, as if the user had picked that folder
        // earlier.
        RuntimeEnvironment.getApplication().getContentResolver().takePersistableUriPermission(tree(FILES),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public static File file(String documentId) {
        // For example, WORLDS maps to <external
        // storage>/Android/data/<game>/files/games/com.mojang/minecraftWorlds.
        return new File(Environment.getExternalStorageDirectory(), documentId.substring("primary:".length()));
    }

    public static Uri tree(String documentId) {
        return DocumentsContract.buildTreeDocumentUri(ExternalStorageDocumentsProvider.AUTHORITY, documentId);
    }

    /** The game (none for null), and a store app that answers ACTION_VIEW (the list checks that one does). */
    public static void installGame(String version) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // With a null version the game stays uninstalled, but the store activity is still
        // registered.
        if (version != null) {
            PackageInfo game = new PackageInfo();
            game.packageName = GAME;
            game.versionName = version;
            game.applicationInfo = new ApplicationInfo();
            game.applicationInfo.packageName = GAME;
            shadowOf(pm).installPackage(game);
        }
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        shadowOf(pm).addActivityIfNotPresent(store);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering the filter makes an ACTION_VIEW intent with the default category resolve to
        // the store activity.
        shadowOf(pm).addIntentFilterForActivity(store, view);
    }

    /** A world as the game writes it: level.dat (Bedrock header + little-endian NBT), db, name, icon. */
    public static File writeWorld(String folder, String name, long modified, int generator, int... version) throws IOException {
        File world = new File(file(WORLDS), folder);
        new File(world, "db").mkdirs();
        // The db folder needs a CURRENT file naming a manifest for the world to look like one the
        // game wrote.
        write(new File(world, "db/CURRENT"), "MANIFEST-000001\n".getBytes(StandardCharsets.UTF_8));
        write(new File(world, "levelname.txt"), name.getBytes(StandardCharsets.UTF_8));
        write(new File(world, "world_icon.jpeg"), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        write(new File(world, "level.dat"), levelDat(generator, version));
        // This is set last, because writing files into the folder updates its modified time. The
        // list orders worlds by this value.
        world.setLastModified(modified);
        return world;
    }

    private static byte[] levelDat(int generator, int... version) {
        // 512 bytes is ample: with a three-part version the NBT comes to 82 bytes, and a version
        // with many more parts would overflow the buffer.
        ByteBuffer nbt = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        nbt.put((byte) 10).putShort((short) 0);
        tag(nbt, 3, "Generator").putInt(generator);
        // A list tag holding one int per version part: the element type byte, the count, then each
        // part.
        tag(nbt, 9, "lastOpenedWithVersion").put((byte) 3).putInt(version.length);
        for (int part : version) nbt.putInt(part);
        tag(nbt, 4, "LastPlayed").putLong(1700000000L);
        // The closing byte ends the root tag. The position after it is the NBT length.
        nbt.put((byte) 0);
        int length = nbt.position();
        // The result is an 8-byte header of two little-endian ints, the second being the NBT
        // length, followed by the NBT itself: 8 + 82 = 90 bytes for a three-part version.
        return ByteBuffer.allocate(8 + length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(10).putInt(length).put(nbt.array(), 0, length).array();
    }

    private static ByteBuffer tag(ByteBuffer nbt, int type, String name) {
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        // A tag type byte, the name's byte length as a little-endian short, then the UTF-8 name.
        // The buffer is returned so the caller can put the payload next.
        return nbt.put((byte) type).putShort((short) bytes.length).put(bytes);
    }

    private static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** The list as GeneratingFragment starts it (mode and building extras). */
    public static Intent listIntent(ViewerConstants.EditMode mode) {
        return new Intent(RuntimeEnvironment.getApplication(), WorldListWIthAdsActivity.class)
                .putExtra("mode", mode).putExtra("filePath", "/building").putExtra("fileName", "tempReading");
    }

    public static ActivityController<WorldListWIthAdsActivity> start(Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the list is on screen once
        // this returns.
        return Robolectric.buildActivity(WorldListWIthAdsActivity.class, intent).setup();
    }

    /**
     * WorldsManagerActivity fixes its legacy worlds folders (EXTERNAL_*) when its class loads, that
     * is in the external storage of whichever test came first: empties them so that a world an
     * earlier test wrote there is not found.
     */
    public static void clearLegacyWorldFolders() throws IllegalAccessException {
        for (Field field : WorldsManagerActivity.class.getDeclaredFields()) {
            if (field.getName().startsWith("EXTERNAL_")) {
                field.setAccessible(true);
                // The fields are read with field.get(null), so they must be static Strings holding
                // paths.
                FileUtils.deleteRecursively(new File((String) field.get(null)));
            }
        }
    }

    /** Lets the background executor finish, then runs what it posted to the main thread. */
    public static void await() {
        // The order matters: background tasks post their results to the main thread, so idling the
        // looper before the pool ends would miss them.
        BackgroundExecutor.shutdownPool();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
