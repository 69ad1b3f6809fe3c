/*
 * Finds the folder holding a game's saved worlds on this device and hands it to a WorldsManager,
 * reporting progress through the Logger callbacks onMessage, onError and onStatus and through
 * abstract hooks that subclasses implement. Each onResumeFragments runs
 * checkStoragePermissionAndLoad unless storageChecked is set. On API 30 and up it detects an
 * installed game to set worldsPath, a document id on the external storage provider, then reuses a
 * persisted tree grant or shows HelpAccessDialog, whose grantAccess opens the folder picker.
 * onActivityResult maps the picked tree to the worlds document through getWorldsFolderPath and
 * loads from that URI. On older releases it asks for storage permission when needed and loads from
 * a plain file path found by findWorldsFolder; the fields worldsPath, worldsFolder, edition,
 * restoredState and paused carry state between these steps.
 */
package com.talderex.isometricviewer;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the five abstract hooks; the HelpListener methods grantAccess and exit are
 * driven by HelpAccessDialog, and the Logger methods receive every message, status and error
 * raised here.
 */
public abstract class WorldsManagerActivity extends AppCompatActivity implements HelpAccessDialog.HelpListener, Logger {
    /**
     * RELATIVE_ constants are paths below a storage root. PRIMARY_ constants prefix them with
     * "primary:" to form document ids on the primary external volume for the storage access
     * framework. EXTERNAL_ constants join them to getExternalStorageDirectory for direct File
     * access.
     */
    private static final String RELATIVE_MINECRAFT_WORLDS = "games/com.mojang/minecraftWorlds";
    private static final String PRIMARY_MINECRAFT_WORLDS = "primary:" + RELATIVE_MINECRAFT_WORLDS;
    private static final String PRIMARY_MINECRAFTPE_DATA = "primary:Android/data/" + WorldsManagerActivity.MINECRAFTPE_PACKAGE + "/files";
    public static final String CRAFTING_AND_BUILDING_PACKAGE = "com.mmircil.cnb2";
    /**
     * Worlds folder layout of CRAFTING_AND_BUILDING_PACKAGE. It is used both in shared storage
     * (PRIMARY_V1LEVELING_WORLDS, EXTERNAL_V1LEVELING_WORLDS) and inside that package's data
     * folder (EXTERNAL_CNB2_WORLDS).
     */
    private static final String RELATIVE_V1LEVELING_WORLDS = "c/a/t/v1leveling/minecraftWorlds";
    private static final String PRIMARY_V1LEVELING_WORLDS = "primary:" + RELATIVE_V1LEVELING_WORLDS;
    private static final String PRIMARY_CNB2_DATA = "primary:Android/data/" + CRAFTING_AND_BUILDING_PACKAGE + "/files";
    //////////CraftWorld
    public static final String CRAFT_WORLD_PACKAGE = "com.build.vip.realm.city";
    /**
     * Two folder segments inside CRAFT_WORLD_PACKAGE's files folder; getWorldsFolderPath matches
     * each segment separately when the user picks a folder partway down this path.
     */
    private static final String RELATIVE_CRAFT_WORLD_WORLDS = "games/IbWvCRPnVK/VIhtYcrntbfHWOT";
    private static final String PRIMARY_CRAFT_WORLD_DATA = "primary:Android/data/" + CRAFT_WORLD_PACKAGE + "/files";
    ///////////KingCraft
    public static final String KING_CRAFT_PACKAGE = "com.craft.earth.loki.master";
    /**
     * Same two-segment layout for KING_CRAFT_PACKAGE, matched segment by segment in
     * getWorldsFolderPath.
     */
    private static final String RELATIVE_KING_CRAFT_WORLDS = "games/KzsPXAXeqo/OVmPGNXdjxiNJHg";
    private static final String PRIMARY_KING_CRAFT_DATA = "primary:Android/data/" + KING_CRAFT_PACKAGE + "/files";
    /**
     * Request codes. 66 is checked in onActivityResult for the folder picker and 0 in
     * onRequestPermissionsResult for the runtime storage permission.
     */
    private static final int PERMISSION_REQUEST_TREE = 66;
    private static final int PERMISSION_REQUEST_STORAGE = 0;
    /**
     * SharedPreferences file and key that cache the package name found by
     * queryAndStorePackageName, so the intent query runs again only while nothing is stored.
     */
    public static final String QUERY_PACKAGE_PREFS = "queryPackagePrefs";
    public static final String QUERY_PACKAGE_NAME_KEY = "queryPackageName";
    /**
     * Joined with queriedPackageName in detectMinecraftInstall to build that package's data folder
     * id.
     */
    private static final String PRIMARY_ANDROID_DATA_PREFIX = "primary:Android/data/";
    public static final String MINECRAFTPE_PACKAGE = "com.mojang.minecraftpe";
    /**
     * Thresholds for Version.compareTo: the 1.18 one picks data folder versus shared folder, the
     * 1.19.50 one picks the image in showMinecraftVersionImage.
     */
    private static final Version MIN_VERSION_1_18 = new Version("1.18.0.02");
    private static final Version MIN_VERSION_1_19_50 = new Version("1.19.50");
    /**
     * Computed once when the class loads; findWorldsFolder tests these with File.exists in its own
     * fixed order.
     */
    private static final String EXTERNAL_MINECRAFT_WORLDS = Environment.getExternalStorageDirectory()+ "/"+ RELATIVE_MINECRAFT_WORLDS;
    private static final String EXTERNAL_MINECRAFTPE_WORLDS = Environment.getExternalStorageDirectory()+ "/Android/data/" + MINECRAFTPE_PACKAGE +"/files/" + RELATIVE_MINECRAFT_WORLDS;
    private static final String EXTERNAL_V1LEVELING_WORLDS = Environment.getExternalStorageDirectory()+ "/"+ RELATIVE_V1LEVELING_WORLDS;
    private static final String EXTERNAL_CNB2_WORLDS = Environment.getExternalStorageDirectory()+ "/Android/data/"+ CRAFTING_AND_BUILDING_PACKAGE +"/files/"+ RELATIVE_V1LEVELING_WORLDS;
    private static final String EXTERNAL_CRAFT_WORLD_WORLDS = Environment.getExternalStorageDirectory()+ "/Android/data/"+ CRAFT_WORLD_PACKAGE +"/files/"+ RELATIVE_CRAFT_WORLD_WORLDS;
    ///// KingCraft
    private static final String EXTERNAL_KING_CRAFT_WORLDS = Environment.getExternalStorageDirectory()+ "/Android/data/"+ KING_CRAFT_PACKAGE +"/files/"+ RELATIVE_KING_CRAFT_WORLDS;

