/*
 * Lists world backups and restores the one the user clicks over the game's copy of that world.
 * onCreate finds or creates the backups folder, indexes it with WorldsManager and fills a
 * ListView. A click, taken only while idle, shows a progress dialog tagged "dialog" and runs the
 * restore on a background executor. Below Android R the restore copies plain files; on R and later
 * it goes through the Storage Access Framework document tree. Success and handled failures set
 * idle back and dismiss the dialog on the UI thread with a toast.
 */
package com.talderex.isometricviewer;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talderex.isometricviewer.Utils.BackgroundExecutor;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.FutureTask;

public class
BackupsListActivity extends WorldsManagerActivity
{

    /**
     * The same folder name is used under the app's external files folder and under the public
     * Documents folder.
     */
    public static final String WORLDS_BACKUPS_DIR = "worldsBackups";
    private File backupsDir;
    private WorldsManager backupsIndex;
    private ItemListAdapter adapter;
    /**
     * Set false when a restore starts and true again when it ends or fails; while false, list
     * clicks are ignored.
     */
    private boolean idle = true;

    private static File getExternalBackupsDir( Context context ) {
        return new File(context.getExternalFilesDir(null), WORLDS_BACKUPS_DIR);
    }

    /**
     * If the app-specific folder already exists, it is returned at once. Otherwise a version_N
     * folder under Documents/worldsBackups is tried, and any exception falls back to creating the
     * app-specific folder.
     */
    public static File createBackupsDir( final Context context )
    {
        File dir = getExternalBackupsDir(context);
        if ( dir.exists() ) return dir;

        try {
            File backup = new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOCUMENTS).getAbsolutePath(), WORLDS_BACKUPS_DIR );
            if ( !backup.exists() ) backup.mkdir();

            // check backup versions
            File[] versions = backup.listFiles();
            int version = 0;
            if ( versions != null && versions.length > 0 )
            {
                // Stops at the first folder holding a readable testAccess and uses its number. If
                // none is readable, the highest number seen plus one is used; for example,
                // unreadable version_0 and version_1 give version_2.
                for ( int q=0, len=versions.length; q<len; ++q )
                {
                    File versionDir = versions[q];
                    // Each entry name must hold "_" followed by an integer, as in "version_3"
                    // giving 3. A name without one throws, and the catch below then falls back to
                    // the app-specific folder.
                    String versionName = versionDir.getName().split("_")[1];
                    File backupVersion = new File(versionDir, "testAccess");
                    int backupVersionName = Integer.parseInt(versionName);
                    if (backupVersionName > version) version = backupVersionName;
                    if (backupVersion.exists() && backupVersion.canRead()) {
                        version = backupVersionName;
                        break;
                    }
                    if (q == len - 1)
                        version = version + 1;
                }
            }
            // With an empty or unlistable Documents folder, version stays 0 and "version_0" is
            // used.
            File current = new File(backup, "version_" + version);
            File accessFile = new File(current, "testAccess");
            if (!current.exists()) current.mkdir();
            // The testAccess marker lets a later call recognise this folder as readable and reuse
            // it.
            if (!accessFile.exists())
                accessFile.createNewFile();
            // If the folder could not be made, control reaches the app-specific fallback instead.
            if (current.exists()) return current;
        } catch (Exception ignored) {

        }
        // fall back to the app-specific folder
        dir.mkdir();
        return dir;
    }

    public static void dismissDialog( Activity activity ) {
       // Posts to the UI thread, so restore code on a background thread can call it; a null
       // activity is ignored.
       if ( activity != null ) activity.runOnUiThread(() -> dismissDialogNow(activity));
    }

    private static void dismissDialogNow( Activity activity ) {
        // Finds the fragment that showProgressDialog added under the tag "dialog".
        Fragment prev = activity
                .getFragmentManager()
                .findFragmentByTag("dialog")
        ;
        if ( prev != null )
            ((ProgressDialogFragment) prev).dismissAllowingStateLoss();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * These overrides leave the inherited callbacks empty, so the onMessage and onError calls in
     * the restore paths have no effect on this screen.
     */
    @Override
    protected void onNoWorldsFound() {
        // noop
    }

    @Override
    public void onMessage( String key ) {
        // noop
    }

    @Override
    public void onError( Exception e ) {
        // noop
    }

    @Override
    protected void onWorldsLoadingFinished() {
        // noop
    }

    @Override
    protected void onWorldsFound() {
        // noop
    }

    @Override
    protected void onWorldsLoadingStarted() {
        // noop
    }

    @Override
    protected void onWorldsLoaded() {
        // noop
    }

    @Override
    protected void showMinecraftVersionImage() {
        // noop
    }

    // Ends a failed restore on the UI thread: the next click is taken and the dialog goes.
    private void showErrorMessage() {
        idle = true;
        dismissDialog(this);
        AndroidLauncher.showErrorToast(
                getString(R.string.restore_error),
                this
        );
    }

    private void onRestoreFinished() {
        dismissDialog(this);
        AndroidLauncher.showInfoToast(
                getString(R.string.restore_finished),
                getApplicationContext()
        );
    }

    /**
     * Runs on a background thread. It resolves the persisted tree URI for worldsPath and builds
     * the document URI of the world's folder inside it, then copies the backup db there. It
     * returns false after showing the error when no tree id is found or a step throws.
     */
    private Boolean restoreFromDocumentTree(String folder) throws Exception {
        final Uri parentDoc;
        final File source = new File(backupsDir, folder + "/db");
        final Uri treeUri = findPersistedUri(worldsPath);

        // Also stores the tree id in documentTreeId, which the db URI below is built from.
        if ((documentTreeId = getWorldsFolderPath(treeUri)) != null) {
            parentDoc = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, documentTreeId + "/" + folder);
        } else {
            parentDoc = null;
        }
        if (parentDoc == null) {
            runOnUiThread(this::showErrorMessage);
            return false;
        }
        try {
            long time = System.currentTimeMillis();
            // copy into a new folder first, replace the old db only if the copy is not empty
            Uri child = DocumentsContract.createDocument(getContentResolver(), parentDoc, DocumentsContract.Document.MIME_TYPE_DIR, "newDB");
            FileUtils.copyToUri(getContentResolver(), source, child);
            long created = FileUtils.getTreeSize(getContentResolver(), child);
            if (created > 0) {
                Uri oldDb = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, documentTreeId + "/" + folder + "/db");
                DocumentsContract.deleteDocument(getContentResolver(), oldDb);
                DocumentsContract.renameDocument(getContentResolver(), child, "db");
                onMessage( "restoreWorldEnd" );
            } else {
                onError( new Exception( "can't restore backup, created folder has zero size" ) );
            }
            Log.d("tester", "restoring backup took " + (System.currentTimeMillis() - time) + " ms");
        } catch (Exception e) {
            onError(e);
            Log.e("tester", "can not restore: " + e.getMessage());
            runOnUiThread(this::showErrorMessage);
            return false;
        }
        idle = true;
        // The finish UI is posted only while the activity is neither finishing nor destroyed.
        if ( !isFinishing() && !isDestroyed() ) runOnUiThread( this::onRestoreFinished );
        return true;
    }

    /**
     * Liveness is checked again here because the activity can finish between the post and this run
     * on the UI thread.
     */
    private void onRestoreFinishedIfAlive() {
        if ( !isFinishing() && !isDestroyed() ) {
            dismissDialog(this);
            AndroidLauncher.showInfoToast(getString(R.string.restore_finished), getApplicationContext());
        }
    }

    /**
     * The backup is copied into "newDB" next to the world's db first; the old db is deleted and
     * "newDB" renamed only after the copy succeeded. An error from any step is passed to onError
     * and shown.
     */
    private Boolean restoreFromFiles( File worldDb, File backupDb ) throws Exception
    {
        try {
            File newDb = new File( worldDb.getParentFile(), "newDB" );
            // A newDB left by an earlier failed restore is removed first, so old files do not mix
            // into the new copy.
            FileUtils.deleteRecursively( newDb );
            FileUtils.copyRecursively( backupDb, newDb );
            FileUtils.deleteRecursively( worldDb );
            // renameTo reports failure by returning false, so it is turned into an exception to
            // reach the error path.
            if ( !newDb.renameTo( worldDb ) ) throw new IOException( "can't rename " + newDb );
            onMessage( "restoreWorldEnd" );
        } catch ( Exception e ) {
            onError( e );
            runOnUiThread( this::showErrorMessage );
            return false;
        }

        idle = true;
        if ( !isFinishing() && !isDestroyed() ) runOnUiThread( this::onRestoreFinishedIfAlive );
        return true;
    }

    private void onBackupSelected( AdapterView adapter, View view, int n, long id )
    {
        if ( !idle ) return; // ignore clicks while a restore is running
        // Clicks arrive on the UI thread, so this check and set cannot race with another click.
        idle = false;

        // n is the clicked position, used as an index into backupsIndex.getWorlds(), the same call
        // whose result setupList gave the adapter.
        startRestore(backupsIndex.getWorlds().get(n));
    }

    private void startRestore( WorldInfo entry )
    {
        onMessage( "restoreWorldStart" );
        showProgressDialog( getFragmentManager(), ViewerConstants.EditMode.RESTORING );

        String worldFolder = entry.getName( );
        if ( worldFolder != null ) {
                // Below R the world folder is reached through plain File paths; from R on only
                // through the persisted document tree for worldsPath.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    File backupDb = new File( backupsDir, worldFolder + "/db" ); // path to backup db folder
                    File worldDb = new File(worldsFolder, worldFolder + "/db"); // game's world db folder
                    BackgroundExecutor.submit( new FutureTask<>( () -> restoreFromFiles( worldDb, backupDb ) ) ); // restore must not run on the main thread
                    return;
                } else {
                    if (worldsPath != null) {
                        BackgroundExecutor.submit(new FutureTask<>(() -> restoreFromDocumentTree(worldFolder))); // restore must not run on the main thread
                        return;
                    }
                }
        }
        // Reached when the entry has no name, or on R and later when worldsPath is null. The
        // dialog's transaction runs first, so that showErrorMessage finds the dialog to dismiss.
        getFragmentManager().executePendingTransactions();
        showErrorMessage();
    }

    /**
     * The fragment is added under the tag "dialog" that dismissDialogNow looks for.
     * commitAllowingStateLoss lets it be added even after state was saved, and the add is applied
     * asynchronously.
     */
    public static void showProgressDialog(FragmentManager fm, ViewerConstants.EditMode mode) {
        ProgressDialogFragment working = new ProgressDialogFragment();
        working.setMode( mode );
        if ( !working.isAdded() ) fm.beginTransaction().add( working,"dialog" ).commitAllowingStateLoss();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setTitle( R.string.backups_title );

        // getSupportActionBar returns null when the theme has no action bar, so the up button is
        // enabled only when one exists.
        if ( getSupportActionBar() != null ) getSupportActionBar().setDisplayHomeAsUpEnabled( true );

        setContentView( R.layout.backups_list );

        // backupsDir must be set here, before setupList and before any restore reads it.
        backupsDir = createBackupsDir( this );
        backupsIndex = new WorldsManager(backupsDir.getAbsolutePath());
        setupList();
    }

    private void setupList() {
        // The list is left empty if no index was built.
        if ( backupsIndex == null ) return;
        ListView v = findViewById( R.id.backups_list_view );
        adapter = new ItemListAdapter( backupsIndex.getWorlds() );
        v.setAdapter( adapter );
        v.setOnItemClickListener( this::onBackupSelected );
    }

    @Override
    public void onStatus( String label, String value ) {}
}
