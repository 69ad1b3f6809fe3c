/*
 * Runs an Android activity that hosts the MainGame viewer over a world folder and answers the
 * game's ViewerSession callbacks with Android dialogs, toasts, storage access and activity
 * results. onCreate reads the world location and building geometry from the launching intent,
 * loads the native renderer palettes, builds MainGame and puts its view in the layout. On API 30
 * and up, db files are reached as Storage Access Framework documents under treeUri, and the open
 * ParcelFileDescriptors are kept in openDescriptors until closed. Older versions use plain File
 * paths. Each ending path sets a result and calls finish(), and isPaused keeps toasts and dialogs
 * from showing while the activity is not resumed.
 */
package com.talderex.isometricviewer;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import androidx.annotation.Nullable;

import br.com.gamemods.nbtmanipulator.LittleEndianDataInputStream;
import br.com.gamemods.nbtmanipulator.LittleEndianDataOutputStream;
import br.com.gamemods.nbtmanipulator.NbtFile;
import br.com.gamemods.nbtmanipulator.NbtIO;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import es.dmoral.toasty.Toasty;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply startGame and stopGame. The rest of the ViewerSession behaviour, and the
 * activity lifecycle, are handled here.
 */
abstract public class AndroidLauncher extends AndroidApplication implements ViewerSession {
    public static final int REQUEST_CODE_SELECTING = 1456;
    public static final int REQUEST_CODE_PLACING = 8842;
    public static final int REQUEST_CODE_GAMMA = 223;

    public static final int NO_ERROR_CODE = 0;
    /**
     * These are custom activity result codes. finishWithResult forwards RESULT_CODE_PUT_FAILED and
     * RESULT_CODE_NEEDS_IMPORT from the install byte count, and finishWithError always uses
     * RESULT_CODE_ERROR.
     */
    public static final int RESULT_CODE_PUT_FAILED = -565;
    public static final int RESULT_CODE_NEEDS_IMPORT = -9812;
    public static final int RESULT_CODE_ERROR = -42342;

    /**
     * This is the SharedPreferences file in which finishInstall counts finished installs under the
     * key "installed".
     */
    public static final String BUILDINGS_INSTALLED_PREFS = "buildingsInstalled";
    public static final String TEMP_READING_ZIP_NAME = "tempReading.zip";
    public static final String TEMP_READING_DIR = "tempReading";

    /**
     * These are the intent extra keys. onCreate reads them from the launching intent, and
     * finishWithSelection and returnBuilding write the geometry keys back into the result intent.
     */
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_FILE_PATH = "filePath";
    public static final String EXTRA_FILE_NAME = "fileName";
    public static final String EXTRA_BOTTOM_Y = "bottomY";
    public static final String EXTRA_TOP_Y = "topY";
    public static final String EXTRA_CHUNKS_ON_X = "chunksOnX";
    public static final String EXTRA_CHUNKS_ON_Y = "chunksOnY";
    public static final String EXTRA_BUILDING_WORLD_TOP = "buildingWorldTop";
    public static final String EXTRA_WORLD_TOP = "worldTop";
    public static final String EXTRA_AUTHOR = "author";
    public static final String EXTRA_SCREEN_PATH = "screenPath";
    public static final String EXTRA_DOWNLOADS = "downloads";
    public static final String EXTRA_SELECTING_MODE = "selectingMode";
    public static final String EXTRA_IS_WORLD_FLAT = "isWorldFlat";
    public static final String EXTRA_MAX_SUPPORTED_BLOCK = "maxSupportedBlock";
    public static final String EXTRA_ARRAY_PATH = "arrayPath";

    /**
     * This flag starts true and is cleared only when loading the native library throws. onCreate
     * checks it before creating the game, and loadPalettes checks it before any native call.
     */
    private static boolean libraryLoaded = true;

    static {
        try {
            // The native methods declared further down (addBlockToMap, addBlockToBackwardsPalette,
            // nameIdMapIsEmpty) can only be called after this load succeeds.
            System.loadLibrary("renderer");
            if (!libraryLoaded)
                libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            libraryLoaded = false;
        }
    }

    /**
     * This is one second in nanoseconds, the least gap between two progress toasts in
     * updateProgress.
     */
    private final static long MIN_PROGRESS_INTERVAL_NANOS = 1_000_000_000;
    /**
     * This is a cache file with a random UUID name, created per activity instance. getArrayFile
     * gives it to the game, and its absolute path goes back to the caller under EXTRA_ARRAY_PATH.
     */
    private File arrayFile;
    private MainGame game;
    protected String author;
    private File backupsDir;
    /**
     * This tree URI of the world folder is set only on API 30 and up, and only when the
     * "minecraftWorldFolder" extra is present. Every db helper returns -1 while it is null.
     */
    private Uri treeUri;
    /**
     * This value ends in "db/", so a child file name is appended directly to form its document ID.
     * For example, "LOCK" becomes ".../db/LOCK".
     */
    private String dbDocumentId;
    private String levelNameDocumentId;
    private String worldIconDocumentId;
    private String worldFolderName;
    public interface ActivityLifecycle {
        void start();

        void finish();
    }

  /**
   * This is the progress dialog created on the first install progress call. It is reused for
   * updates and for hiding its cancel button.
   */
  private InstallProgressDialog installProgressFragment;
  /**
   * This is true after the first onInstallProgress call, so later calls only update the dialog.
   * cancelInstall resets it.
   */
  private boolean installProgressShown = false;
  private long lastProgressNanos;
  /**
   * This map goes from a raw fd number to the ParcelFileDescriptor that owns it. An entry stays
   * until closeDbFile closes it, so the fd handed to the game stays valid until then.
   */
  private HashMap<Integer, ParcelFileDescriptor> openDescriptors = new HashMap<>();
  /**
   * This comes from the "canAccessScopedStorage" extra. On API 30 and up it decides whether
   * backups, lock deletion and installs go through the document tree.
   */
  private boolean scopedStorageAllowed = false;
    /**
     * This starts true and follows onResume/onPause. Message toasts and the finish, locked and
     * corrupt dialogs are skipped while it is true.
     */
    private boolean isPaused = true;