    /**
     * Dotted numeric version compared part by part as integers. The constructor rejects null and
     * any string other than digit groups joined by single dots, throwing IllegalArgumentException,
     * e.g. "1.19.50" is accepted while "1.19b" or "1..2" are rejected; the version checks pass
     * this exception to callers, which treat it as an unreadable version name.
     */
    static class Version implements Comparable<Version> {
        private String version;
        private boolean checked = false;

        public Version(String version) {
            if (version == null)
                throw new IllegalArgumentException("Version can not be null");
            if (!version.matches("[0-9]+(\\.[0-9]+)*"))
                throw new IllegalArgumentException("Invalid version format");
            this.version = version;
        }

        @Override
        public int compareTo(Version that) {
            // A null argument ranks below every version, so compareTo(null) returns 1.
            if (that == null) return 1;
            String[] thisParts = this.getVersion().split("\\.");
            String[] thatParts = that.getVersion().split("\\.");
            int length = Math.max(thisParts.length, thatParts.length);
            for(int i = 0; i < length; i++) {
                int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
                int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
                if (thisPart < thatPart) return -1;
                if (thisPart > thatPart) return 1;
            }
            return 0;

        }

        public final String getVersion() { return version; }

        /**
         * Equality follows compareTo, so "1.2" equals "1.2.0" though the strings differ.
         */
        @Override
        public boolean equals(Object that) {
            if (this == that) return true;
            if (that == null) return false;
            // Requires the exact same class, so a subclass instance never equals a Version.
            if (this.getClass() != that.getClass()) return false;
            return this.compareTo((Version) that) == 0;
        }

        public boolean isChecked() {
            return checked;
        }

        public void markChecked() {
            checked = true;
        }
    }

    /**
     * True when the name is 1.19.50 or later; a null or non-numeric name throws
     * IllegalArgumentException from the Version constructor, which showMinecraftVersionImage
     * catches.
     */
    private boolean isAtLeast1_19_50(String installedVersion) throws IllegalArgumentException {
        Version installed = new Version(installedVersion);
        return  installed.compareTo(MIN_VERSION_1_19_50) >= 0;
    }

    /**
     * Replaces the whole content view with the install layout; all three buttons share
     * onInstallButtonClick, which tells them apart by view id.
     */
    private void showInstallButtons() {
        setContentView(R.layout.install);
        Button minecraftPE = findViewById(R.id.minecraftPE);
        Button craftWorld = findViewById(R.id.craftWorld);
        Button craftingAndBuilding = findViewById(R.id.craftingAndBuilding);
        minecraftPE.setOnClickListener(this::onInstallButtonClick);
        craftWorld.setOnClickListener(this::onInstallButtonClick);
        craftingAndBuilding.setOnClickListener(this::onInstallButtonClick);
    }

    private boolean isAtLeast1_18_0(String installedVersion) throws IllegalArgumentException {
        Version installed = new Version(installedVersion);
        return installed.compareTo(MIN_VERSION_1_18) >= 0;
    }

