/*
 * Shows a chosen image, runs BlockImageGenerator on it from the toolbar's generate item, and
 * handles the generator's callbacks. startCreating adds a progress dialog and setProgress feeds
 * it. finishCreating shows the generated PNG, writes the block bytes to a cache file, records
 * bottomY and chunksOnX, and adds the save dialog; error and cancel stop the run. The
 * imageIsGenerated and canClickOnGenerateBtn flags are set by these callbacks. They gate
 * saveImage, which copies the PNG to shared storage, and importToMinecraft, which hands the block
 * file and its dimensions to the world list activity.
 */
package com.talderex.photocrafter.Controller;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.talderex.isometricviewer.Utils.BackgroundExecutor;
import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.photocrafter.Activity.BaseFragment;
import com.talderex.photocrafter.Activity.WorldListWIthAdsActivity;
import com.talderex.photocrafter.AdsManager;
import com.talderex.photocrafter.AppSingleton;
import com.talderex.photocrafter.Model.ResourceManager;
import com.talderex.photocrafter.R;
import com.talderex.photocrafter.Service.BlockImageGenerator;
import com.talderex.photocrafter.View.Dialog.OptionsDialogFragment;
import com.talderex.photocrafter.View.Dialog.ProgressDialogFragment;
import com.talderex.photocrafter.View.Dialog.SaveDialogFragment;
import com.talderex.photocrafter.View.SplitToolbar;
import com.talderex.photocrafter.View.TouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

import es.dmoral.toasty.Toasty;

/**
 * Serves as both the generator's creation listener and the progress dialog's listener, so
 * generation events and dialog actions such as cancel return to this same instance.
 */
public class GeneratingFragment extends BaseFragment implements BlockImageGenerator.CreationListener, ProgressDialogFragment.ProgressDialogListener {

    private TouchImageView spareImageView;
    private SubsamplingScaleImageView loadedImageView;

    /**
     * Read once in onCreate and passed to every generator run; it stays the original path even
     * after onSaveInstanceState rewrites the argument.
     */
    private String pathToOriginalImage;
    /**
     * Set to generated.png in the activity's files directory; the generator writes there and both
     * save paths read from it.
     */
    public String pathToGeneratedImage;
    /**
     * Cache file named "tempReading" holding the raw block bytes; importToMinecraft passes its
     * directory and name as separate extras.
     */
    public File objectBlocksArrayFile;

    public static final String PATH_ARG = "pathToOriginalImage";
    /**
     * Request code matched in onRequestPermissionsResult to recognise this fragment's storage
     * request.
     */
    private static final int WRITE_STORAGE_PERM = 12312;

    private ProgressDialogFragment progressDialog;
    private SaveDialogFragment saveDialog;
    private OptionsDialogFragment optionsDialog;
    private BlockImageGenerator pixelArtCreator;
    /**
     * Cleared when a run starts, so repeated presses of generate start no second generator;
     * finishCreating and cancel set it back, and error reaches cancel.
     */
    private boolean canClickOnGenerateBtn = true;
    /**
     * Set only in finishCreating; saving, importing and onSaveInstanceState all check it.
     */
    private boolean imageIsGenerated = false;
    /**
     * Values from the last finishCreating, forwarded unchanged as intent extras on import.
     */
    private int bottomY, chunksOnX;

    public GeneratingFragment() {
    }

    /**
     * Keeps the image path in the arguments bundle, so it is still there when the system recreates
     * the fragment.
     */
    public static GeneratingFragment newInstance(String pathToImage) {
        GeneratingFragment fragment = new GeneratingFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PATH_ARG, pathToImage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fields, including the running generator, the flags and the dialogs, across
        // configuration changes, so callbacks from a run in progress still reach this instance.
        setRetainInstance(true);

        pathToOriginalImage = getArguments().getString(PATH_ARG);

        // Both output paths depend on the activity's cache and files directories, so they are set
        // inside the activity callback.
        this.getAvailableActivity(activity -> {
            ResourceManager.getInstance().init(activity.getAssets());
            objectBlocksArrayFile = new File(activity.getCacheDir(), "tempReading");
            pathToGeneratedImage = activity.getFilesDir().getAbsolutePath() + "/generated.png";
        });

        saveDialog = new SaveDialogFragment();

        optionsDialog = new OptionsDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_generating, container, false);

