/*
 * Lists the worlds the parent activity found and, when one is tapped, prepares it and starts the
 * game activity that a subclass names, in placing or selecting mode. On Android 11 and newer,
 * copyWorldToTemp runs on a background executor. It first tests whether the world's document tree
 * can be written in place; if not, it copies the world into a temp folder in the app's external
 * files directory, and the outcome comes back through a callback that posts to the UI thread.
 * startGameActivity reads level.dat, either through a document URI or from a file path, and passes
 * a block limit, a world top and a flat-world flag derived from it as intent extras. The game
 * activity's result then either finishes this screen with a result for its caller or lets the list
 * take taps again; clickEnabled, worldFolderName, accessScopedStorage and tempWorldsFolder carry
 * state across these steps, and most of it survives recreation through the saved instance state.
 */
package com.talderex.isometricviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import br.com.gamemods.nbtmanipulator.NbtCompound;
import br.com.gamemods.nbtmanipulator.NbtFile;
import br.com.gamemods.nbtmanipulator.NbtIO;
import br.com.gamemods.nbtmanipulator.NbtInt;
import br.com.gamemods.nbtmanipulator.NbtList;
import br.com.gamemods.nbtmanipulator.NbtTag;

import com.talderex.isometricviewer.Utils.BackgroundExecutor;
import com.talderex.isometricviewer.Utils.LevelDB.DatabaseHolder;
import com.google.android.material.snackbar.Snackbar;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.FutureTask;

public abstract class WorldsListActivity extends WorldsManagerActivity implements SelectingModeDialogFragment.ModeSelectionListener {

    /**
     * Folder in the app's external files directory that receives world copies when in-place write
     * access fails.
     */
    public static final String TEMP_WORLDS_FOLDER_NAME = "tempWorlds";
    /**
     * Throwaway folder created inside a world's db folder to test whether it can be written.
     */
    public static final String TEST_SCOPED_FOLDER_NAME = "TestScopedFolder";
    /**
     * Result extra key under which the tapped world's folder name goes back to the caller.
     */
    public static final String CLICKED_WORLD_FOLDER_NAME = "clickedWorldFolderName";
    public static final String SHOW_CLOSE_THE_WORLD_DIALOG = "showCloseTheWorldDialog";
    /**
     * Block limit used when the version is null, at or above 1.20.10, or a comparison throws,
     * since getMaxSupportedBlock then assigns no threshold.
     */
    public static final int NO_BLOCK_LIMIT = 99999999;

    /**
     * Blocks repeated taps: cleared when a tap is accepted and set again on each path that returns
     * the user to the list, such as a dismissed dialog, a failed copy, an open database, or a
     * cancelled or failed game activity.
     */
    protected boolean clickEnabled = true;
    private ItemListAdapter worldsAdapter;
    /**
     * Null until a copy to temp storage is made; once set, startGameActivity builds the world path
     * inside this folder instead of passing the bare folder name.
     */
    private File tempWorldsFolder;
    /**
     * Folder name of the world last tapped; it is the launch target and is returned in the result
     * extras.
     */
    private String worldFolderName;
    /**
     * True when the write test on the world's document tree passed, so no temp copy is made; it is
     * written on the copy thread and read later on the UI thread.
     */
    private boolean accessScopedStorage = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; the null check covers an activity that has no support action
        // bar.
        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        showMinecraftVersionImage();
        super.onCreate(savedInstanceState);