    /**
     * Tries candidates in a fixed order: MINECRAFTPE_PACKAGE, CRAFT_WORLD_PACKAGE,
     * KING_CRAFT_PACKAGE, CRAFTING_AND_BUILDING_PACKAGE, then a package name read from preferences
     * or found by the intent query. The first installed one sets worldsPath and edition and
     * returns true; only the queried-package branch also sets worldsFolder. Found messages are
     * skipped when the activity was recreated from saved state.
     */
    private boolean detectMinecraftInstall(PackageManager pm) {
        try {
            PackageInfo pi = pm.getPackageInfo(MINECRAFTPE_PACKAGE, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // The installed version decides between the package's data folder id and the
                // shared games folder id.
                if (isAtLeast1_18_0(pi.versionName)) {
                    worldsPath = PRIMARY_MINECRAFTPE_DATA;
                } else {
                    worldsPath = PRIMARY_MINECRAFT_WORLDS;
                }
                if (!restoredState) {
                    onMessage("minecraft_found");
                }
                edition = "Minecraft";
                return true;
            }else { // no mananger available
                // Reached only if getPackageInfo returns null instead of throwing; reported and
                // treated as not found.
                onError(new Exception("no package manager available"));
                return false;
                }
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed: the error is only logged and the next candidate is tried.
            Log.e("tester", "no " + e.getMessage() + " found");
        }
        catch (IllegalArgumentException i) { // custom version from pirated versions
            // findWorldsFolder comes back here when no worlds folder exists; the flag ends that loop.
            if (!versionUnreadable) {
                // After the scan returns, control still falls through to the candidates below,
                // which may set worldsPath again.
                versionUnreadable = true;
                findWorldsFolder();
                versionUnreadable = false;
            }
        }
        //////////////////////////////
        if (selectWorldsPath(pm, CRAFT_WORLD_PACKAGE, PRIMARY_CRAFT_WORLD_DATA,  PRIMARY_MINECRAFT_WORLDS)) {
            if (!restoredState) {
                onMessage("craft_world_found");
            }
            edition = "CraftWorld";
            return true;
        }
        ////////////////////////////// KingCraft
        if (selectWorldsPath(pm, KING_CRAFT_PACKAGE, PRIMARY_KING_CRAFT_DATA,  PRIMARY_MINECRAFT_WORLDS)) {
            if (!restoredState) {
                onMessage("king_craft_found");
            }
            edition = "KingCraft";
            return true;
        }
        //////////////////////////////
        if (selectWorldsPath(pm, CRAFTING_AND_BUILDING_PACKAGE, PRIMARY_CNB2_DATA, PRIMARY_V1LEVELING_WORLDS)) {
            if (!restoredState) {
                onMessage("crafting_and_building_found");
            }
            edition = "CraftingAndBuilding";
            return true;
        }
        // Preferences are read on every call; the intent query below runs only while no name is
        // stored.
        queriedPackageName = getSharedPreferences(QUERY_PACKAGE_PREFS, MODE_PRIVATE).getString(QUERY_PACKAGE_NAME_KEY, null);
        /////////////////////////////// pirate's minecraft
        if (queriedPackageName == null) {
            queryAndStorePackageName();
        }

        if (queriedPackageName != null) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(queriedPackageName, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null) {
                    // With version 1.18 or later, worldsPath becomes
                    // "primary:Android/data/<pkg>/files" and worldsFolder the matching file path
                    // ending in games/com.mojang/minecraftWorlds; otherwise both point to the
                    // shared games folder.
                    if (isAtLeast1_18_0(packageInfo.versionName)) {
                        worldsPath = PRIMARY_ANDROID_DATA_PREFIX + queriedPackageName + "/files";
                        worldsFolder = Environment.getExternalStorageDirectory() + "/Android/data/" + queriedPackageName + "/files/" + RELATIVE_MINECRAFT_WORLDS;
                    } else {
                        worldsPath = PRIMARY_MINECRAFT_WORLDS;
                        worldsFolder = EXTERNAL_MINECRAFT_WORLDS;
                    }
                    if (!restoredState) {
                        onMessage("minecraft_pirated_found");
                    }
                    edition = "Minecraft";
                    return true;
                }else { // no mananger available
                    onError(new Exception("no package manager available"));
                    return false;
                }

            } catch (PackageManager.NameNotFoundException e) {
                // The stored package is no longer installed; it stays in preferences and the
                // method returns false.
                Log.e("tester", "no " + e.getMessage() + " found");
            } catch (IllegalArgumentException i) { // custom version from pirated versions
                // Here an unreadable version name ends detection with false, without the folder
                // scan used for the first package.
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true and sets worldsPath when packageName is installed, using dataFolderId when the
     * package targets API 30 or later and legacyFolderId otherwise; worldsFolder is left
     * unchanged. A missing package is logged and gives false.
     */
    private boolean selectWorldsPath(PackageManager pm, String packageName, String dataFolderId, String legacyFolderId) {
        try{
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // Compares the game's own targetSdkVersion, not the device's API level.
                if (pi.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.R) {
                    worldsPath = dataFolderId;
                } else {
                    worldsPath = legacyFolderId;
                }
                return true;
            }else { // no mananger available
                onError(new Exception("no package manager available"));
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tester", "no " + e.getMessage() + " found");
        }
        return false;
    }

    /**
     * Builds a VIEW intent for an empty file in the external cache, shared through this app's
     * FileProvider authority "<package>.provider", and asks the PackageManager for every activity
     * able to open it. Packages whose names start with "com.mojang" and do not end with
     * "minecraftedu" are kept in matchingPackages in resolver order. Any exception goes to the
     * logger when given and to the log.
     */
    private void queryMinecraftPackages(Context context, Logger logger) {
        File testFile = new File(context.getExternalCacheDir(), "AAA=.mcworld");
        try {
            // The file is created once and reused; only its name and MIME type matter for
            // resolution.
            if (!testFile.exists()) {
                testFile.createNewFile();
            }
            PackageManager packageManager = context.getPackageManager();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A plain VIEW intent with no data must resolve first; if nothing handles it,
            // matchingPackages is left as it was.
            if (intent.resolveActivity(packageManager) != null) {
                Intent temp = new Intent(Intent.ACTION_VIEW);
                temp.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", testFile), "application/octet-stream");
                temp.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                List<ResolveInfo> packages = null;
                // MATCH_ALL is used only from API 23; below that packages stays null and the
                // logger gets an error.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    packages = packageManager.queryIntentActivities(temp, PackageManager.MATCH_ALL);
                }
                if (packages != null) {
                    // Cleared before refilling so repeated queries do not pile up duplicates.
                    matchingPackages.clear();
                    for (ResolveInfo aPackage : packages) {
                        String packageName = aPackage.activityInfo.packageName;
                        if (packageName == null) continue;
                        if (packageName.startsWith("com.mojang") && !packageName.endsWith("minecraftedu")) {
                            matchingPackages.add(packageName);
                        }
                    }

                } else {
                    if (logger != null) {
                        logger.onError(new Exception("Can't get minecraft package - resolved list is null"));
                    }
                }
            }

        } catch (Exception e) {
            if (logger != null) {
                logger.onError(e);
            }
            Log.e("tester", "can't create test file" + e.getMessage());
        }
    }