  /**
   * The styled Toasty toast is tried first. If it throws, a plain short Toast with the same text
   * is shown instead. The error, warning and info helpers below work the same way.
   */
  public static void showSuccessToast(String text, Context context) {
    try {
        Toasty.success(context, text).show();
    } catch (Exception e) {
      Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
  }

  public static void showErrorToast(String text, Context context) {
    try {
        Toasty.error(context, text).show();
    } catch (Exception e) {
      Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
  }

  public static void showWarningToast(String text, Context context) {
    try {
        Toasty.warning(context, text).show();
    } catch (Exception e) {
      Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
  }

  public static void showInfoToast(String text, Context context) {
    try {
        Toasty.info(context, text).show();
    } catch (Exception e) {
      Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
  }

    /**
     * This overlays an animated help image on the game layout, with a close button. The close
     * button hides both views and stores preferenceName as false in "helpPrefs", so the tip is not
     * offered again.
     */
    private void addHelpTip(RelativeLayout layout, int drawableId, String preferenceName) {
        try {
            Uri uri = Uri.parse("res:///" + drawableId);
            final SimpleDraweeView placingView = new SimpleDraweeView(this);
            final ImageButton closeHelpButton = new ImageButton(this);
            // The minimum size is 255x144 dp, turned into pixels for the device density.
            int width = scaleDp(255);
            int height = scaleDp(144);
            placingView.setMinimumWidth(width);
            placingView.setMinimumHeight(height);
            layout.addView(placingView);

            placingView.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(uri).setAutoPlayAnimations(true).build());

            closeHelpButton.setImageDrawable(getResources().getDrawable(R.drawable.help_close));
            closeHelpButton.setOnClickListener(view -> dismissHelpTip(placingView, closeHelpButton, preferenceName, view));
            layout.addView(closeHelpButton);
        } catch (RuntimeException e) {
            Log.e("tester", "" + e.getMessage());
        }
    }

    /**
     * This wraps the libGDX game view in a RelativeLayout, so that help tips can be stacked above
     * it. It then picks the tip by mode.
     */
    private void setupGameView(ViewerConstants.EditMode mode) {
        try {
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useImmersiveMode = true;
        // This asks for a 24-bit depth buffer for the game's GL surface.
        cfg.depth = 24;
        RelativeLayout layout = new RelativeLayout(this);
        // initializeForView ties the game to this activity's libGDX backend. The returned view is
        // the rendering surface that goes in the layout.
        View gameView = initializeForView(game, cfg);
        layout.addView(gameView);
        setContentView(layout);
        if(mode == ViewerConstants.EditMode.PLACING) {
            Preferences helpPref = Gdx.app.getPreferences("helpPrefs");
            boolean shouldShowHelp = helpPref.getBoolean("placing3d", true);
            Preferences dimensionPrefs = Gdx.app.getPreferences("dimensionPrefs");
            boolean isTwoDimensional = dimensionPrefs.getBoolean("placing2d", false);
            // The 3D placing tip shows only while its help flag is still true and the "placing2d"
            // dimension preference is false.
            if(shouldShowHelp && !isTwoDimensional) {
                addHelpTip(layout, R.drawable.help_placing_3d, "placing3d");
            }
        } else if(mode == ViewerConstants.EditMode.SELECTING) {
            Preferences helpPref = Gdx.app.getPreferences("helpPrefs");
            boolean shouldShowHelp = helpPref.getBoolean("selecting2d", true);
            if(shouldShowHelp) {
                addHelpTip(layout, R.drawable.help_selecting_2d, "selecting2d");
            }
            }
        }catch(Exception e){
            showErrorToast(getString(R.string.error_loading_viewer), AndroidLauncher.this);
            onError(e);
        }
    }

    /**
     * Both views are only hidden. The preference write is what keeps the tip from coming back on
     * the next launch.
     */
    private static void dismissHelpTip(SimpleDraweeView placingView, ImageButton closeHelpButton, String preferenceName, View view) {
        if(placingView.getVisibility() == View.VISIBLE) {
            placingView.setVisibility(View.GONE);
        }
        if(closeHelpButton.getVisibility() == View.VISIBLE) {
            closeHelpButton.setVisibility(View.GONE);
        }
        Preferences preference = Gdx.app.getPreferences("helpPrefs");
        // flush() persists the libGDX preference. Without it the dismissal could be lost.
        preference.putBoolean(preferenceName, false);
        preference.flush();
    }

    /**
     * This reads a whole asset into a UTF-8 string. It returns null when opening or reading throws
     * an IOException.
     */
    private String assetToString(AssetManager assets, String name) {
        String text = null;
        try {
            InputStream is = assets.open(name);

            // The buffer is sized from available(), and a single read() fills it.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * Both buttons of the corrupt-database dialog end the libGDX application through these
     * handlers.
     */
    private static void exitAfterOk(DialogInterface dialog, int which) {
        Gdx.app.exit();
    }

    private static void exitAfterCancel(DialogInterface dialog, int which) {
        Gdx.app.exit();
    }

    /**
     * This dialog cannot be cancelled. Both "Ok" and the negative button call Gdx.app.exit().
     */
    private void showDatabaseCorruptDialog() {
            new AlertDialog.Builder(this, R.style.dialog_theme)
                    .setTitle("Error")
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            (dialog, which) -> {
                                exitAfterOk(dialog, which);
                            })
                    .setNegativeButton(R.string.db_corrupted_exit,
                            (dialog, which) -> {
                                exitAfterCancel(dialog, which);
                            }
                    )
                    .setMessage(R.string.db_corrupted_message).create().show();
    }

    private static void exitAfterError(DialogInterface dialog, int which) {
        Gdx.app.exit();
    }

    /**
     * This dialog cannot be cancelled. Its only button exits the application.
     */
    private void showDatabaseLockedDialog() {
            new AlertDialog.Builder(this, R.style.dialog_theme)
                    .setTitle("Error")
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            (dialog, which) -> {
                                exitAfterError(dialog, which);
                            }
                    )
                    .setMessage(R.string.db_locked_message).create().show();
    }

    /**
     * This overwrites the LastPlayed long inside level.dat in place, without rewriting the NBT
     * file. It finds where that long sits through readLastPlayedOffset.
     */
    private void updateLastPlayedTime(File level) {
        try {
            File levelDatFile = new File(level, "level.dat"); //file to modify
            int lastPlayedOffset = readLastPlayedOffset(levelDatFile); //get bytes to skip
            // An offset of 0 leaves the file untouched.
            if (lastPlayedOffset != 0) {

                RandomAccessFile buf = new RandomAccessFile(levelDatFile, "rw");
                buf.seek(lastPlayedOffset);  //go to beginning of long and write

                // The FileOutputStream shares the RandomAccessFile's descriptor, so its write
                // lands at the position set by seek.
                LittleEndianDataOutputStream outputStream = new LittleEndianDataOutputStream(new DataOutputStream(new FileOutputStream(buf.getFD())));
                // The value is seconds since the epoch, written as a little-endian long. This is
                // the same form readLastPlayedOffset compares against.
                outputStream.writeLong(System.currentTimeMillis() / 1000);
                outputStream.flush();
                outputStream.close();
            }
        } catch (IOException e) {
            onError(e);
            Log.e("tester", "can't modify last played time " + e.getMessage());

        }
    }

    /**
     * This returns the byte offset in level.dat of the little-endian long that equals the stored
     * LastPlayed value, or 0 when none is found. updateLastPlayedTime writes the new time at that
     * offset.
     */
    private int readLastPlayedOffset(File levelDatFile) throws IOException {
        NbtFile tag;
        int sumOffset = 0;

        tag = NbtIO.readNbtFile(levelDatFile, false, true, true);
        int tagSum = 0;
        if (tag.getVersion() != null) {
            // This integer becomes the scan limit in the loop below.
            tagSum = tag.getVersion();
        }

        long currentEpochTime = System.currentTimeMillis() / 1000;

        // When the compound has no LastPlayed key, the search target is the current time in
        // seconds.
        Long lastPlayed = currentEpochTime;
        if (tag.getCompound().containsKey("LastPlayed")) {
            lastPlayed = tag.getCompound().getLong("LastPlayed");
        }

        // The input stream reads through buf's descriptor, so each buf.seek(i) moves where the
        // next readLong starts.
        RandomAccessFile buf = new RandomAccessFile(levelDatFile, "r");
        LittleEndianDataInputStream dataInput = new LittleEndianDataInputStream(new DataInputStream(new FileInputStream(buf.getFD())));


        // Scans level.dat for the 8 bytes equal to the stored LastPlayed value. Each pass i starts
        // at byte i and steps by 8, so the eight passes together try every byte alignment. The
        // limit comes from tag.getVersion(); when that is null the limit stays 0 and nothing is read.
        try {
            for (int i = 0; i < 8; i++) {   //8 bytes to read
                buf.seek(i);  //inital offset
                for (int j = i; j < tagSum; j += 8) {
                    // Each readLong consumes 8 bytes, so j stays equal to the file position of the
                    // value just read. For example, pass i=2 reads at 2, 10, 18, … up to 50.
                    Long val = dataInput.readLong();
                    if (val.equals(lastPlayed)) {
                        sumOffset = j;  //sum of offsets till needed bytes
                        // This break leaves only the inner loop. A match found in a later pass
                        // replaces sumOffset, so the match from the highest starting byte is the
                        // one returned.
                        break;

                    }
                }
            }
        } finally {
            dataInput.close();
        }
        return sumOffset;
    }

    /**
     * This opens the child document childName under primaryDocumentId in openMode and returns its
     * raw fd. The owning ParcelFileDescriptor is stored in openDescriptors so closeDescriptor can
     * close it later. It returns -1 on failure.
     */
    public static int openDocumentDescriptor(String childName, String openMode, boolean isDirectory, Uri treeUri, String primaryDocumentId,
                                             ContentResolver resolver, HashMap<Integer, ParcelFileDescriptor> openDescriptors, Logger callback) {
        if (primaryDocumentId == null || treeUri == null)
            return -1;
        // The child's document ID is the parent ID and the name joined as they are. That is why
        // primaryDocumentId is expected to end with a separator.
        Uri fileUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, primaryDocumentId + childName);
        ParcelFileDescriptor parcel = null;
        try {
            parcel = resolver.openFileDescriptor(fileUri, openMode);

            if (parcel != null) {
                // The parcel is kept in the map, keyed by its fd, before the bare fd is returned.
                openDescriptors.put(parcel.getFd(), parcel);
                return parcel.getFd();
            } else
                Log.e("tester", "parcel is null, can't get fd");
        } catch (FileNotFoundException | SecurityException | IllegalStateException e) {
            // nop
        } catch (IllegalArgumentException e) {
            // the document does not exist yet, so create it and open the new one
            try {
                // An IllegalArgumentException on open is taken to mean the document is missing. It
                // is created under primaryDocumentId and opened once more in the same mode.
                Uri f = createDocument(treeUri, childName, isDirectory, primaryDocumentId, resolver);
                if (f != null) {
                    parcel = resolver.openFileDescriptor(f, openMode);
                    if (parcel != null) {
                        openDescriptors.put(parcel.getFd(), parcel);
                        return parcel.getFd();
                    } else {
                        if (callback != null)
                            callback.onError(new Exception("Parcel is null, can't get FD"));
                    }
                } else {
                    if (callback != null)
                        callback.onError(new Exception("Uri is null, can't get FD"));
                }
            } catch (FileNotFoundException | IllegalArgumentException | SecurityException | IllegalStateException e1) {
                // Failures during create-and-open are reported only when the exception has a
                // message that does not contain "TestScopedFolder".
                if (callback != null && e1.getMessage() != null) {
                    if (!e1.getMessage().contains("TestScopedFolder"))
                        callback.onError(new Exception(e1));
                }
            }
        }
        // This is reached on every failure path, including the silent FileNotFoundException,
        // SecurityException and IllegalStateException on the first open.
        return -1;
    }

    /**
     * This renames or moves a document under primaryDocumentId. It returns 0 on success and 2 when
     * refused or failed. An existing document at the new name is deleted first.
     */
    public static int renameScopedDocument(String previousName, String newName, Uri treeUri,
                                           String primaryDocumentId, ContentResolver resolver, Logger callback) {

        Uri fileUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, primaryDocumentId + previousName);
        Uri fileUri2 = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, primaryDocumentId + newName);

        // never touch the worlds root or the db folder itself
        String pathSrc = fileUri.getPath().split("/children")[0];
        // The part of the URI path before "/children" ends with the encoded document ID. Its last
        // segment is the folder name checked below.
        int indexSrc = pathSrc.lastIndexOf("/");
        String nameFolderSrc = pathSrc.substring(indexSrc + 1);
        // This refuses when the folder name is "minecraftWorlds", "db" or "/", or when the path
        // ends in "/".
        if (nameFolderSrc.equals("minecraftWorlds") || nameFolderSrc.equals("db") || nameFolderSrc.equals("/") || pathSrc.endsWith("/")) {
            callback.onError(new Exception("Prevented renaming of " + nameFolderSrc));
            return 2;
        }

        try {

            // Opening an input stream probes whether a document already exists at the new name. If
            // the open throws, control goes to the move branch below.
            InputStream inputStream = resolver.openInputStream(fileUri2);
            inputStream.close();
            String pathDst = fileUri2.getPath().split("/children")[0];
            int indexDst = pathDst.lastIndexOf("/");
            String nameFolderDst = pathDst.substring(indexDst + 1);
            if (nameFolderDst.equals("minecraftWorlds") || nameFolderDst.equals("db") || nameFolderDst.equals("/") || pathDst.endsWith("/")) {
                callback.onError(new Exception("Prevented while renaming, deleting of " + nameFolderDst));
                return 2;
            }
            // The existing target is removed so the rename below can take its name. The same
            // protected-name guard is applied to the destination first.
            DocumentsContract.deleteDocument(resolver, fileUri2);
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            // split treats previousName as a regular expression. With previousName "a.ldb" and
            // newName "sub/a.ldb", path is "sub/", so the document is moved into the "sub/" folder
            // instead of being renamed. When newName does not contain previousName, path equals
            // newName and nothing is moved.
            String path = newName.split(previousName)[0];

            if (path != null && !path.isEmpty() && !path.equals(newName)) {
                Uri tFile = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, primaryDocumentId + path);
                try {
                    // moveDocument exists from API 24. On older versions this branch does nothing
                    // and the plain rename below runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        DocumentsContract.moveDocument(resolver, fileUri,
                                DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, primaryDocumentId), tFile);
                        return 0;
                    }
                } catch (FileNotFoundException | IllegalStateException | IllegalArgumentException ignored) {
                    if (callback != null)
                        callback.onError(new Exception(ignored));
                    return 2;
                }
            }
        }
        try {
            // renameDocument gets the full newName as the display name.
            DocumentsContract.renameDocument(resolver, fileUri, newName);
            return 0;
        } catch (FileNotFoundException | IllegalStateException | IllegalArgumentException | SecurityException e) {
            return 2;
        }
    }

    /**
     * This creates a child named name directly under primaryDocumentId and returns its URI. The
     * exceptions are passed to the caller, and openDocumentDescriptor relies on that.
     */
    public static Uri createDocument(Uri treeUri, String name, boolean isDirectory, String primaryDocumentId, ContentResolver resolver) throws FileNotFoundException,
            SecurityException, IllegalArgumentException, IllegalStateException {
        Uri uri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, primaryDocumentId);
        // Directories get the standard directory MIME type. Files get whatever
        // FileUtils.getFileExtension returns for the name.
        String mimeType = isDirectory ? DocumentsContract.Document.MIME_TYPE_DIR :
                FileUtils.getFileExtension(name);
        return DocumentsContract.createDocument(resolver, uri, mimeType, name);
    }


    /**
     * This closes a descriptor from openDocumentDescriptor and forgets it. It returns 0 when
     * closed, and -1 for a negative fd, an fd not in the map, or a close that threw.
     */
    public static int closeDescriptor(final int fd, HashMap<Integer, ParcelFileDescriptor> openDescriptors, Logger callback) {
        if (fd < 0)
            return -1;
        try {
            ParcelFileDescriptor parcel = openDescriptors.get(fd);
            if (parcel != null) {
                parcel.close();
                // The entry is removed only after close succeeds, so if close throws an
                // IOException the parcel stays in the map.
                openDescriptors.remove(fd);
                return 0;
            }
        } catch (IOException e) {
            if (callback != null)
                callback.onError(new Exception(e));
        }
        return -1;
    }

    /**
     * This runs on the UI thread from onInstallProgress. It creates and adds the progress fragment
     * on the first call, and later only passes progress to it while it is attached.
     */
    private void showInstallProgress(boolean isNotificationAdded, int progress) {

        // The fragment is added only when none is tagged "installingProgress" and the caller
        // marked this as the first notification. Otherwise an update is attempted.
        if (getFragmentManager().findFragmentByTag("installingProgress") == null && isNotificationAdded) {
            installProgressFragment = new InstallProgressDialog();
            installProgressFragment.setCallback(() -> cancelInstall());
            getFragmentManager().beginTransaction().add(installProgressFragment, "installingProgress").commitAllowingStateLoss();
        } else {
            // Progress is not touched once the activity is being destroyed or is finishing.
            if (!(isDestroyed() || isFinishing())) {
                if (installProgressFragment.isAdded()) {
                    installProgressFragment.setProgress(progress);
                }
            }
        }
    }

    /**
     * This turns the cached building.png into a smaller building.jpeg in the cache dir and returns
     * its path. finishWithSelection sends that path back under EXTRA_SCREEN_PATH.
     */
    private String saveBuildingScreenshot() {
        String screenPath = null;
        try {
            File f = new File(getCacheDir(), "building.png");


            final BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 decoding uses 2 bytes per pixel. The output is an opaque JPEG, so no alpha
            // is kept.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = scaleBitmap(BitmapFactory.decodeFile(f.getAbsolutePath(), options), 512);

            File screen = new File(getCacheDir(), "building.jpeg");
            FileOutputStream ostream = new FileOutputStream(screen);
            // The JPEG is written at quality 50 after scaling so the longest side is 512 pixels.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, ostream);
            ostream.close();
            screenPath = screen.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // null when writing the JPEG failed. finishWithSelection passes it on as the screen path either way.
        return screenPath;
    }

    /**
     * This is the positive action of the finish dialog. When finalise dialogs were requested, the
     * building is returned to the caller; otherwise the game's finishWorldScreen is called.
     */
    private void continueOrAbort(boolean returnBuilding, DialogInterface dialog, int which) {
        if (returnBuilding)
            returnBuilding();
        else
            game.finishWorldScreen();
    }

    private void cancelOnClick(DialogInterface dialog, int which) {
        cancel();
    }

    /**
     * This maps a ViewerConstants message code to one of the toast styles. Unknown codes show
     * nothing, and nothing is shown while paused.
     */
    private void showMessageByCode(int option, String message) {
        if (!isPaused) {
            if (option == ViewerConstants.MESSAGE_WARNING)
                showWarningToast(message, AndroidLauncher.this);
            else if (option == ViewerConstants.MESSAGE_INFO)
                showInfoToast(message, AndroidLauncher.this);
            else if (option == ViewerConstants.MESSAGE_ERROR)
                showErrorToast(message, AndroidLauncher.this);
            else if (option == ViewerConstants.MESSAGE_SUCCESS)
                showSuccessToast(message, AndroidLauncher.this);
        }
    }

    /**
     * This scales so the longer side becomes maxSide and keeps the aspect ratio. For 1024x768 the
     * factor is 1.333, giving 512x384. For 600x900 the factor is 0.667, giving 341x512. A square
     * input has factor 1 and takes the else branch, giving 512x512.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int maxSide) {
        float resizeFactor = 1;
        if (bitmap != null) {
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            int newWidth;
            int newHeight;
            resizeFactor = (float) originalWidth / originalHeight;
            if (resizeFactor > 1) {
                newWidth = maxSide;
                newHeight = (int) (newWidth / resizeFactor);

            } else {
                newHeight = maxSide;
                newWidth = (int) (newHeight * resizeFactor);
            }
            return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        } else
            return Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
    }

    /**
     * The progress number is appended to the installing_progress string. Only updateProgress calls
     * this, at most once per second.
     */
    private void showProgressToast(int progress) {
        AndroidLauncher.showSuccessToast(getApplicationContext().getResources().getString(R.string.installing_progress) + progress, getApplicationContext());
    }

    /**
     * The cancel button is hidden only while the progress fragment exists and is attached, and the
     * activity is alive.
     */
    private void hideInstallCancel() {

        if (getFragmentManager().findFragmentByTag("installingProgress") != null) {
            if (!(isDestroyed() || isFinishing())) {
                if (installProgressFragment != null && installProgressFragment.isAdded()) {
                    installProgressFragment.hideCancelButton();
                }
            }
        }
    }

    /**
     * The progress dialog is shown through BackupsListActivity's shared helper, and
     * dismissBackupDialog removes it.
     */
    private void showBackupDialog(ViewerConstants.EditMode mode) {
        BackupsListActivity.showProgressDialog(getFragmentManager(), mode);
    }

    private void dismissBackupDialog() {
            BackupsListActivity.dismissDialog(this);
    }

    private void showBackupError() {
        showErrorToast("Error making backup!", this);
    }

    /**
     * Both placing-backup variants show the backup dialog only when the activity is neither
     * finishing nor destroyed.
     */
    private void showPlacingBackups() {
        if (!isFinishing()) {
            if (!isDestroyed())
                showBackupDialog(ViewerConstants.EditMode.PLACING);
        }
    }

    private void showPlacingBackupsLegacy() {
        if (!isFinishing()) {
            if (!isDestroyed())
                showBackupDialog(ViewerConstants.EditMode.PLACING);
        }
    }

    private static void showDialog(AlertDialog.Builder builder) {
        builder.create().show();
    }

    /**
     * This converts dp to pixels, rounded to the nearest pixel. At density 2.0, scaleDp(255)
     * returns 510.
     */
    public int scaleDp(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    /**
     * This ends every makeBackup path. A non-null message means failure: it is reported and a
     * toast is shown. The dialog is then dismissed if the activity is alive, and the callback runs
     * whether the backup succeeded or not.
     */
    private void completeBackup(@Nullable String message, @Nullable MainGame.ActionCallback callback) {
        if (message != null) {
            onError(new Exception(message));
            runOnUiThread(this::showBackupError);
        }
        if (!isFinishing()) {
            if (!isDestroyed()) {
                dismissBackupDialog();
            }
        }
        if (callback != null)
            callback.execute();
    }

    /**
     * This maps the install result to the activity result. 0 gives RESULT_OK with the world path,
     * the two special codes are forwarded with their own result codes, and any other value returns
     * 666 with the value under "bytesLeft".
     */
    private void finishWithResult(long bytes) {
        int result;
        Intent data;
        if (bytes == 0) {
            result = RESULT_OK;
            data = new Intent();
            data.putExtra("pathToMinecraftWorld", getIntent().getStringExtra("pathToMinecraftWorld"));
        } else if (bytes == RESULT_CODE_PUT_FAILED) {
            result = RESULT_CODE_PUT_FAILED;
            data = new Intent();

        } else if (bytes == RESULT_CODE_NEEDS_IMPORT) {
            result = RESULT_CODE_NEEDS_IMPORT;
            data = new Intent();
            data.putExtra("pathToMinecraftWorld", getIntent().getStringExtra("pathToMinecraftWorld"));
        } else {
            result = 666;
            data = new Intent();
            data.putExtra("bytesLeft", bytes);
        }
        setResult(result, data);
        finish();
    }

    /**
     * This stops the game's building install and resets installProgressShown, so a later progress
     * call adds the dialog again if it is gone.
     */
    private void cancelInstall() {
        game.cancelBuilding();
        installProgressShown = false;
        onMessage("cancel_installing_building");
    }

    /**
     * Subclasses implement these two methods.
     */
    protected abstract void startGame();

    protected abstract void stopGame();

    /**
     * This sets up storage identifiers, reads the building extras, then creates MainGame and its
     * view. If the native library failed to load, it finishes before creating anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ViewerConstants.EditMode mode = ((ViewerConstants.EditMode) getIntent().getSerializableExtra(EXTRA_MODE));

        ViewerConstants.debugLogEnabled = false;

        String path = getIntent().getStringExtra("pathToMinecraftWorld");
        String currentPrimary = getIntent().getStringExtra("currentPrimary");
        worldFolderName = getIntent().getStringExtra("worldFolderName");
        // Document IDs for the db folder, level name and icon are built only when both extras
        // exist. Otherwise they stay null, and the db helpers return -1.
        if (currentPrimary != null && worldFolderName != null) {
            dbDocumentId = currentPrimary + "/" + worldFolderName + "/" + "db/";
            levelNameDocumentId = currentPrimary + "/" + worldFolderName + "/" + "levelname.txt";
            worldIconDocumentId = currentPrimary + "/" + worldFolderName + "/" + "world_icon.jpeg";
        }
        // treeUri is set only on API 30 and up. Older versions work from the
        // "pathToMinecraftWorld" file path instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String mainUriString = getIntent().getStringExtra("minecraftWorldFolder");
            if (mainUriString != null)
                treeUri = Uri.parse(mainUriString);
        }
        scopedStorageAllowed = getIntent().getBooleanExtra("canAccessScopedStorage", false);


        String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);

        String fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
        int bottomY = getIntent().getIntExtra(EXTRA_BOTTOM_Y, 0);
        int topY = getIntent().getIntExtra(EXTRA_TOP_Y, 0);
        int chunksOnY = getIntent().getIntExtra(EXTRA_CHUNKS_ON_Y, 0);
        int chunksOnX = getIntent().getIntExtra(EXTRA_CHUNKS_ON_X, 0);
        int buildingWorldTop = getIntent().getIntExtra(EXTRA_BUILDING_WORLD_TOP, 0);
        int worldTop = getIntent().getIntExtra(EXTRA_WORLD_TOP, 0);
        boolean isWorldFlat = getIntent().getBooleanExtra(EXTRA_IS_WORLD_FLAT, false);
        // The selecting mode extra is an int, and only the value 1 turns it on.
        boolean isSelectingMode = getIntent().getIntExtra(EXTRA_SELECTING_MODE, 0) == 1;
        // When the caller gives no limit, it defaults to WorldsListActivity.NO_BLOCK_LIMIT.
        int maxSupportedBlock = getIntent().getIntExtra(EXTRA_MAX_SUPPORTED_BLOCK, WorldsListActivity.NO_BLOCK_LIMIT);
        String arrayName = UUID.randomUUID().toString();
        arrayFile = new File(getCacheDir(), arrayName);
        // finish() followed by return skips palette loading, game creation and setupGameView, so
        // the native methods are never called without the library.
        if (!libraryLoaded) {
            showErrorToast(getString(R.string.error_loading_viewer), this);
            onError(new Exception("can't load native libraries"));
            finish();
            return;
        } else {
            // The palettes are filled into the native maps before MainGame is constructed.
            loadPalettes();
            game = new MainGame(mode, path, this, filePath, fileName, bottomY, topY, chunksOnX, chunksOnY, buildingWorldTop, isWorldFlat, worldTop,
                    isSelectingMode, maxSupportedBlock);
        }
        setupGameView(mode);
    }

    /**
     * These native methods fill and query the renderer's block maps and are implemented in the
     * "renderer" library.
     */
    private native void addBlockToMap(String name, int num);

    private native void addBlockToBackwardsPalette(String name, int id, String stateName, String stateValue);

    private native boolean nameIdMapIsEmpty();

    /**
     * This loads palette.json into the name-to-id map and paletteBackwards.json into the backwards
     * palette. Loading is skipped when the native map already reports entries.
     */
    private void loadPalettes() {
        if (libraryLoaded && nameIdMapIsEmpty()) {
            try {
                JSONObject obj = new JSONObject(assetToString(getAssets(), "palette.json"));
                JSONArray m_jArry = obj.optJSONArray("palette");
                if (m_jArry != null) {
                    for (int i = 0; i < m_jArry.length(); i++) {
                        JSONObject jo_inside = m_jArry.getJSONObject(i);
                        // Each palette entry needs a string "name" and an int "id". getString and
                        // getInt throw JSONException when either is missing.
                        addBlockToMap(jo_inside.getString("name"), jo_inside.getInt("id"));
                    }
                }
            } catch (JSONException e) {
                Log.e("tester", "can't init palette: " + e.getMessage());
            }

            try {
                JSONObject obj = new JSONObject(assetToString(getAssets(), "paletteBackwards.json"));
                JSONArray m_jArry = obj.optJSONArray("palette");
                if (m_jArry != null) {
                    for (int i = 0; i < m_jArry.length(); i++) {
                        JSONObject jo_inside = m_jArry.getJSONObject(i);
                        // Each backwards entry also needs string "modifier" and "modifierValue"
                        // fields, which are passed as the state name and value.
                        addBlockToBackwardsPalette(jo_inside.getString("name"), jo_inside.getInt("id"),
                                jo_inside.getString("modifier"), jo_inside.getString("modifierValue"));
                    }
                }
            } catch (JSONException e) {
                Log.e("tester", "can't init palette: " + e.getMessage());
            }
        }
    }

    @Override
    public void onInstallProgress(int progress) {

        // The first-call flag is read and set on the calling thread before the UI work is posted,
        // so only the first call asks for the dialog to be created.
        boolean notificationAdded = !installProgressShown;
        installProgressShown = true;
        runOnUiThread(
                () -> {
                    showInstallProgress(notificationAdded, progress);
                }
        );
    }

    @Override
    public boolean isFinished() {
        return isFinishing();
    }

    /**
     * This deletes a file in the world's db folder through the document tree. It returns -1 when
     * no tree or db document ID is known; otherwise it returns deleteScopedDocument's code.
     */
    @Override
    public int deleteDbFile(String fileName) {
        if (treeUri == null || dbDocumentId == null) {
            onError(new Exception("Can't deleteFileScoped, mainUri is null"));
            return -1;
        } else {
            return deleteScopedDocument(fileName, treeUri, dbDocumentId,
                    getContentResolver(), this);
        }
    }

    /**
     * This deletes primaryDocumentId + fileName and returns 0 on success and 2 otherwise. It uses
     * the same protected-folder check as renameScopedDocument.
     */
    public static int deleteScopedDocument(String fileName, Uri treeUri, String primaryDocumentId,
                                           ContentResolver resolver, Logger callback) {
        int error = 2;

        Uri fileUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, primaryDocumentId + fileName);

        // never delete the worlds root or the db folder itself
        String path = fileUri.getPath().split("/children")[0];
        int index = path.lastIndexOf("/");
        String nameFolder = path.substring(index + 1);
        if (nameFolder.equals("minecraftWorlds") || nameFolder.equals("db") || nameFolder.equals("/") || path.endsWith("/")) {
            callback.onError(new Exception("Prevented deleting of " + nameFolder));
        } else {
            try {
                DocumentsContract.deleteDocument(resolver, fileUri);
                return 0;
            } catch (IllegalStateException | SecurityException e) {
                if (callback != null)
                    callback.onError(new Exception(e));
            } catch (FileNotFoundException | IllegalArgumentException e) {
                // nop
            }
        }
        return error;
    }

    /**
     * This renames a file in the db folder through renameScopedDocument. Names that contain the
     * old name with a folder prefix become moves.
     */
    @Override
    public int renameDbFile(String lastName, String newModifiedName) {
        if (treeUri == null || dbDocumentId == null) {
            onError(new Exception("Can't renameFileScoped, mainUri is null"));
            return -1;
        } else {

            return renameScopedDocument(lastName, newModifiedName, treeUri, dbDocumentId,
                    getContentResolver(), this);
        }
    }

    @Override
    public void showDatabaseLockedMessage() {
        showMessage(getString(R.string.db_locked_message), ViewerConstants.MESSAGE_ERROR);
    }

    @Override
    public void hideInstallCancelButton() {
        runOnUiThread(this::hideInstallCancel);
    }

    /**
     * The message is always sent. The blocking exit dialog is shown only while the activity is
     * resumed.
     */
    @Override
    public void onDatabaseLocked() {
        onMessage("dbIsOpenedByAnotherApp");
        if (!isPaused)
            runOnUiThread(this::showDatabaseLockedDialog);
    }

    /**
     * Both heap getters divide the byte count by 1024 with integer division, so partial kilobytes
     * are dropped.
     */
    @Override
    public long getNativeHeapUsedKb() {
        return Debug.getNativeHeapAllocatedSize() / 1024;
    }

    @Override
    public void deleteLockFile() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (scopedStorageAllowed) {
                    // On API 30 and up, the LOCK file in db is removed through the storage tree
                    // via deleteDbFile. Without scoped access nothing is deleted on those versions.
                    deleteDbFile("LOCK");
                }
            } else {
                // Before API 30 the lock file is deleted directly at <world path>/db/LOCK, when
                // the path extra is present.
                String worldFolder = getIntent().getStringExtra("pathToMinecraftWorld");
                if (worldFolder != null) {
                    File lock = new File(worldFolder + "/" + "db", "LOCK");
                    lock.delete();
                }
            }
        } catch (Exception e) {
            Log.e("tester", "err deleting lock: " + e.getMessage());
            onError(e);
        }
    }

    /**
     * This returns an fd for a db child opened through the tree. A missing file is created first,
     * and -1 means failure. The fd must be given back through closeDbFile so its entry in
     * openDescriptors is released.
     */
    @Override
    public int openDbFile(String fileName, String openMode, boolean isDirectory) {
        if (treeUri == null || dbDocumentId == null) {
            onError(new Exception("Can't openDescriptorForFile, mainUri is null"));
            return -1;
        } else {
            int fd = openDocumentDescriptor(fileName, openMode, isDirectory, treeUri, dbDocumentId,
                    getContentResolver(), openDescriptors, this);
            return fd;
        }
    }

    @Override
    public long getNativeHeapSizeKb() {
        return Debug.getNativeHeapSize() / 1024;
    }

    @Override
    public int closeDbFile(int fd) {
        // Closes a descriptor from openDbFile. Returns -1 without a tree or for an unknown fd.
        if (treeUri == null || dbDocumentId == null) {
            onError(new Exception("Can't closeDescriptor, mainUri is null"));
            return -1;
        } else {
            return closeDescriptor(fd, openDescriptors, this);
        }
    }

    /**
     * As with the locked case, the message is always sent, but the exit dialog is shown only while
     * resumed.
     */
    @Override
    public void onDatabaseCorrupted() {
        onMessage("dbIsCorrupted");
        if (!isPaused)
            runOnUiThread(this::showDatabaseCorruptDialog);
    }

    /**
     * This returns the display names of the db folder's direct children by querying the tree, and
     * an empty array when the query gives no rows.
     */
    @Override
    public String[] listDbFiles(String uri) {
        Uri levelsUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, dbDocumentId);

        ArrayList<String> nameList = new ArrayList<>();
        Cursor cursor = getContentResolver().query(levelsUri, new String[]{
                DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME},
                null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // Index 1 is COLUMN_DISPLAY_NAME, the second column in the projection.
                nameList.add(cursor.getString(1));
            } while (cursor.moveToNext());

        }
        if (cursor != null)
            cursor.close();
        String[] namesArray = new String[nameList.size()];
        nameList.toArray(namesArray);
        return namesArray;
    }

    /**
     * This ends selecting mode. It writes the chosen vertical range, chunk counts, author,
     * screenshot path and array file path into a RESULT_OK intent and finishes.
     */
    @Override
    public void finishWithSelection(int bottomY, int topY, int chunksOnY, int chunksOnX, int buildingWorldTop) {
        String screenPath = saveBuildingScreenshot();

        Intent data = new Intent();
        data.putExtra(EXTRA_BOTTOM_Y, bottomY);
        data.putExtra(EXTRA_TOP_Y, topY);
        data.putExtra(EXTRA_CHUNKS_ON_X, chunksOnX);
        data.putExtra(EXTRA_CHUNKS_ON_Y, chunksOnY);
        data.putExtra(EXTRA_BUILDING_WORLD_TOP, buildingWorldTop);

        // author is protected and is set nowhere in this class, so it stays null unless a subclass
        // assigns it.
        data.putExtra(EXTRA_AUTHOR, author);
        data.putExtra(EXTRA_SCREEN_PATH, screenPath);
        data.putExtra(EXTRA_ARRAY_PATH, arrayFile.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * This can be called from any thread. The toast choice and display happen on the UI thread.
     */
    @Override
    public void showMessage(String message, int option) {
        runOnUiThread(() -> showMessageByCode(option, message));
    }

    @Override
    public void updateProgress(int progress) {
        long time = System.nanoTime();
        // lastProgressNanos moves only when a toast is shown, so a toast shows when more than one
        // second has passed since the previous toast.
        if (time - lastProgressNanos > MIN_PROGRESS_INTERVAL_NANOS) {
            runOnUiThread(() -> showProgressToast(progress));
            lastProgressNanos = time;
        }
    }

    /**
     * This returns RESULT_CANCELED with an empty intent. The finish dialog's cancel button ends up
     * here.
     */
    @Override
    public void cancel() {
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /**
     * This copies the world's db folder, level name and icon into backupsDir/<worldFolderName>,
     * replacing any earlier copy, and always ends in completeBackup. On API 30 and up without
     * scoped access, nothing is copied and completeBackup(null) reports success.
     */
    @Override
    public void makeBackup(MainGame.ActionCallback callback) {
        backupsDir = BackupsListActivity.createBackupsDir(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (scopedStorageAllowed) {
                runOnUiThread(
                        () -> {
                            showPlacingBackups();
                        }
                );
                // The scoped path needs the tree URI string and the folder name from the intent.
                // Without either, it fails before touching the backup folder.
                String worldFolder = getIntent().getStringExtra("minecraftWorldFolder");

                String worldFolderName = getIntent().getStringExtra("worldFolderName");
                if (worldFolder == null || worldFolderName == null) {
                    completeBackup("can't make backup, pathToWorldDBInMinecraft is null", callback);
                    return;
                }
                Uri uri = Uri.parse(worldFolder);
                if (uri != null) {
                    Uri dbUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, this.dbDocumentId);
                    Uri worldNameFile = DocumentsContract.buildChildDocumentsUriUsingTree(uri, levelNameDocumentId);
                    Uri worldIconJpeg = DocumentsContract.buildChildDocumentsUriUsingTree(uri, worldIconDocumentId);
                    try {
                        File targetFolderForWorldBuilds = new File(backupsDir, worldFolderName);
                        // Any earlier backup of this world is removed, so a failed mkdir below
                        // means the folder could not be made fresh.
                        FileUtils.deleteRecursively(targetFolderForWorldBuilds);
                        boolean folderCreated = targetFolderForWorldBuilds.mkdir();
                        if (!folderCreated) {
                            completeBackup("Can't make folder in backups dir", callback);
                            return;
                        }

                        ContentResolver resolver = getContentResolver();
                        // The db folder is copied with the flag set to true, and the single files
                        // are copied with false.
                        FileUtils.copyFromUri(resolver, dbUri, new File(targetFolderForWorldBuilds, "db"), true);
                        try {
                            // A missing name or icon file is only logged. The backup still counts
                            // as a success.
                            FileUtils.copyFromUri(resolver, worldNameFile, new File(targetFolderForWorldBuilds, "levelname.txt"), false);
                            FileUtils.copyFromUri(resolver, worldIconJpeg, new File(targetFolderForWorldBuilds, "world_icon.jpeg"), false);
                        } catch (Exception e) {
                            Log.e("tester", "can't copy world name or icon: " + e.getMessage());
                        }

                    } catch (IOException e) {
                        completeBackup(e.getMessage(), callback);
                        return;
                    }
                    completeBackup(null, callback);
                    return;
                } else {
                    completeBackup("can't make backup, worldFolder is null", callback);
                    return;
                }
            }
        } else {
            // Before API 30 the same backup is made with plain File copies from the
            // "pathToMinecraftWorld" path.
            runOnUiThread(this::showPlacingBackupsLegacy);

            String worldFolderName = getIntent().getStringExtra("worldFolderName");
            if (worldFolderName == null) {
                completeBackup("can't make backup, worldFolderName is null", callback);
                return;
            }
            String worldFolder = getIntent().getStringExtra("pathToMinecraftWorld");
            if (worldFolder == null) {
                completeBackup("can't make backup, pathToWorldDBInMinecraft is null", callback);
                return;
            }

            File targetFolderForWorldBuilds = new File(backupsDir, worldFolderName);
            FileUtils.deleteRecursively(targetFolderForWorldBuilds);
            boolean folderCreated = targetFolderForWorldBuilds.mkdir();
            if (!folderCreated) {
                completeBackup("Can't make folder in backups dir", callback);
                return;
            }

            File db = new File(worldFolder, "db");
            File worldName = new File(worldFolder, "levelname.txt");
            File iconJpeg = new File(worldFolder, "world_icon.jpeg");

            try {
                FileUtils.copyRecursively(db, new File(targetFolderForWorldBuilds, "db"));
                try {
                    FileUtils.copyRecursively(worldName, new File(targetFolderForWorldBuilds, "levelname.txt"));
                    FileUtils.copyRecursively(iconJpeg, new File(targetFolderForWorldBuilds, "world_icon.jpeg"));
                } catch (Exception e) {
                    Log.e("tester", "can't copy world name or icon: " + e.getMessage());
                }

            } catch (IOException e) {
                completeBackup(e.getMessage(), callback);
                return;
            }
        }
        // Only the legacy path and the API 30 path without scoped access reach this line. The
        // scoped path returns earlier.
        completeBackup(null, callback);
    }



    /**
     * This shows the finish dialog only while resumed. The builder is made on the calling thread
     * and shown on the UI thread.
     */
    @Override
    public void showFinishDialog(boolean showFinaliseDialogs) {
        if (!isPaused) {
            // With finalise dialogs the positive button reads "finish" and returns the building.
            // Otherwise it reads "continue" and calls finishWorldScreen.
            int messageId = showFinaliseDialogs ? R.string.dialog_finish : R.string.dialog_continue;
            AlertDialog.Builder activityAlertDialog = new AlertDialog.Builder(AndroidLauncher.this, R.style.dialog_theme)
                    .setMessage(R.string.dialog_message)
                    .setCancelable(false)
                    .setPositiveButton(messageId,
                            (dialog, which) -> {
                                continueOrAbort(showFinaliseDialogs, dialog, which);
                            })
                    .setNegativeButton(R.string.dialog_cancel,
                            (dialog, which) -> {
                                cancelOnClick(dialog, which);
                            }
                    );

            runOnUiThread(() -> showDialog(activityAlertDialog));
        }
    }

    /**
     * This counts a finished install, then posts finishWithResult with the byte code to the UI
     * thread.
     */
    @Override
    @SuppressLint("ApplySharedPref")
    public void finishInstall(long bytes) {
        SharedPreferences prefs = getSharedPreferences(BUILDINGS_INSTALLED_PREFS, MODE_PRIVATE);
        int buildingsInstalled = prefs.getInt("installed", 0);
        buildingsInstalled = buildingsInstalled + 1;
        // commit() writes synchronously, so the new count is stored before the activity finishes.
        prefs.edit().putInt("installed", buildingsInstalled).commit();

        runOnUiThread(
                () -> {
                    finishWithResult(bytes);
                }
        );
    }

    /**
     * This echoes the building extras from the launching intent back in a RESULT_OK intent, adds
     * the array file path, and finishes. Nothing happens once finishing has begun.
     */
    @Override
    public void returnBuilding() {
        if (!isFinished()) {
            if (!isFinishing()) {
                Intent data = new Intent();

                String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
                String fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
                int bottomY = getIntent().getIntExtra(EXTRA_BOTTOM_Y, 0);
                int topY = getIntent().getIntExtra(EXTRA_TOP_Y, 0);
                int chunksOnY = getIntent().getIntExtra(EXTRA_CHUNKS_ON_Y, 0);
                int chunksOnX = getIntent().getIntExtra(EXTRA_CHUNKS_ON_X, 0);
                int buildingWorldTop = getIntent().getIntExtra(EXTRA_BUILDING_WORLD_TOP, 0);

                data.putExtra(EXTRA_FILE_PATH, filePath);
                data.putExtra(EXTRA_FILE_NAME, fileName);
                data.putExtra(EXTRA_BOTTOM_Y, bottomY);
                data.putExtra(EXTRA_TOP_Y, topY);
                data.putExtra(EXTRA_CHUNKS_ON_Y, chunksOnY);
                data.putExtra(EXTRA_CHUNKS_ON_X, chunksOnX);
                data.putExtra(EXTRA_BUILDING_WORLD_TOP, buildingWorldTop);
                data.putExtra(EXTRA_ARRAY_PATH, arrayFile.getAbsolutePath());
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * The message goes back under the "error" extra, together with RESULT_CODE_ERROR.
     */
    @Override
    public void finishWithError(String message) {
        Intent data = new Intent();

        data.putExtra("error", message);
        setResult(RESULT_CODE_ERROR, data);
        finish();
    }

    @Override
    public File getArrayFile() {
        return arrayFile;
    }

    /**
     * isPaused is cleared here and set in onPause, and this gates every toast and dialog shown
     * from game callbacks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public boolean isScopedStorageAllowed() {
        return scopedStorageAllowed;
    }

    /**
     * This first tries the vnd.youtube: scheme for an installed app. When no activity handles it,
     * the web watch page is opened in a browser instead.
     */
    @Override
    public void openVideo(String videoId) {
        try {
            AndroidLauncher.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)));
        } catch (ActivityNotFoundException ex) {
            AndroidLauncher.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId)));
        }
    }

    @Override
    public long getInstallResult() {
        // On API 30 and up without scoped storage access this returns RESULT_CODE_NEEDS_IMPORT;
        // otherwise it returns 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (scopedStorageAllowed)
                return 0;
            return RESULT_CODE_NEEDS_IMPORT;
        } else
            return 0;
    }

}