        // The installed-game check runs only on first creation, so recreation does not report the
        // status again. Each package is tried in turn, and a missing one throws
        // NameNotFoundException, which moves on to the next nested check; when none is installed
        // the status is notFound.
        if(savedInstanceState == null) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo("com.mojang.minecraftpe", PackageManager.GET_ACTIVITIES);
                if(packageInfo != null) onStatus("minecraft", packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                try {
                    if(getPackageManager().getPackageInfo("com.build.vip.realm.city", PackageManager.GET_ACTIVITIES) != null)
                        onStatus("minecraft", "craftWorld");
                } catch (PackageManager.NameNotFoundException f) {
                    try {
                        if(getPackageManager().getPackageInfo("com.mmircil.cnb2", PackageManager.GET_ACTIVITIES) != null)
                            onStatus("minecraft", "craftingAndBuilding");
                    } catch (PackageManager.NameNotFoundException g) {
                        try {
                            if(getPackageManager().getPackageInfo("com.craft.earth.loki.master", PackageManager.GET_ACTIVITIES) != null)
                                onStatus("minecraft", "kingCraft");
                        } catch (PackageManager.NameNotFoundException h) {
                            onStatus("minecraft", "notFound");
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys must match those written in onSaveInstanceState; some differ from the field names,
        // for example storageChecked is stored as placingDone.
        worldFolderName = savedInstanceState.getString("worldFolderName");
        storageChecked = savedInstanceState.getBoolean("placingDone");
        documentTreeId = savedInstanceState.getString("currentMinecraftPrimary");
        worldsFolder = savedInstanceState.getString("currentWorldsFolder");
        accessScopedStorage = savedInstanceState.getBoolean("canAccessScopedStorage");
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("worldFolderName", worldFolderName);
        outState.putBoolean("placingDone", storageChecked);
        outState.putString("currentMinecraftPrimary", documentTreeId);
        outState.putString("currentWorldsFolder", worldsFolder);
        outState.putBoolean("canAccessScopedStorage", accessScopedStorage);
    }


    protected void startPlacing() {
        startPlacingWorld(worldFolderName, AndroidLauncher.REQUEST_CODE_PLACING);
    }


    /**
     * Placing launches pass selecting mode 0, so the game activity receives selectingMode 0 for
     * them.
     */
    protected void startPlacingWorld(String worldFolderName, int requestCode) {
        startGameActivity(worldFolderName, requestCode, 0);
    }


    /**
     * On Android 11 and newer the world is looked up by name and its document URI, the persisted
     * tree URI and the scoped-access flag are added; if the world or its URI is missing, the error
     * is reported and nothing is launched. On older versions the path is the worlds folder plus
     * the folder name. The activity starts only when a path was formed, so a null worldsFolder on
     * an older version starts nothing.
     */
    protected void startGameActivity(String worldFolderName, int requestCode, int selectingMode) {

        Intent viewerIntent = new Intent(this, getGameActivityClass());
        viewerIntent.putExtra("selectingMode", selectingMode);

        String pathToMinecraftWorld;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            WorldInfo worldInfo = worldsLoader.findWorldByName(worldFolderName);

            if(worldInfo == null) {
                Exception ex = new Exception("can't run libgdx, world is null");
                onError(ex);
                AndroidLauncher.showErrorToast(getString(R.string.cant_open_world), this);
                return;
            }

            Uri worldUri = worldInfo.getWorldUri();

            if(worldUri == null) {
                Exception ex = new Exception("can't run libgdx, worldUri is null");
                onError(ex);
                AndroidLauncher.showErrorToast(getString(R.string.cant_open_world), this);
                return;
            }

            viewerIntent.putExtra("minecraftWorldFolder", worldUri.toString());

            // The tree URI extra is added only when a persisted permission matching the current
            // tree id is found, while the tree id itself is always sent.
            Uri worldsFolderUri = findPersistedUri(documentTreeId);
            if(worldsFolderUri != null)
                viewerIntent.putExtra("worldsFolder", worldsFolderUri.toString());
            viewerIntent.putExtra("currentPrimary", documentTreeId);

            viewerIntent.putExtra("canAccessScopedStorage", accessScopedStorage);

            // For example, a temp folder at /x/tempWorlds and world folder abc give
            // /x/tempWorlds/abc; without a temp folder only the folder name is passed.
            if (tempWorldsFolder != null)
                pathToMinecraftWorld = tempWorldsFolder.getAbsolutePath() + "/" + worldFolderName;
            else
                pathToMinecraftWorld = worldFolderName;

            // With in-place access, level.dat is addressed as a child of the world's document
            // under the tree id. A malformed URI throws IllegalArgumentException, which sets only
            // isWorldFlat to false and leaves the block limit and world top extras unset.
            if(accessScopedStorage) {
                String worldDocumentId = documentTreeId + "/" + worldInfo.getName();
                try {
                    Uri uri = DocumentsContract.buildChildDocumentsUriUsingTree(
                            worldUri, worldDocumentId + "/level.dat");
                    putWorldInfoFromUri(viewerIntent, uri);
                } catch (IllegalArgumentException e) {
                    viewerIntent.putExtra("isWorldFlat", false);
                }
            } else {
                putWorldInfoFromPath(viewerIntent, pathToMinecraftWorld);
            }
        }
        else {

            if (worldsFolder == null)
                pathToMinecraftWorld = null;
            else
                pathToMinecraftWorld = worldsFolder + "/" + worldFolderName;

            viewerIntent.putExtra("worldsFolder", worldsFolder);

            if (pathToMinecraftWorld != null)
                putWorldInfoFromPath(viewerIntent, pathToMinecraftWorld);
        }

        if (pathToMinecraftWorld != null) {
            viewerIntent.putExtra("worldFolderName", worldFolderName);
            viewerIntent.putExtra("pathToMinecraftWorld", pathToMinecraftWorld);
            // The caller's extras are copied in last, so any key they share with the extras set
            // above takes the caller's value.
            viewerIntent.putExtras(getIntent());
            startActivityForResult(viewerIntent, requestCode);
        }
    }


    private int getWorldTop(Version gameVersion, boolean isOldWorld) throws ClassCastException {

        int worldTop = 0;

        if (gameVersion != null) {
            if (gameVersion.compareTo(VERSION_0_17_0_1) < 0) worldTop = 128;
            else if (gameVersion.compareTo(VERSION_1_16_220_52) < 0) worldTop = 256;
            else if (gameVersion.compareTo(VERSION_1_18_0) < 0) worldTop = isOldWorld ? 320 : 256;
            else worldTop = 320;
        }

        return worldTop;
    }


    // Checks write access to the world folder by creating, renaming and deleting test documents
    private boolean testScopedFolderAccess(WorldInfo worldInfo) {
        // Each step runs only if the previous one succeeded, meaning a descriptor >= 0 or a return
        // code of 0. The test file's descriptor is closed before the file is deleted, and the
        // folder's descriptor before the folder. Any failed step logs and returns false; any
        // exception is reported and also gives false. Descriptors a failed step leaves open are
        // closed at the end.
        HashMap<Integer, ParcelFileDescriptor> openedFiles = new HashMap<>();
        try {
            Uri uri = worldInfo.getWorldUri();
            // Document id of the world's db folder inside the tree; the ids of the test folder and
            // the test file are built on top of it.
            String levelPath = documentTreeId + "/" + worldInfo.getName() + "/db/";
            int fd = AndroidLauncher.openDocumentDescriptor(TEST_SCOPED_FOLDER_NAME, "r", true, uri, levelPath, getContentResolver(), openedFiles, this);
            if(fd >= 0) {
                String testFolderPath = levelPath + TEST_SCOPED_FOLDER_NAME + "/";
                String fileName = "test.logg";
                int testFd = AndroidLauncher.openDocumentDescriptor(fileName, "w", false, uri, testFolderPath, getContentResolver(), openedFiles, this);
                if(testFd >= 0) {
                    String newFileName = "renamed.logg";
                    // The file is renamed while its descriptor is still open, and only afterwards
                    // closed and deleted under its new name.
                    int renameCode = AndroidLauncher.renameScopedDocument(fileName, newFileName, uri, testFolderPath, getContentResolver(), this);
                    if(renameCode == 0) {
                        int closeFileCode = AndroidLauncher.closeDescriptor(testFd, openedFiles, this);
                        int deleteFileCode = AndroidLauncher.deleteScopedDocument(newFileName, uri, testFolderPath, getContentResolver(), this);
                        if(closeFileCode == 0 && deleteFileCode == 0) {
                            int closeFolderCode = AndroidLauncher.closeDescriptor(fd, openedFiles, this);
                            int deleteFolderCode = AndroidLauncher.deleteScopedDocument(TEST_SCOPED_FOLDER_NAME, uri, levelPath, getContentResolver(), this);
                            if(closeFolderCode == 0 && deleteFolderCode == 0) return true;
                            Log.e("tester", "can't close and delete test folder");
                        } else {
                            Log.e("tester", "can't close and delete test file");
                        }
                    } else {
                        Log.e("tester", "can't rename test file");
                    }
                } else {
                    Log.e("tester", "can't create test file");
                }
            } else {
                Log.e("tester", "can't create test folder");
            }
        } catch (Exception e) {
            onError(e);
        } finally {
            for (ParcelFileDescriptor parcel : openedFiles.values()) {
                try {
                    parcel.close();
                } catch (IOException ignored) {
                }
            }
        }

        return false;
    }


    /**
     * Reads level.dat through the content resolver, derives the version, block limit, world top
     * and flat flag from it, and adds them as extras; try-with-resources closes the stream on
     * every path. A read or permission error, or a tag of an unexpected type, writes only
     * isWorldFlat as false, so the receiver gets no limit or height extras.
     */
    private void putWorldInfoFromUri(Intent viewerIntent, Uri uri) {
        try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
            NbtFile root = NbtIO.readNbtFile(inputStream, false, true, true);
            Version gameVersion = getWorldMinecraftVersion(root);
            int maxBlock = getMaxSupportedBlock(gameVersion);
            boolean isOldWorld = hasToggledExperiments(root);
            int worldTop = getWorldTop(gameVersion, isOldWorld);
            viewerIntent.putExtra("maxSupportedBlock", maxBlock);
            viewerIntent.putExtra("worldTop", worldTop);
            boolean isFlat = isFlatGenerator(root);
            viewerIntent.putExtra("isWorldFlat", isFlat);
        } catch (IOException | SecurityException e) {
            Log.e("tester", "can't check if world is flat " + e.getMessage());
            viewerIntent.putExtra("isWorldFlat", false);
        } catch (ClassCastException e) {
            Log.e("tester", "can't check if world is flat " + e.getMessage());
            viewerIntent.putExtra("isWorldFlat", false);
        }
    }


    /**
     * Works like putWorldInfoFromUri but reads level.dat as a file inside the given world folder,
     * with the same fallback of isWorldFlat false when an IOException or ClassCastException
     * occurs.
     */
    private void putWorldInfoFromPath(Intent viewerIntent, String pathToMinecraftWorld) {
        try {
            File levelFile = new File(pathToMinecraftWorld, "level.dat");
            NbtFile root = NbtIO.readNbtFile(levelFile, false, true, true);
            Version gameVersion = getWorldMinecraftVersion(root);
            int maxBlock = getMaxSupportedBlock(gameVersion);
            boolean isOldWorld = hasToggledExperiments(root);
            int worldTop = getWorldTop(gameVersion, isOldWorld);
            viewerIntent.putExtra("maxSupportedBlock", maxBlock);
            viewerIntent.putExtra("worldTop", worldTop);
            boolean isFlat = isFlatGenerator(root);
            viewerIntent.putExtra("isWorldFlat", isFlat);
        } catch (IOException e) {
            Log.e("tester", "can't check if world is flat " + e.getMessage());
            viewerIntent.putExtra("isWorldFlat", false);
        } catch (ClassCastException e) {
            Log.e("tester", "can't check if world is flat " + e.getMessage());
            viewerIntent.putExtra("isWorldFlat", false);
        }
    }


    /**
     * Reuses a dialog already attached under the tag, so recreation does not add a second one;
     * nothing is added while the activity is paused.
     */
    protected void showSelectingModeDialog() {
        DialogFragment dialog = (SelectingModeDialogFragment) getSupportFragmentManager().findFragmentByTag("SelectingModeDialog");
        if (dialog == null) {
            dialog = new SelectingModeDialogFragment();
        }
        if (!dialog.isAdded() && !paused) {
            getSupportFragmentManager().beginTransaction().add(dialog, "SelectingModeDialog").commit();
        }
    }


    /**
     * Runs once the loader finishes. With no worlds it shows the version image; otherwise it
     * switches to the list layout and fills it. The found or not-found reports are skipped when
     * the state was restored, so recreation does not send them again.
     */
    @Override
    protected void onWorldsLoaded() {
        if (worldsLoader != null) {
            if (!worldsLoader.hasWorlds()) {
                if (!restoredState)
                    onNoWorldsFound();
                showMinecraftVersionImage();
            } else if (worldsLoader.hasWorlds()) {
                if (!restoredState)
                    onWorldsFound();
                setContentView(R.layout.activity_worlds_list);
                setupWorldList();
                // The null check covers a load where setupWorldList found no list view and
                // therefore created no adapter.
                if(worldsAdapter != null) {
                    worldsAdapter.setItems(worldsLoader.getWorlds());
                    worldsAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Sends one message when the screen is left, saying whether worlds were found; a null loader
     * counts as no worlds.
     */
    private void reportWorldsOnExit() {
        if (worldsLoader != null && worldsLoader.hasWorlds()) {
            if (worldsLoader.hasWorlds())
                onMessage("exitFromWorldsListWorldsFound");
        } else {
            onMessage("exitFromWorldsListNoWorlds");
        }
    }


    @Override
    public void onSelectionDismissed() {
        // Closing the mode dialog without a choice lets the list accept taps again.
        clickEnabled = true;
    }


    /**
     * Closes the dialog unless the activity is paused, reports the chosen mode, and starts the
     * game activity with the selecting request code and that mode; clickEnabled stays false until
     * onActivityResult handles the outcome.
     */
    @Override
    public void onModeSelected(int mode) {

        DialogFragment dialog = (SelectingModeDialogFragment) getSupportFragmentManager().findFragmentByTag("SelectingModeDialog");
        if (dialog != null && !paused) {
            dialog.dismiss();
        }

        if (mode == SelectingModeDialogFragment.MODE_CONVEX_HULL) {
            onMessage("selectingModeHull");
        } else if (mode == SelectingModeDialogFragment.MODE_EAR_CLIPPED) {
            onMessage("selectingModeEarClipped");
        }

        startGameActivity(worldFolderName, AndroidLauncher.REQUEST_CODE_SELECTING, mode);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // finish only requests closing, so the exit report that follows still runs.
        finish();
        reportWorldsOnExit();
        return true;
    }


    private int getMaxSupportedBlock(Version gameVersion) {
        int maxSupportedBlock = NO_BLOCK_LIMIT;
        try {
            if (gameVersion != null) {
                if (gameVersion.compareTo(VERSION_1_2_13_8) < 0) {
                    maxSupportedBlock = 257;
                } else if (gameVersion.compareTo(VERSION_1_2_14_2) < 0) {
                    maxSupportedBlock = 395;
                } else if (gameVersion.compareTo(VERSION_1_9_0) < 0) {
                    maxSupportedBlock = 436;
                } else if (gameVersion.compareTo(VERSION_1_16_0) < 0) {
                    maxSupportedBlock = 480;
                } else if (gameVersion.compareTo(VERSION_1_19_0) < 0) {
                    maxSupportedBlock = 709;
                } else if (gameVersion.compareTo(VERSION_1_19_80_20) < 0) {
                    maxSupportedBlock = 749;
                } else if (gameVersion.compareTo(VERSION_1_20_10) < 0) {
                    maxSupportedBlock = 839;
                }
            }
        }
        catch (Exception ex) {
            onError(ex);
            Log.e("tester", "can't get max support block: " + ex.getMessage());
        }

        return maxSupportedBlock;
    }


    /**
     * Joins the integer entries of lastOpenedWithVersion with dots, falling back to
     * MinimumCompatibleClientVersion when the first key is absent. Example: the list 1, 19, 50, 0
     * gives 1.19.50.0. It returns null when neither key exists, or when Version rejects the
     * string, in which case the rejection is reported through onError.
     */
    private Version getWorldMinecraftVersion(NbtFile root) throws ClassCastException {

        StringBuilder versionNumberBuilder = new StringBuilder();
        NbtList<?> nbtList = null;

        if(root.getCompound().containsKey("lastOpenedWithVersion"))
            nbtList = root.getCompound().getList("lastOpenedWithVersion");
        else if(root.getCompound().containsKey("MinimumCompatibleClientVersion"))
            nbtList = root.getCompound().getList("MinimumCompatibleClientVersion");

        if (nbtList != null) {
            int listSize = nbtList.size();

            for (int i = 0; i < listSize; i++) {
                NbtTag tag = nbtList.get(i);
                if (tag instanceof NbtInt) {
                    versionNumberBuilder.append(tag.getStringValue());
                    if (i != listSize - 1) {
                        versionNumberBuilder.append(".");
                    }
                }
            }
            try {
                return new Version(versionNumberBuilder.toString());
            } catch (Exception ex) {
                onError(ex);
                Log.e("tester", "can't get minecraft version: " + ex.getMessage());
            }
        }
        return null;
    }


    private boolean hasToggledExperiments(NbtFile root) throws ClassCastException {
        boolean oldExperiments = false;
        if (root.getCompound().containsKey("experiments")) {
            NbtCompound experiments = root.getCompound().getCompound("experiments");
            if (experiments.containsKey("saved_with_toggled_experiments")) {
                oldExperiments = experiments.getBooleanByte("saved_with_toggled_experiments");
            }
        }
        return oldExperiments;
    }


    /**
     * A missing Generator key counts as generator 1, so only an explicit value of 2 marks the
     * world as flat.
     */
    private boolean isFlatGenerator(NbtFile root) throws ClassCastException{
        boolean isFlat = false;
        int worldGenerator = 1;
        if(root.getCompound().containsKey("Generator"))
            worldGenerator = root.getCompound().getInt("Generator");
        if(worldGenerator == 2)
            isFlat = true;
        return isFlat;
    }


    /**
     * Binds the loader's worlds to the list view, routes taps to onWorldItemClicked, and shows a
     * help action in a snackbar whose duration of 8000 ms replaces LENGTH_LONG. A missing list
     * view is reported and the adapter stays unset.
     */
    private void setupWorldList() {

        ListView worldList = findViewById(R.id.worlds_list);

        if (worldList != null) {

            worldsAdapter = new ItemListAdapter(worldsLoader.getWorlds());
            worldList.setAdapter(worldsAdapter);

            worldList.setOnItemClickListener(this::onWorldItemClicked);

            Snackbar.make(worldList, R.string.dont_see_worlds_message, Snackbar.LENGTH_LONG)
                    .setAction(R.string.dont_see_worlds_action, this::onDontSeeWorldsClicked)
                    .setDuration(8000)
                    .show();
        } else {
            onError(new Exception("worldList view is null"));
        }
    }


    /**
     * clickEnabled is cleared before the hand-off, so taps that arrive while the world is being
     * prepared are ignored. A position past the end of the loader's list is logged.
     */
    private void onWorldItemClicked(AdapterView<?> parent, View view, int position, long id) {
        if (clickEnabled) {
            clickEnabled = false;
            try {
                onWorldClicked(worldsLoader.getWorlds().get(position));
            } catch (IndexOutOfBoundsException e) {
                Log.e("tester", "can't click on world: " + e.getMessage());
            }
        }
    }

    /**
     * Clears the saved package-query preferences so detection starts fresh, then reloads the
     * worlds.
     */
    private void onDontSeeWorldsClicked(View view) {
        SharedPreferences queryPackagePrefs = getSharedPreferences("queryPackagePrefs", Context.MODE_PRIVATE);
        queryPackagePrefs.edit().clear().apply();
        detectMinecraftAndLoad(false);
        onMessage("DontSeeMyWorlds");
    }

    /**
     * Subclass hook run on placing results OK and needs-import before the finish is posted; each
     * task passed here is a method that does nothing.
     */
    protected abstract void runPendingAction(Task task);


    /**
     * Reads the edit mode from the launching intent and reports the tap. If the shared database
     * holder still has a world open, it shows an error and lets the list take taps again.
     * Otherwise it records the folder name; on Android 11 and newer it probes or copies the world
     * off the UI thread before starting the mode, and older versions start the mode directly.
     */
    protected void onWorldClicked(WorldInfo worldInfo) {

        ViewerConstants.EditMode selectedMode = (ViewerConstants.EditMode) getIntent().getSerializableExtra("mode");

        if (selectedMode == ViewerConstants.EditMode.PLACING) onMessage("clickOnWorldPlace");
        else if (selectedMode == ViewerConstants.EditMode.SELECTING
                || selectedMode == ViewerConstants.EditMode.SELECTING_3D)
            onMessage("clickOnWorldSelect");

        DatabaseHolder dbHolder = DatabaseHolder.getInstance();

        if (dbHolder.isOpen()) {
            AndroidLauncher.showErrorToast(getString(R.string.previous_world_still_open), this);
            onError(new Exception("prev_db_is_opened"));
            clickEnabled = true;
        } else {

            // Set before the background work starts, because startForMode and startGameActivity
            // read this field rather than take the name as an argument.
            worldFolderName = worldInfo.getName();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                copyWorldInBackground(worldInfo, copyResult -> onCopyFinished(selectedMode, copyResult));
            } else {
                onMessage("legacyStorageWorld");
                startForMode(selectedMode);
            }
        }
    }

    /**
     * Shows the loading dialog, reusing one already attached under its tag and skipping it while
     * paused, then submits the copy to the background executor wrapped in a FutureTask; the
     * callback runs on that executor thread.
     */
    private void copyWorldInBackground(WorldInfo worldInfo, CopyCallback callback) {

        LoadingDialog loadingDialog = (LoadingDialog)
                getSupportFragmentManager().findFragmentByTag("loadingDialog");

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }

        if (!loadingDialog.isAdded() && !paused) {
            getSupportFragmentManager().beginTransaction()
                    .add(loadingDialog, "loadingDialog")
                    .commit();
        }

        BackgroundExecutor.submit(new FutureTask<>(() -> copyWorldToTemp(worldInfo, callback)));
    }


    private void onCopyFinished(ViewerConstants.EditMode selectedMode, boolean copyResult) {

        // Dialog, toast and the next screen are posted to the UI thread because this runs on the
        // executor thread.
        runOnUiThread(this::dismissLoadingDialog);
        if (copyResult)
            runOnUiThread(() -> startForMode(selectedMode));
        else runOnUiThread(this::showCopyFailedToast);
    }


    // Opens the editor for placing or the mode dialog for selecting
    private void startForMode(ViewerConstants.EditMode selectedMode) {
        // A null or empty folder name, or a mode other than the three handled, starts nothing.
        String folderName = worldFolderName;
        if (folderName != null && !folderName.isEmpty()) {
            if (selectedMode == ViewerConstants.EditMode.PLACING) {
                startPlacing();
            } else if (selectedMode == ViewerConstants.EditMode.SELECTING
                    || selectedMode == ViewerConstants.EditMode.SELECTING_3D) {
                showSelectingModeDialog();
            }
        }
    }


    /**
     * Looks the dialog up by tag because the copy thread holds no reference to it; nothing is
     * dismissed while the activity is paused.
     */
    private void dismissLoadingDialog() {

        LoadingDialog loadingDialog = (LoadingDialog)
                getSupportFragmentManager().findFragmentByTag("loadingDialog");

        if (loadingDialog != null && !paused) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs on the UI thread; re-enabling clicks lets the user pick a world again after a failed
     * copy.
     */
    private void showCopyFailedToast() {
        Toasty.error(getApplicationContext(), getString(R.string.cant_open_world)).show();
        clickEnabled = true;
    }


    /**
     * Runs on the executor thread. It lets the subclass prepare, then tests in-place write access;
     * when that passes, no copy is made. Otherwise it copies the world tree into tempWorldsFolder
     * after checking that the free space of the app's files directory minus the tree size stays
     * above zero. Example: 500 MB free and a 600 MB world leave -100 MB, so the copy is skipped, a
     * message shows the shortfall, and the callback gets false.
     */
    private Boolean copyWorldToTemp(WorldInfo worldInfo, CopyCallback copyCallback) throws Exception {
        try {
            prepareWorldCopy();
            accessScopedStorage = testScopedFolderAccess(worldInfo);
            if(accessScopedStorage) {
                onMessage("accessScopedWorld");
            } else {
                SharedPreferences netmodePrefs = getSharedPreferences("NETMODE", MODE_PRIVATE);
                boolean openMc = netmodePrefs.getBoolean("openMinecraft", true);
                tempWorldsFolder = new File(getExternalFilesDir(null), TEMP_WORLDS_FOLDER_NAME);
                File destTempWorld = new File(tempWorldsFolder, worldInfo.getName());
                boolean isAlreadyCopied = destTempWorld.exists();
                // When the game will be opened, an existing copy is deleted so that a fresh one is
                // made below.
                if (openMc && isAlreadyCopied) {
                    FileUtils.deleteRecursively(destTempWorld);
                }
                // An existing copy is reused only when Minecraft won't be opened afterwards
                if (openMc || !isAlreadyCopied) {
                    long freeSpace = new File(getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
                    long treeSpace = FileUtils.getTreeSize(getContentResolver(), worldInfo.getWorldUri());
                    freeSpace -= treeSpace;
                    // This copy is effectively final, so the lambda posted to the UI thread can
                    // capture the remaining space.
                    long fFreeSpace = freeSpace;
                    if (freeSpace <= 0) {
                        runOnUiThread(() -> showNotEnoughSpaceMessage(fFreeSpace));
                        copyCallback.onResult(false);
                        onError(new Exception("not enough free space when copying to temp"));
                        return false;
                    }
                    FileUtils.copyFromUri(getContentResolver(), worldInfo.getWorldUri(), destTempWorld, true);
                }
                onMessage("noAccessScopedWorld");
            }
            // Runs on this background thread before the callback, in both the in-place case and
            // the copied case.
            onWorldCopyDone();
            copyCallback.onResult(true);
        } catch (Exception ex) {
            copyCallback.onResult(false);
            onError(ex);
        }
        return true;
    }

    /**
     * Subclass hook run on the copy thread before the write-access test and any copy.
     */
    protected abstract void prepareWorldCopy();

    /**
     * freeSpace arrives as a negative remainder, and negating it gives the shortfall to format,
     * for example -2048 becomes 2048 bytes.
     */
    private void showNotEnoughSpaceMessage(long freeSpace) {
        String freeSpaceString = FileUtils.formatFileSize(freeSpace * -1L);
        runOnUiThread(() -> showBytesLeftMessage(freeSpaceString));
    }


    private void showBytesLeftMessage(String freeSpaceString) {
        String message = getString(R.string.not_enough_space) + freeSpaceString;
        AndroidLauncher.showErrorToast(message, this);
    }


    /**
     * Subclass hook called from the copy thread once the world can be used, either in place or as
     * a temp copy.
     */
    protected abstract void onWorldCopyDone();


    /**
     * Subclasses name the activity class that startGameActivity launches.
     */
    public abstract Class getGameActivityClass();


    @Override
    public void onBackPressed() {
        // The exit report runs after the default back handling has requested finishing.
        super.onBackPressed();
        reportWorldsOnExit();
    }


    /**
     * For placing results, OK finishes with the world's path and folder name, the needs-import
     * code does the same with an import flag, cancel and error codes re-enable the list, and a put
     * failure finishes with that code. Any other code re-enables the list and shows a space
     * shortfall when data carries a non-zero bytesLeft. For selecting, OK passes the game's data
     * through and falls to the finish at the end; any other code re-enables taps. Unknown request
     * codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AndroidLauncher.REQUEST_CODE_PLACING:
                if (resultCode == Activity.RESULT_OK) {
                    storageChecked = true;
                    onMessage("DonePastingInto" + edition);
                    runPendingAction(WorldsListActivity::doNothingStatic);
                    // Finishing is posted to the main looper, so it runs after this callback and
                    // runPendingAction have returned.
                    new Handler().post(() -> finishWithResult(data));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    onMessage("PastingCanceledByUser");
                    clickEnabled = true;
                    storageChecked = false;
                } else if(resultCode == AndroidLauncher.RESULT_CODE_ERROR) {
                    clickEnabled = true;
                    storageChecked = false;
                    if(data != null) {
                        String error = data.getStringExtra("error");
                        if (error != null) AndroidLauncher.showErrorToast(error, this);
                    }
                } else if (resultCode == AndroidLauncher.RESULT_CODE_NEEDS_IMPORT) { //editor requested import to minecraft
                    storageChecked = true;
                    runPendingAction(WorldsListActivity::doNothingStaticTwo);
                    new Handler().post(() -> finishWithPlacedResult(data));
                } else if (resultCode == AndroidLauncher.RESULT_CODE_PUT_FAILED) {
                    onError(new Exception("CopyError"));
                    Intent resultIntent = new Intent();
                    setResult(AndroidLauncher.RESULT_CODE_PUT_FAILED, resultIntent);
                    finish();
                } else {
                    if(data != null) {
                        // Negated before formatting, as in showNotEnoughSpaceMessage; zero or a
                        // missing extra shows nothing.
                        long bytesLeft = data.getLongExtra("bytesLeft", 0);
                        if (bytesLeft != 0) {
                            bytesLeft *= -1;
                            String sizeInUnit = FileUtils.formatFileSize(bytesLeft);
                            String message = getString(R.string.not_enough_space) + sizeInUnit;
                            AndroidLauncher.showErrorToast(message, this);
                        }
                    }
                    clickEnabled = true;
                    storageChecked = false;
                }
                return;
            case AndroidLauncher.REQUEST_CODE_SELECTING:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Without data no result is set here, so the caller receives the default
                        // result.
                        setResult(Activity.RESULT_OK, data);
                    }
                } else {
                    clickEnabled = true;
                    return;
                }
                break;
            default:
                return;
        }
        finish();
    }


    /**
     * Empty task handed to runPendingAction after a successful placing result.
     */
    private static void doNothingStatic() {
        /*do nothing*/
    }


    /**
     * Empty task handed to runPendingAction when the game activity asks for an import.
     */
    private static void doNothingStaticTwo() {
        /*do nothing*/
    }


    /**
     * The result carries the caller's original extras, the world path from the game activity's
     * data, and the tapped folder name.
     */
    private void finishWithResult(Intent data) {
        Intent resultIntent = new Intent();
        resultIntent.putExtras(getIntent());
        if (data != null) {
            String path = data.getStringExtra("pathToMinecraftWorld");
            resultIntent.putExtra("pathToMinecraftWorld", path);
        }
        resultIntent.putExtra(CLICKED_WORLD_FOLDER_NAME, worldFolderName);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Same payload as finishWithResult, plus needImportToMinecraft set to true, returned with the
     * needs-import code instead of OK.
     */
    private void finishWithPlacedResult(Intent data) {
        Intent resultIntent = new Intent();
        resultIntent.putExtras(getIntent());
        if (data != null) {
            String path = data.getStringExtra("pathToMinecraftWorld");
            resultIntent.putExtra("pathToMinecraftWorld", path);
        }
        resultIntent.putExtra(CLICKED_WORLD_FOLDER_NAME, worldFolderName);
        resultIntent.putExtra("needImportToMinecraft", true);
        setResult(AndroidLauncher.RESULT_CODE_NEEDS_IMPORT, resultIntent);
        finish();
    }


    /**
     * Receives the copy outcome on the executor thread; the lambda in onWorldClicked forwards it
     * to onCopyFinished.
     */
    private interface CopyCallback {
        void onResult(boolean success);
    }

    /**
     * Declared after the methods but initialised when the class loads, before any instance method
     * compares against them in getMaxSupportedBlock or getWorldTop.
     */
    private static final Version VERSION_1_2_13_8 = new Version("1.2.13.8");
    private static final Version VERSION_1_2_14_2 = new Version("1.2.14.2");
    private static final Version VERSION_1_9_0 = new Version("1.9.0");
    private static final Version VERSION_1_16_0 = new Version("1.16.0");
    private static final Version VERSION_1_19_0 = new Version("1.19.0");
    private static final Version VERSION_1_19_80_20 = new Version("1.19.80.20");
    private static final Version VERSION_1_20_10 = new Version("1.20.10");
    private static final Version VERSION_0_17_0_1 = new Version("0.17.0.1");
    private static final Version VERSION_1_16_220_52 = new Version("1.16.220.52");
    private static final Version VERSION_1_18_0 = new Version("1.18.0");
}
