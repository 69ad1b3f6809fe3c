/*
 * Static helpers shared by the launcher tests: granting the game's worlds folder through
 * WorldsFixture, reading a file as UTF-8 text, and running what is queued on Robolectric's main
 * looper.
 */
package com.talderex.isometricviewer.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talderex.isometricviewer.worlds.WorldsFixture;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The game's worlds folder granted through the storage stand-in, and the UI thread's queue. */
final class LauncherFixture {
    private LauncherFixture() {}

    /** The game (1.18+) and a store installed, the storage stand-in registered and the game's folder granted. */
    static void grantWorlds() {
        WorldsFixture.installGame("1.20.0");
        WorldsFixture.registerStorage();
        WorldsFixture.grant();
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void idle() {
        // Runs every task on the main looper that is due now; call it after clicks whose effects
        // are posted rather than run at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