        loadedImageView = rootView.findViewById(R.id.loaded_image);

        // Reads the argument, not the field, so after onSaveInstanceState has replaced it with the
        // generated path a recreated view shows the generated image.
        String imagePath = getArguments().getString(PATH_ARG);

        if (imagePath != null) {
            loadedImageView.setImage(ImageSource.uri(imagePath));
            AppSingleton.logEvent("ImageLoaded");
        } else
            AppSingleton.logEvent("ErrorLoadingImage");

        // If the image can't be loaded, fall back to a sampled bitmap in the spare view.
        loadedImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {

            @Override public void onReady() {}
            @Override public void onImageLoaded() {}
            @Override public void onPreviewLoadError(Exception e) {}
            @Override public void onPreviewReleased() {}
            @Override public void onTileLoadError(Exception e) {}

            @Override
            public void onImageLoadError(Exception e) {
                // The spare view is looked up and shown only on a load error; finishCreating
                // checks it for null and visibility before hiding it again.
                spareImageView = rootView.findViewById(R.id.spare_image);
                spareImageView.setVisibility(View.VISIBLE);

                getAvailableActivity(new ActivityCallback() {
                    @Override
                    public void onActivityAvailable(Activity activity) {
                        try {
                            spareImageView.setImageBitmap(ResourceManager.decodeSampledBitmapFromPath(imagePath, new BitmapFactory.Options(),
                                    activity.getContentResolver()));

                        } catch (IOException e1) {
                            AppSingleton.logException(e1);
                        }
                    }
                });
            }
        });

        // After recreation the fragment manager restores a progress dialog that was showing;
        // reattaching the listener lets its cancel reach this fragment and lets setProgress update
        // it.
        ProgressDialogFragment shownProgressDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("ProgressDialogFragment");
        if (shownProgressDialog != null) {
            progressDialog = shownProgressDialog;
            shownProgressDialog.setProgressListener(this);
        }

        final SplitToolbar toolbar = rootView.findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();

                    if (id == R.id.action_load_another_image) {
                        AppSingleton.logEvent("LoadAnotherImage");

                        getAvailableActivity(new ActivityCallback() {
                            @Override
                            public void onActivityAvailable(Activity activity) {
                                activity.finish();
                            }
                        });

                    } else if (id == R.id.action_options) {
                        AppSingleton.logEvent("Options");
                        // The same optionsDialog instance is added each time; the generate branch
                        // later reads its maximum width and height from it.
                        getFragmentManager().beginTransaction()
                                .add(optionsDialog, "optionsDialog").commitAllowingStateLoss();

                    } else if (id == R.id.action_generate) {
                        // Ignores the press while a run is in progress.
                        if (canClickOnGenerateBtn) {
                            canClickOnGenerateBtn = false;

                            AppSingleton.logEvent("Generate");

                            // A new generator per run, so pixelArtCreator always holds the latest
                            // one for cancel and onDestroy to stop.
                            pixelArtCreator = new BlockImageGenerator(GeneratingFragment.this);

                            getAvailableActivity(new ActivityCallback() {
                                @Override
                                public void onActivityAvailable(Activity activity) {
                                    // The maximum dimensions are read at the moment of the press,
                                    // so changes made in the options dialog apply to the next run.
                                    pixelArtCreator.start(optionsDialog.getMaxWidth(activity), optionsDialog.getMaxHeight(activity), pathToOriginalImage, pathToGeneratedImage, activity.getContentResolver());
                                }
                            });
                        }
                    }

                    return true;
                }
            });
        }

        // The menu is inflated after the click listener is set, and only when the layout has this
        // toolbar.
        if (toolbar != null)
            toolbar.inflateMenu(R.menu.menu_generating);

        return rootView;

    }

    /**
     * Only after a successful generation does this start the world list activity in placing mode,
     * with the block file and the stored bottomY and chunksOnX; otherwise it shows the "please
     * generate" toast.
     */
    public void importToMinecraft() {
        getAvailableActivity(new ActivityCallback() {
            @Override
            public void onActivityAvailable(Activity activity) {
                if (imageIsGenerated) {
                    Intent intent = new Intent(activity, WorldListWIthAdsActivity.class);
                    intent.putExtra("mode", ViewerConstants.EditMode.PLACING);
                    // The file path and file name go as separate extras, so the receiver rebuilds
                    // the cache file location from them.
                    intent.putExtra("filePath", objectBlocksArrayFile.getParentFile().getAbsolutePath());
                    intent.putExtra("fileName", objectBlocksArrayFile.getName());
                    intent.putExtra("bottomY", bottomY);
                    intent.putExtra("topY", 255);
                    intent.putExtra("chunksOnY", 1);
                    intent.putExtra("chunksOnX", chunksOnX);
                    intent.putExtra("buildingWorldTop", BlockImageGenerator.MAX_HEIGHT);

                    startActivity(intent);

                } else {
                    Toasty.info(activity, activity.getResources().getString(R.string.please_generate_image), Toast.LENGTH_LONG, true).show();
                }
            }
        });
    }

    /**
     * A missing source returns at once, without creating dst and without throwing.
     */
    private void copyImage(String src, File dst) throws IOException {

        File source = new File(src);

        if (!source.exists())
            return;

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(source).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();

            // Copies the whole file in one transfer, from position 0 up to the input channel's
            // size.
            if (outChannel != null && inChannel != null)
                outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            // Both channels are closed in finally, even when the transfer throws, and the
            // exception still reaches the caller.
            if (inChannel != null) {
                inChannel.close();
            }

            if (outChannel != null) {
                outChannel.close();
            }
        }


    }

    /**
     * UI work is posted with runOnUiThread, while the block file write and the field updates run
     * on the calling thread.
     */
    @Override
    public void finishCreating(final byte[] objectBlocksArray, int chunksOnX, int bottomY) {
        AppSingleton.logEvent("GeneratedPixelArt");

        getAvailableActivity(new ActivityCallback() {
            @Override
            public void onActivityAvailable(Activity activity) {

                // Makes the newly written PNG known to the media scanner.
                MediaScannerConnection.scanFile(activity, new String[]{pathToGeneratedImage}, null, null);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the main thread, after the progress dialog's own add has run.
                        dismissProgressDialog();

                        // Replaces the preview with the generated PNG; the null check covers a
                        // callback that arrives while no view exists.
                        if (loadedImageView != null)
                            loadedImageView.setImage(ImageSource.uri(pathToGeneratedImage));

                        if (spareImageView != null && spareImageView.getVisibility() == View.VISIBLE) {
                            spareImageView.setImageBitmap(null);
                            spareImageView.setVisibility(View.GONE);
                        }
                    }
                });

            }
        });

        // Written before imageIsGenerated is set, so on this thread the file is complete by the
        // time import becomes possible.
        saveBlocksArray(objectBlocksArray);

        this.bottomY = bottomY;
        this.chunksOnX = chunksOnX;

        // Re-enables generate, and from here on saving and importing are allowed.
        canClickOnGenerateBtn = true;
        imageIsGenerated = true;

        // This looks up the dialog by tag so repeated generations don't add a second save dialog.
        // On the main thread; the state-loss commit lets it run after onSaveInstanceState.
        getAvailableActivity(activity -> activity.runOnUiThread(() -> {
            // Casts the fragment found under the "saveDialog" tag, so that tag must only ever hold
            // a SaveDialogFragment.
            SaveDialogFragment alreadyAdded = (SaveDialogFragment) getFragmentManager().findFragmentByTag("saveDialog");
            if (alreadyAdded == null) // Check if not already present.
                getFragmentManager().beginTransaction().add(saveDialog, "saveDialog").commitAllowingStateLoss();
        }));

    }

    /**
     * Before the first startCreating, progressDialog is null and progress updates are dropped.
     */
    @Override
    public void setProgress(int progress) {
        if (progressDialog != null)
            progressDialog.setProgress(progress);
    }

    /**
     * Dismisses only a dialog that is attached; the state-loss variant also works after
     * onSaveInstanceState.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isAdded())
            progressDialog.dismissAllowingStateLoss();
    }

    /**
     * A new dialog is made for each run with the generator's maximum progress and tagged so that
     * onCreateView can find it after recreation.
     */
    @Override
    public void startCreating(int maxProgress) {
        try {
            progressDialog = ProgressDialogFragment.newInstance(maxProgress);
            progressDialog.setProgressListener(this);
            getFragmentManager().beginTransaction().add(progressDialog, "ProgressDialogFragment").commitAllowingStateLoss();
        } catch (NullPointerException e) {
            AppSingleton.logException(e);
            Log.e("tester", "startCreating: " + e.getMessage());

        }

    }

    /**
     * Shows the error toast, stops the run through cancel, and then ends the hosting activity, all
     * on the main thread.
     */
    @Override
    public void error() {
        getAvailableActivity(new ActivityCallback() {
            @Override
            public void onActivityAvailable(Activity activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasty.error(activity, getString(R.string.generating_error), Toast.LENGTH_LONG, true).show();
                        GeneratingFragment.this.cancel();
                        activity.finish();
                    }
                });
            }
        });
    }

    /**
     * Reached from the progress dialog listener and from error; it stops the generator, closes the
     * dialog and re-enables generate.
     */
    @Override
    public void cancel() {
        if (pixelArtCreator != null) pixelArtCreator.cancel();

        dismissProgressDialog();

        canClickOnGenerateBtn = true;
    }

    /**
     * Only API 31 and above go through MediaStore, once an image was generated. API 23 to 30
     * without the write permission ask for it first, and the grant path calls this method again.
     * Below 23 the permission is granted at install.
     */
    public void saveImage() {
        // On API 31 and above with no image generated, neither of the first two conditions holds,
        // so the else branch shows the "please generate" toast. API 29 and 30 with the permission
        // granted use the file-copy branch.
        if (Build.VERSION.SDK_INT > 30 && imageIsGenerated) saveImageInAndroidApi29AndAbove();

        else if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 30 && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_STORAGE_PERM);

        } else {
            getAvailableActivity(new ActivityCallback() {
                @Override
                public void onActivityAvailable(Activity activity) {
                    if (imageIsGenerated) {
                        // Creates the shared Pictures/Photocrafter folder. If it still does not
                        // exist afterwards, a fixed fallback directory is tried instead.
                        File dest = new File(Environment.getExternalStorageDirectory().getPath() + "/Pictures/Photocrafter");
                        dest.mkdirs();

                        if (!dest.exists()) {
                            dest = new File("/mnt/emmc/Android/data/Photocrafter");
                            dest.mkdirs();
                        }

                        // The file name follows the pattern Photocrafter-yyyyMMdd_HHmmss.png, so
                        // saves made in different seconds never overwrite each other.
                        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        String fileName = "Photocrafter" + '-' + timestamp + ".png";

                        File destination = new File(dest, fileName);

                        try {
                            copyImage(pathToGeneratedImage, destination);
                            // Scanning the copied file makes it visible to gallery apps.
                            MediaScannerConnection.scanFile(activity, new String[]{destination.toString()}, null, null);

                            String imgSaved = getResources().getString(R.string.image_saved);
                            AppSingleton.logEvent("ImageSaved");
                            Toasty.success(activity, imgSaved, Toast.LENGTH_LONG, true).show();

                        } catch (Exception e) {
                            AppSingleton.logException(e);
                            Toasty.error(activity, "Error", Toast.LENGTH_LONG, true).show();
                        }

                        // Runs after both a successful copy and a failed one, with a no-op
                        // completion callback.
                        AdsManager.getInstance().showAd(() -> {
                        }, activity);

                    } else {
                        String pleaseGenerateImage = getResources().getString(R.string.please_generate_image);

                        Toasty.info(activity, pleaseGenerateImage, Toast.LENGTH_LONG, true).show();
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the first permission and result are checked, since this request asks for exactly
        // one. An interrupted request delivers empty arrays and counts as denied.
        if (requestCode == WRITE_STORAGE_PERM)
            if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                saveImage();

            else if (Build.VERSION.SDK_INT >= 23) {
                // Reached on denial or an empty result; below API 23 no message is shown.
                Toasty.error(getContext(), "Please, grant permission to write on your sd card").show();
            }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a generation still in progress before the shared background pool is shut down;
        // with a retained instance this happens only when the fragment is finally destroyed.
        if (pixelArtCreator != null) pixelArtCreator.cancel();

        BackgroundExecutor.shutdownPool();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Replaces the argument so a recreated view loads the generated image rather than the
        // original.
        if (imageIsGenerated)
            getArguments().putString(PATH_ARG, pathToGeneratedImage);
    }

    /**
     * Inserts a MediaStore image record named Photocrafter-yyyyMMdd_HHmmss with MIME type
     * image/png, placed in DCIM from API 29 on, then copies the generated PNG into it. On success
     * it shows a toast, logs the event and shows an ad.
     */
    public void saveImageInAndroidApi29AndAbove() {
        getAvailableActivity(activity -> {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Photocrafter" + '-' + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

                ContentResolver resolver = activity.getContentResolver();
                Uri uri = null;

                // An IOException here deletes the half-made record, logs it and shows "Error", as
                // the outer catch does for any other exception.
                try {
                    // A null URI means no record was created; it is turned into an IOException so
                    // that the handler below treats it like any other failure.
                    uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    if (uri == null)
                        throw new IOException("Failed to create new MediaStore record.");

                    // Make sure the new record can be opened for writing.
                    try (OutputStream stream = resolver.openOutputStream(uri)) {
                        if (stream == null)
                            throw new IOException("Failed to open output stream.");
                    }

                    try (FileInputStream fis = new FileInputStream(pathToGeneratedImage);
                         OutputStream out = resolver.openOutputStream(uri)) {
                        if (out == null)
                            throw new IOException("Failed to open output stream.");

                        // Copies in 1024-byte chunks until read returns -1 at end of file.
                        byte[] buffer = new byte[1024];
                        int count = fis.read(buffer);
                        while (count != -1) {
                            out.write(buffer, 0, count);
                            count = fis.read(buffer);
                        }

                        String imgSaved = getResources().getString(R.string.image_saved);
                        Toasty.success(activity, imgSaved, Toast.LENGTH_LONG, true).show();

                        AppSingleton.logEvent("ImageSaved");

                        // Unlike the file-copy branch of saveImage, the ad is shown here only
                        // after a successful copy.
                        AdsManager.getInstance().showAd(() -> {
                        }, activity);
                    }
                } catch (IOException e) {
                    // Deleting the record removes an entry that may be empty or only partly
                    // written.
                    if (uri != null) {
                        resolver.delete(uri, null, null);
                    }
                    AppSingleton.logException(e);
                    Toasty.error(activity, "Error", Toast.LENGTH_LONG, true).show();
                }
            } catch (Exception e) {
                AppSingleton.logException(e);

                Toasty.error(activity, "Error", Toast.LENGTH_LONG, true).show();
            }
        });
    }

    /**
     * Overwrites the cache file with the given bytes. Failures are logged and printed but not
     * rethrown, so finishCreating still marks the image as generated.
     */
    public void saveBlocksArray(final byte[] objectBlocksArray) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(objectBlocksArrayFile)) {
            fileOutputStream.write(objectBlocksArray);
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            AppSingleton.logException(e);
            e.printStackTrace();
        } catch (IOException e) {
            AppSingleton.logException(e);
            e.printStackTrace();
        }
    }
}
