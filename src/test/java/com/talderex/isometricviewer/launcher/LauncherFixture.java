package com.talderex.isometricviewer.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;

import com.talderex.isometricviewer.AndroidLauncher;
import com.talderex.isometricviewer.Utils.BackgroundExecutor;
import com.talderex.isometricviewer.Utils.LevelDB.DatabaseHolder;
import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.isometricviewer.ViewerHarness;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.storage.ExternalStorageDocumentsProvider;

/** Worlds in the game's folder (reached by path or through the storage stand-in) and the viewer's extras. */
final class LauncherFixture {
    static final String GAME = "com.mojang.minecraftpe";
    /** The folder the user grants, and the worlds folder inside it (game 1.18+). */
    static final String FILES = "primary:Android/data/" + GAME + "/files";
    static final String WORLDS = FILES + "/games/com.mojang/minecraftWorlds";

    private LauncherFixture() {}

    static File file(String documentId) {
        return new File(Environment.getExternalStorageDirectory(), documentId.substring("primary:".length()));
    }

    static Uri tree(String documentId) {
        return DocumentsContract.buildTreeDocumentUri(ExternalStorageDocumentsProvider.AUTHORITY, documentId);
    }

    /** The game (1.18+) and a store installed, the storage stand-in registered and the game's folder granted. */
    static void grantWorlds() {
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.versionName = "1.20.0";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(game);
        // the list looks for the game only when something answers ACTION_VIEW (a store)
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
        pm.addActivityIfNotPresent(store);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(store, view);
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageDocumentsProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(ExternalStorageDocumentsProvider.class).create(info);
        RuntimeEnvironment.getApplication().getContentResolver().takePersistableUriPermission(tree(FILES),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /** A world folder: db (with CURRENT when wanted) and levelname.txt. */
    static File world(File parent, String name, String current) throws IOException {
        File world = new File(parent, name);
        new File(world, "db").mkdirs();
        if (current != null) write(new File(world, "db/CURRENT"), current);
        write(new File(world, "levelname.txt"), name);
        return world;
    }

    static void write(File f, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** The extras the world list sends for placing a building of 2 x 2 chunks, levels 0..20, into world. */
    static Bundle placing(File world, ViewerConstants.EditMode mode) throws IOException {
        File building = new File(world.getParentFile(), "tempReading");
        building.createNewFile();
        Bundle b = new Bundle();
        b.putSerializable(AndroidLauncher.EXTRA_MODE, mode);
        b.putInt(AndroidLauncher.EXTRA_SELECTING_MODE, 0);
        b.putString("pathToMinecraftWorld", world.getAbsolutePath());
        b.putString("worldFolderName", world.getName());
        b.putBoolean("canAccessScopedStorage", false);
        b.putString(AndroidLauncher.EXTRA_FILE_PATH, building.getParent());
        b.putString(AndroidLauncher.EXTRA_FILE_NAME, building.getName());
        b.putInt(AndroidLauncher.EXTRA_BOTTOM_Y, 0);
        b.putInt(AndroidLauncher.EXTRA_TOP_Y, 20);
        b.putInt(AndroidLauncher.EXTRA_CHUNKS_ON_X, 2);
        b.putInt(AndroidLauncher.EXTRA_CHUNKS_ON_Y, 2);
        b.putInt(AndroidLauncher.EXTRA_BUILDING_WORLD_TOP, 320);
        b.putInt(AndroidLauncher.EXTRA_WORLD_TOP, 320);
        b.putInt(AndroidLauncher.EXTRA_MAX_SUPPORTED_BLOCK, 999);
        return b;
    }

    /** Plays frames and the UI thread's queue until cond holds. */
    static boolean playUntil(ViewerHarness h, java.util.function.BooleanSupplier cond) {
        return h.frameUntil(() -> {
            idle();
            return cond.getAsBoolean();
        }, 600);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the background tasks end, then runs what they posted to the UI thread. */
    static void await() {
        BackgroundExecutor.shutdownPool();
        idle();
    }

    /** Ends the game as the GL thread does on exit, and closes the world's database for the next test. */
    static void stop(ViewerHarness h) {
        BackgroundExecutor.shutdownPool();
        if (h != null && h.game() != null) h.game().dispose();
        DatabaseHolder.getInstance().close();
    }
}