    /**
     * Maps the tapped button to a package, reports a message, and opens the store listing through
     * the market scheme. If no app handles that, it falls back to the store web page; if that also
     * fails, nothing more happens.
     */
    private void onInstallButtonClick(View view) {
        String packageName;
        if (view.getId() == R.id.minecraftPE) {
            onMessage("install_minecraft");
            packageName = MINECRAFTPE_PACKAGE;
        } else if (view.getId() == R.id.craftWorld) {
            onMessage("install_craft_world");
            packageName = CRAFT_WORLD_PACKAGE;
        } else if (view.getId() == R.id.craftingAndBuilding) {
            onMessage("install_crafting_and_building");
            packageName = CRAFTING_AND_BUILDING_PACKAGE;
        } else {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // no store app, fall back to the web page
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Tests folders on disk in a fixed order: the MINECRAFTPE data folder, CRAFT_WORLD,
     * KING_CRAFT, the shared games folder, the CNB2 data folder, then the shared v1leveling
     * folder. The first that exists sets both worldsPath and worldsFolder. When none exists it
     * falls back to package detection and, failing that, the install buttons, and returns without
     * setting worldsFolder, so it can stay null.
     */
    protected void findWorldsFolder() {
        String path, w;
        // Each test assigns w as it checks, so when a branch matches, w already holds the folder
        // that exists.
        if (new File(w = EXTERNAL_MINECRAFTPE_WORLDS).exists()) {
            path = PRIMARY_MINECRAFTPE_DATA;
        } else {
            if (new File(w = EXTERNAL_CRAFT_WORLD_WORLDS).exists()) {
                path = PRIMARY_CRAFT_WORLD_DATA;
            } else {
                if (new File(w = EXTERNAL_KING_CRAFT_WORLDS).exists()) {
                    path = PRIMARY_KING_CRAFT_DATA;
                } else {
                    if (new File(w = EXTERNAL_MINECRAFT_WORLDS).exists()) {
                        path = PRIMARY_MINECRAFT_WORLDS;
                    } else {
                        if (new File(w = EXTERNAL_CNB2_WORLDS).exists()) {
                            path = PRIMARY_CNB2_DATA;
                        } else {
                            if (new File(w = EXTERNAL_V1LEVELING_WORLDS).exists()) {
                                path = PRIMARY_V1LEVELING_WORLDS;
                            } else {
                                // No worlds folder on disk; detection runs only if some activity
                                // handles a VIEW intent.
                                PackageManager pm = getPackageManager();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                if (intent.resolveActivity(pm) != null) {
                                    // When it succeeds, detectMinecraftInstall may set worldsPath
                                    // and edition even though no folder was found.
                                    if (!detectMinecraftInstall(pm)) { // none of minecraft applications installed
                                        if (!restoredState) {
                                            onMessage("no_minecraft_games_found");
                                        }
                                        showInstallButtons();
                                    }
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
        worldsPath = path;
        worldsFolder = w;
    }

    /**
     * Takes the first matching package and reports a message when more than one matched. A
     * non-null name is stored in preferences so later detections read it instead of querying; when
     * nothing matches, nothing is stored and the query repeats on the next detection.
     */
    protected void queryAndStorePackageName() {
        queryMinecraftPackages(this, this);
        if (!matchingPackages.isEmpty()) {
            queriedPackageName = matchingPackages.get(0);
            if (matchingPackages.size() > 1) {
                onMessage("minecraft_multiple_found");
            }
        }
        if (queriedPackageName != null) {
            getSharedPreferences(QUERY_PACKAGE_PREFS, MODE_PRIVATE).edit().putString(QUERY_PACKAGE_NAME_KEY, queriedPackageName).apply();
        }
    }

    /**
     * Always sets the content layout first. Only when MINECRAFTPE_PACKAGE is installed at 1.19.50
     * or later is the no-worlds image swapped; an unreadable version name is reported with
     * onStatus and onError, and a missing package is only logged.
     */
    protected void showMinecraftVersionImage() {
        setContentView(R.layout.content);
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(MINECRAFTPE_PACKAGE, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                try {
                    if (isAtLeast1_19_50(pi.versionName)) {
                        ImageView noWorldsOrBadGame = findViewById(R.id.noWorldsOrBadGame);
                        if (noWorldsOrBadGame != null) {
                            noWorldsOrBadGame.setImageResource(R.drawable.no_worlds_or_wrong_game_195);
                        }
                    }
                }catch (RuntimeException e) {
                    onStatus("minecraftVer", pi.versionName);
                    onError(e);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tester", "no " + e.getMessage() + " found");
        }
    }

    /**
     * Reuses the fragment tagged "HelpAccessDialog" if one exists and adds it only when it is not
     * yet added and the activity is resumed, since fragment commits after the state is saved are
     * not allowed.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    protected void showHelpAccessDialog() {
        HelpAccessDialog helpDialog = (HelpAccessDialog) getSupportFragmentManager().findFragmentByTag("HelpAccessDialog");
        if (helpDialog == null) {
            helpDialog = new HelpAccessDialog();
        }
        if (!helpDialog.isAdded()) {
            if (!paused) {
                getSupportFragmentManager().beginTransaction()
                        .add(helpDialog, "HelpAccessDialog")
                        .commit();
            }
        }
    }

    /**
     * Guards checkStoragePermissionAndLoad; this class never sets it, so it runs on every resume
     * unless a subclass sets the flag.
     */
    protected boolean storageChecked = false;

    /**
     * Document id such as "primary:Android/data/<pkg>/files", used as the picker's starting folder
     * and to match persisted grants; null until detection or a folder scan sets it.
     */
    protected String worldsPath;

    /**
     * Replaced on each load; built from a file path in loadWorldsFromPath or from a tree URI in
     * loadWorldsFromUri.
     */
    protected WorldsManager worldsLoader;

    /**
     * Document id of the worlds folder inside the granted tree, derived by getWorldsFolderPath and
     * used to build the child-documents URI.
     */
    protected String documentTreeId;
    /**
     * Plain file path, set by findWorldsFolder or the queried-package branch and read only by
     * loadWorldsFromPath.
     */
    protected String worldsFolder;
    protected String edition = "Minecraft";
    /**
     * Starts true and is false only between onResume and onPause; dialog transactions are skipped
     * while it is true.
     */
    protected boolean paused = true;
    /**
     * Set while an asynchronous URI load runs; both finish handlers clear it, and
     * loadWorldsFromUri ignores calls while it is set.
     */
    private boolean loadingWorlds = false;

    /**
     * When non-null, getWorldsFolderPath uses the layout for this package instead of checking
     * installed packages.
     */
    private String queriedPackageName = null;
    /** Set while findWorldsFolder runs for a game whose version name can't be read. */
    private boolean versionUnreadable = false;
    /**
     * Filled by queryMinecraftPackages; queryAndStorePackageName takes its first entry.
     */
    private ArrayList<String> matchingPackages = new ArrayList<>();

    /**
     * Called from the loader's start callback, before the loading dialog is shown.
     */
    protected abstract void onWorldsLoadingStarted();
    /**
     * Called after a successful load, both by the file-path load and by the URI load.
     */
    protected abstract void onWorldsLoaded();
    /**
     * Called on the UI thread when a URI load ends, whether it found worlds or failed.
     */
    protected abstract void onWorldsLoadingFinished();
    protected abstract void onNoWorldsFound();
    protected abstract void onWorldsFound();

    /**
     * Fragment activities call this after onResume, so paused is already false when loading starts
     * here.
     */
    protected void onResumeFragments() {
        super.onResumeFragments();
        checkStoragePermissionAndLoad();
    }

    /**
     * HelpListener callback: reports the denial message and closes the activity.
     */
    @Override
    public void exit() {
        onMessage("permission_first_level_deny");
        finish();
    }

    /**
     * Set in onCreate when the activity is recreated from saved state; used to skip messages the
     * user has already seen.
     */
    protected boolean restoredState = false;

    /**
     * Used below API 30: scans for a folder and, if one is found, builds the loader from the plain
     * path and calls onWorldsLoaded right away.
     */
    private void loadWorldsFromPath() {
        findWorldsFolder();
        // Null when no folder exists on disk and the fallback found nothing either.
        if (worldsFolder != null) {
            worldsLoader = new WorldsManager(worldsFolder);
            onWorldsLoaded();
        } else {
            if (!restoredState) {
                onMessage("legacy_no_worlds_on_device");
            }
        }
    }

    /**
     * Dismisses the help dialog only while resumed, then opens the system folder picker at the
     * worldsPath document on the external storage provider. The chosen tree returns to
     * onActivityResult with request code 66; a missing picker activity is reported through
     * onError.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    @Override
    public void grantAccess() {
        onMessage("permission_will_be_granted");
        try {
            HelpAccessDialog helpDialog = (HelpAccessDialog) getSupportFragmentManager().findFragmentByTag("HelpAccessDialog");
            if (helpDialog != null) {
                if (!paused)
                    helpDialog.dismiss();
            }
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", worldsPath));
            startActivityForResult(intent, PERMISSION_REQUEST_TREE);
        }catch (ActivityNotFoundException e){
            onError(e);
        }
    }

    /**
     * Handles only the picker result, and only on API 30 and up. A picked tree that maps to a
     * worlds folder has its read and write grant persisted and its children loaded. A tree that
     * maps to nothing gets the wrong-folder message and its path as status; a cancelled or empty
     * result asks the user to try again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == PERMISSION_REQUEST_TREE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (resultCode == RESULT_OK && resultData != null) {
                    Uri currentRoot;
                    if ((currentRoot = resultData.getData()) != null) {
                        if ((documentTreeId = getWorldsFolderPath(currentRoot)) != null) {
                            onMessage("permission_scoped_granted");
                            // Persisting the grant lets findPersistedUri find this tree on later
                            // launches, so the picker is not shown again.
                            getContentResolver().takePersistableUriPermission(currentRoot, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            loadWorldsFromUri(DocumentsContract.buildChildDocumentsUriUsingTree(currentRoot, documentTreeId));
                        } else {
                            onMessage("permission_wrong_folder");
                            onStatus("scoped_folder", currentRoot.getPath());
                            onError(new Exception("permission_wrong_folder"));
                        }
                    } else {
                        onError(new Exception("requested uri is null"));
                    }

                } else {
                    onError(new Exception("permission_try_again"));
                    onMessage("permission_try_again_result_not_ok");
                }
            }
        }
    }

    /**
     * Starts an asynchronous load of the worlds under fileUri. The listener's finish and onError
     * are posted to the UI thread, and both paths clear loadingWorlds and dismiss the loading
     * dialog. Only success also calls onWorldsLoaded.
     */
    private void loadWorldsFromUri(Uri fileUri) {
        if (!loadingWorlds) {
            loadingWorlds = true;
            worldsLoader = new WorldsManager(fileUri, this, new WorldsManager.WorldFinderListener() {

                @Override
                public void onError(Exception e) {
                    WorldsManagerActivity.this.onError(e);
                    // The error path reports first, then ends loading without calling
                    // onWorldsLoaded.
                    runOnUiThread(this::onFinishedWithoutWorlds);
                }

                @Override
                public void finish() {
                    runOnUiThread(this::onFinishedWithWorlds);
                }

                @Override
                public void start() {
                    // The subclass hook runs before the dialog is shown; an existing dialog with
                    // the same tag is reused, and none is added while paused.
                    WorldsManagerActivity.this.onWorldsLoadingStarted();
                    LoadingDialog loadingDialog = (LoadingDialog) getSupportFragmentManager().findFragmentByTag("loadingDialog");
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog();
                    }
                    if (!loadingDialog.isAdded()) {
                        if (!paused) {
                            getSupportFragmentManager().beginTransaction()
                                    .add(loadingDialog, "loadingDialog")
                                    .commit();
                        }
                    }
                }

                // Clears the flag before the hooks so a hook can start another load;
                // onWorldsLoadingFinished runs before onWorldsLoaded.
                private void onFinishedWithWorlds() {
                    loadingWorlds = false;
                    WorldsManagerActivity.this.onWorldsLoadingFinished();
                    WorldsManagerActivity.this.onWorldsLoaded();

                    LoadingDialog loadingDialog = (LoadingDialog) getSupportFragmentManager().findFragmentByTag("loadingDialog");
                    if (loadingDialog != null) {
                        if (loadingDialog.isAdded()) {
                            if (!paused) {
                                // The dismissal is skipped while paused, so the dialog can stay
                                // open after a load that ends in the background.
                                loadingDialog.dismiss();
                            }
                        }
                    }

                }

                // Same cleanup as success, without onWorldsLoaded.
                private void onFinishedWithoutWorlds() {
                    loadingWorlds = false;
                    WorldsManagerActivity.this.onWorldsLoadingFinished();

                    LoadingDialog loadingDialog = (LoadingDialog) getSupportFragmentManager().findFragmentByTag("loadingDialog");
                    if (loadingDialog != null) {
                        if (loadingDialog.isAdded()) {
                            if (!paused) {
                                loadingDialog.dismiss();
                            }
                        }
                    }

                }


            });
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means recreation, e.g. after a rotation.
        if (savedInstanceState != null) {
            restoredState = true;
        }
    }

    @Override
    protected void onPause() {
        // Set before super.onPause so the flag is already true once pausing begins.
        paused = true;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which matches READ_EXTERNAL_STORAGE, the first entry
        // in the request; on denial nothing is loaded.
        if (requestCode == PERMISSION_REQUEST_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadWorldsFromPath();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set after super.onResume, so the flag turns false only once resuming is done, before
        // onResumeFragments starts loading.
        paused = false;
    }

    /**
     * When some activity handles VIEW intents: a detected game leads to showMinecraftVersionImage;
     * otherwise showInstalls false shows the install buttons and true runs the folder scan, which
     * can show them too. When none does, the error is reported and the scan runs anyway.
     */
    public void detectMinecraftAndLoad(boolean showInstalls) {
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        boolean loadWorlds = false;
        if (intent.resolveActivity(pm) != null) {
            if (detectMinecraftInstall(pm)) {
                showMinecraftVersionImage();
            } else {
                if (!showInstalls) {
                    showInstallButtons();
                } else {
                    loadWorlds = true;
                }
            }
        } else { // no mananger available
            loadWorlds = true;
            onError(new Exception("no package manager available"));
        }

        if (loadWorlds)
            findWorldsFolder();
    }

    /**
     * Picks a loading route by API level, and any exception from these steps goes to onError.
     */
    protected void checkStoragePermissionAndLoad() {
        if (!storageChecked) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Detection sets worldsPath; on this route the folder scan it may fall back to
                    // matters only for the path it sets.
                    detectMinecraftAndLoad(true);
                    if (worldsPath != null) {
                        // The shared games folder id is pursued only when that folder exists on
                        // disk; data-folder ids are pursued without a file check.
                        if (!worldsPath.equals(PRIMARY_MINECRAFT_WORLDS) || new File(EXTERNAL_MINECRAFT_WORLDS).exists()) {
                            // Without a matching persisted grant the help dialog is shown, which
                            // leads to the picker through grantAccess.
                            Uri currentPrimaryUri = findPersistedUri(worldsPath);
                            if (currentPrimaryUri != null) {
                                if ((documentTreeId = getWorldsFolderPath(currentPrimaryUri)) != null) {
                                    loadWorldsFromUri(DocumentsContract.buildChildDocumentsUriUsingTree(currentPrimaryUri, documentTreeId));
                                } else {
                                    onError(new Exception("currentWorldsPrimary is null"));
                                }
                            } else {
                                showHelpAccessDialog();
                            }
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If either permission is missing, both are requested and the answer arrives
                    // in onRequestPermissionsResult with code 0.
                    if ((checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                            (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
                    } else {/// no need to request permission
                        loadWorldsFromPath();
                    }
                } else {
                    // Below API 23, permissions are granted at install time, so loading starts at
                    // once.
                    loadWorldsFromPath();
                }
            } catch (Exception e) {
                onError(e);
            }
        }
    }

    /**
     * Returns the first persisted grant whose path, after "/tree/" is removed, contains
     * selectedFolderName or is contained in it. Example: a grant "/tree/primary:Android/data"
     * becomes "primary:Android/data", which is contained in "primary:Android/data/<pkg>/files", so
     * it matches. A null name or an empty list gives null.
     */
    protected Uri findPersistedUri(String selectedFolderName) {
        if (selectedFolderName == null) return null;
        List<UriPermission> uris = getContentResolver().getPersistedUriPermissions();
        if (uris.size() > 0) {
            for (UriPermission uri: uris) {
                String uriPath = uri.getUri().getPath();
                if (uriPath != null) {
                    if (uriPath.startsWith("/tree/")) {
                        uriPath = uriPath.replaceFirst("/tree/", ""); // get rid of Technical data
                    }
                    if (uriPath.contains(selectedFolderName) || selectedFolderName.contains(uriPath)) {
                        return uri.getUri();
                    }
                }
            }
        }
        return null;
    }

    // maps the last folder of a granted tree to the document id of the worlds folder
    protected String getWorldsFolderPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String type1 = uri.getPath();
        if (type1 != null) {
            if (type1.startsWith("/tree/")) {
                type1 = type1.replaceFirst("/tree/", ""); // get rid of Technical data
            }
            // Document ids separate folders with "/" after the volume prefix, so a top-level
            // folder such as "primary:games" has no slash; lastIndexOf then returns -1 and
            // lastFolder is the whole id, which is why "primary:games" is a case. Example:
            // "primary:Android/data" gives "data" and maps to
            // "primary:Android/data/<pkg>/files/games/com.mojang/minecraftWorlds".
            String lastFolder = type1.substring(type1.lastIndexOf("/") +1);
            // pirate minecraft
            if (queriedPackageName != null) {
                // Layout for the queried package. The default case treats any other folder as the
                // package folder and appends "/files/" plus the worlds path, so this branch never
                // returns null.
                switch (lastFolder) {
                    case "data": {
                        return type1 + "/" + queriedPackageName + "/files/" + RELATIVE_MINECRAFT_WORLDS;
                    }
                    case "files": {
                        return type1 + "/" + RELATIVE_MINECRAFT_WORLDS;
                    }
                    case "com.mojang": {
                        return type1 + "/minecraftWorlds";
                    }
                    case "minecraftWorlds": {
                        return type1;
                    }
                    case "primary:games": // current folder is games
                    case "games": {
                        return type1 + "/com.mojang/minecraftWorlds";
                    }
                    default: // not worlds folder
                        return type1 + "/files/" + RELATIVE_MINECRAFT_WORLDS;
                }
            } else {
                // Without a queried package, each installed package is tried in order:
                // MINECRAFTPE, CRAFT_WORLD, CRAFTING_AND_BUILDING, KING_CRAFT. A package that is
                // installed but has no case for lastFolder falls through to the next, and the
                // generic shared-folder cases come last.
                PackageManager pm = null;
                try {
                    pm = getPackageManager();
                    PackageInfo minecraftPE = pm.getPackageInfo(MINECRAFTPE_PACKAGE, PackageManager.GET_ACTIVITIES);
                    if (minecraftPE != null) {
                        switch (lastFolder) {
                            case "data": {
                                return type1 + "/" + MINECRAFTPE_PACKAGE + "/files/" + RELATIVE_MINECRAFT_WORLDS;
                            }
                            case MINECRAFTPE_PACKAGE: {
                                return type1 + "/files/" + RELATIVE_MINECRAFT_WORLDS;
                            }
                            case "files": {
                                return type1 + "/" + RELATIVE_MINECRAFT_WORLDS;
                            }
                            case "primary:games": // current folder is games
                            case "games": {
                                return type1 + "/com.mojang/minecraftWorlds";
                            }
                            case "com.mojang": {
                                return type1 + "/minecraftWorlds";
                            }
                            case "minecraftWorlds": {
                                return type1;
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // not installed
                }
                /// check craft world
                try {
                    PackageInfo craftWorld = pm.getPackageInfo(CRAFT_WORLD_PACKAGE, PackageManager.GET_ACTIVITIES);
                    if (craftWorld != null) {
                        // Each case appends the rest of this package's worlds path below the
                        // picked folder, e.g. "IbWvCRPnVK" gets "/VIhtYcrntbfHWOT".
                        switch (lastFolder) {
                            case "data": {
                                return type1 + "/" + CRAFT_WORLD_PACKAGE + "/files/" + RELATIVE_CRAFT_WORLD_WORLDS;
                            }
                            case CRAFT_WORLD_PACKAGE: {
                                return type1 + "/files/" + RELATIVE_CRAFT_WORLD_WORLDS;
                            }
                            case "files": {
                                return type1 + "/" + RELATIVE_CRAFT_WORLD_WORLDS;
                            }
                            case "games": {
                                return type1 + "/IbWvCRPnVK/VIhtYcrntbfHWOT";
                            }
                            case "IbWvCRPnVK": {
                                return type1 + "/VIhtYcrntbfHWOT";
                            }
                            case "com.mojang": {
                                return type1 + "/minecraftWorlds";
                            }
                            case "VIhtYcrntbfHWOT":
                            case "minecraftWorlds": {
                                return type1;
                            }
                        }
                    }


                } catch(PackageManager.NameNotFoundException e){
                    // not installed
                }
                //// check crafting and building
                try {
                    PackageInfo crafting_and_building = pm.getPackageInfo(CRAFTING_AND_BUILDING_PACKAGE, PackageManager.GET_ACTIVITIES);
                    if (crafting_and_building != null) {
                        // Cases "c", "a" and "t" each append the remaining segments of
                        // RELATIVE_V1LEVELING_WORLDS, so a folder picked at any depth of that path
                        // maps to the same worlds folder.
                        switch (lastFolder) {
                            case "data": {
                                return type1 + "/" + CRAFTING_AND_BUILDING_PACKAGE + "/files/" + RELATIVE_V1LEVELING_WORLDS;
                            }
                            case CRAFTING_AND_BUILDING_PACKAGE: {
                                return type1 + "/files/" + RELATIVE_V1LEVELING_WORLDS;
                            }
                            case "files": {
                                return type1 + "/" + RELATIVE_V1LEVELING_WORLDS;
                            }
                            case "c": {
                                return type1 + "/a/t/v1leveling/minecraftWorlds";
                            }
                            case "a": {
                                return type1 + "/t/v1leveling/minecraftWorlds";
                            }
                            case "t": {
                                return type1 + "/v1leveling/minecraftWorlds";
                            }
                            case "com.mojang":
                            case "v1leveling": {
                                return type1 + "/minecraftWorlds";
                            }
                            case "minecraftWorlds": {
                                return type1;
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e){
                    // not installed
                }
                //////////////
                try {
                    PackageInfo kingCraft = pm.getPackageInfo(KING_CRAFT_PACKAGE, PackageManager.GET_ACTIVITIES);
                    if (kingCraft != null) {
                        // Same step-by-step mapping for the KING_CRAFT layout.
                        switch (lastFolder) {
                            case "data": {
                                return type1 + "/" + KING_CRAFT_PACKAGE + "/files/" + RELATIVE_KING_CRAFT_WORLDS;
                            }
                            case KING_CRAFT_PACKAGE: {
                                return type1 + "/files/" + RELATIVE_KING_CRAFT_WORLDS;
                            }
                            case "files": {
                                return type1 + "/" + RELATIVE_KING_CRAFT_WORLDS;
                            }
                            case "games": {
                                return type1 + "/KzsPXAXeqo/OVmPGNXdjxiNJHg";
                            }
                            case "KzsPXAXeqo": {
                                return type1 + "/OVmPGNXdjxiNJHg";
                            }
                            case "OVmPGNXdjxiNJHg":
                            case "minecraftWorlds": {
                                return type1;
                            }
                            case "com.mojang": {
                                return type1 + "/minecraftWorlds";
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e){
                    // not installed
                }
                // Fallback for the shared games layout, used whatever is installed, including when
                // nothing is.
                switch (lastFolder) {
                    case "primary:games": // current folder is games
                    case "games": {
                        return type1 + "/com.mojang/minecraftWorlds";
                    }
                    case "com.mojang": {
                        return type1 + "/minecraftWorlds";
                    }
                    case "minecraftWorlds": {
                        return type1;
                    }
                }
            }
        }
        // Null when the URI or its path is null or no case matched; callers treat null as a wrong
        // folder.
        return null;
    }

}
