/*
 * Runs the viewer's libGDX render loop: each frame clears the screen and waits for ResourceManager
 * to finish loading assets, then builds the screen for the edit mode once and afterwards renders
 * it and the HUD. The two selecting modes open the world database and make their screen at once;
 * placing and reviewing first create a native building on BackgroundExecutor and post screen
 * creation back to the render thread. Screens talk back through the GameHost methods, most of
 * which forward to the ViewerSession, and register their input with one shared InputMultiplexer.
 * The flags initialized, screenActive and disposing coordinate the loading phase, the screen phase
 * and shutdown.
 */
package com.talderex.isometricviewer;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.profiling.GLProfiler;
import com.talderex.isometricviewer.ViewerConstants.EditMode;
import com.talderex.isometricviewer.Screen.PlacingScreen;
import com.talderex.isometricviewer.Screen.Screens2D.Placing2DScreen;
import com.talderex.isometricviewer.Screen.Screens2D.Selecting2DScreen;
import com.talderex.isometricviewer.Screen.Screens3D.ReviewBuildingScreen;
import com.talderex.isometricviewer.Screen.Screens3D.PointPickingScreen;
import com.talderex.isometricviewer.Screen.Screens3D.Placing3DScreen;
import com.talderex.isometricviewer.Screen.WorldScreen;
import com.talderex.isometricviewer.Screen.WorldScreenControls;
import com.talderex.isometricviewer.Utils.BackgroundExecutor;
import com.talderex.isometricviewer.Utils.LevelDB.DatabaseHolder;
import com.talderex.isometricviewer.Utils.ResourceManager;
import com.talderex.isometricviewer.View.GUI.BaseHud;
import com.talderex.isometricviewer.View.GUI.SimpleHud;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.FutureTask;

/**
 * LibGDX game that sets up the selecting, placing or reviewing screen
 * and forwards the screens' callbacks to the ViewerSession.
 */
public class MainGame extends Game implements GameHost {
    /**
     * Installed as the app's input processor in create(); screens and HUDs add and remove their
     * processors through it.
     */
    private InputMultiplexer inputMultiplexer;
    private BaseHud hud;

    /**
     * Kept beside Game's own screen so that WorldScreenControls methods such as stopRendering and
     * closeDbOnExit can be called on it.
     */
    private WorldScreenControls currentScreen; //current playing screen

    /**
     * Created only when debug logging is on; it counts draw calls and vertices for the overlay.
     */
    private GLProfiler profiler;
    private SpriteBatch spriteBatch;

    private boolean isWorldFlat = false;

    /**
     * Holds the constructor's worldName; it is passed to DatabaseHolder.open as the path and
     * returned by getWorldName.
     */
    private String worldPath;
    private String buildingName; // building file or folder name
    private ViewerSession host;

    private EditMode gameMode; // selecting, placing or reviewing
    private boolean initialized = false; // set once the screen setup has started

    /**
     * Passed unchanged to the selecting screens.
     */
    private boolean skipConvexHull = false;
    private String buildingDir; // folder that holds the building

    /**
     * Building bounds and chunk counts, passed unchanged to the placing and review screens and to
     * nativeCreateBuilding.
     */
    private int bottomY, topY, chunksOnX, chunksOnY, buildingWorldTop;
    private int worldTop;
    private int maxSupportedBlock;

    /**
     * Origin of the debug text: the left edge and the screen height, read once in create().
     */
    private int screenHeight, textX;

    /**
     * False until a screen has been set; while false, render only updates the HUD, and pause and
     * resume are not forwarded.
     */
    private boolean screenActive = false;

    /**
     * Volatile because dispose() sets it while prepareBuilding reads it on a background thread.
     */
    private volatile boolean disposing = false;

    /**
     * Passed through makeBackup to the session.
     */
    public interface ActionCallback {
        void execute();
    }


    //-- Constructors -----------------------------------------------------
    public MainGame(EditMode gameMode, String worldName, ViewerSession host) {
        // Building fields stay null or zero with this constructor, so create() rejects it for
        // PLACING and REVIEWING.
        this.gameMode = gameMode;
        this.worldPath = worldName;
        this.host = host;
    }

    public MainGame(EditMode gameMode, String worldName, ViewerSession host,
                    final String folder,
                    final String name,
                    int bottomY, int topY,
                    int chunksOnX, int chunksOnY, int buildingWorldTop,
                    boolean isWorldFlat,
                    int worldTop, boolean skipConvexHull, int maxSupportedBlock ) {
        // Adds the building location, bounds and world settings that createNativeBuilding and the
        // screens read.
        this(gameMode, worldName, host);
        this.buildingDir = folder;
        this.buildingName = name;
        this.bottomY = bottomY;
        this.topY = topY;
        this.chunksOnX = chunksOnX;
        this.chunksOnY = chunksOnY;
        this.buildingWorldTop = buildingWorldTop;
        this.isWorldFlat = isWorldFlat;
        this.worldTop = worldTop;
        this.skipConvexHull = skipConvexHull;
        this.maxSupportedBlock = maxSupportedBlock;
    }


    // ------------------------------------ Started when we have assets loaded ----------------------------------------
    private void startPlacingOrReviewing() {
        // Called from render once assets have loaded; setting the flag first keeps later frames
        // from running this again while a background task is still working.
        initialized = true;

        // The string bundle for the device locale and the UV map are ready before any screen is
        // built.
        ResourceManager.getInstance().loadBundle(Locale.getDefault());
        ResourceManager.populateUvMap();

        if (gameMode != EditMode.SELECTING) { // placing and reviewing create the native building in the background first
            if (gameMode == EditMode.PLACING) {
                // Until the posted runnable sets the screen, screenActive stays false and render
                // only updates the loading HUD.
                FutureTask<Boolean> prepareBuildingTask = new FutureTask<>(this::prepareBuilding);

                BackgroundExecutor.submit(prepareBuildingTask);
            }
            else if (gameMode == EditMode.REVIEWING) {
                FutureTask<Boolean> prepareReviewTask = new FutureTask<>(this::prepareReview);

                BackgroundExecutor.submit(prepareReviewTask);
            }
            else if (gameMode == EditMode.SELECTING_3D) {
                DatabaseHolder.getInstance().open(worldPath, host);

                currentScreen = new PointPickingScreen(this, skipConvexHull);
                setScreen(currentScreen);
                screenActive = true;
            }
        }
        else {
            DatabaseHolder.getInstance().open(worldPath, host);

            currentScreen = new Selecting2DScreen(this, isWorldFlat, worldTop, skipConvexHull);
            setScreen(currentScreen);
            screenActive = true;
        }
    }

    //-- Place --------------------------------------------
    private Boolean prepareBuilding() throws Exception {
        // Runs on BackgroundExecutor; the native building is created before the database is
        // opened, and a failure in either is reported through onError and finishWithError.
        long schematic;
        try {
            schematic = createNativeBuilding();

            // init and load db for scenes
            DatabaseHolder.getInstance().open(worldPath, host);
        } catch (Exception e) {
            // Nothing reads the task's result, so the error is reported here; otherwise the viewer
            // would stay on the loading screen.
            host.onError(e);
            host.finishWithError("Bad building, try another");
            return false;
        }

        // Posted so the screen is created and set on the render thread, not on this executor
        // thread.
        Gdx.app.postRunnable(() -> showPlacingScreen(schematic));

        // If dispose() ran while the building was being made, there may be no screen whose
        // closeDbOnExit would close the database, so it is closed here.
        if (disposing) {
            DatabaseHolder.getInstance().close();
        }

        return true;
    }


    private void showPlacingScreen(long nativeBuildingPointer) {
        // The placing2d flag in the dimensionPrefs preferences chooses the 2D screen; it defaults
        // to false, which gives the 3D screen.
        currentScreen = Gdx.app.getPreferences("dimensionPrefs").getBoolean("placing2d", false) ?
                new Placing2DScreen(this, nativeBuildingPointer, buildingDir, buildingName, bottomY, topY, chunksOnX, chunksOnY, buildingWorldTop, isWorldFlat, worldTop, maxSupportedBlock) :
                new Placing3DScreen(this, nativeBuildingPointer, buildingDir, buildingName, bottomY, topY, chunksOnX, chunksOnY, buildingWorldTop, isWorldFlat, worldTop, maxSupportedBlock);

        setScreen(currentScreen);

        screenActive = true;
    }



    //-- Review -------------------------------------------
    private Boolean prepareReview() throws Exception {
        // Unlike prepareBuilding, this opens no database; only the native building is made before
        // the review screen is posted.
        long schematic;
        try {
            schematic = createNativeBuilding();
        } catch (Exception e) {
            // As in prepareBuilding, the error is reported here, not left in the unread task.
            host.onError(e);
            host.finishWithError("Bad building, try another");
            return false;
        }

        Gdx.app.postRunnable(() -> showReviewScreen(schematic));

        return true;
    }

    private void showReviewScreen(long nativeBuildingPointer) {
        currentScreen = new ReviewBuildingScreen(this, nativeBuildingPointer, buildingDir, buildingName, bottomY, topY, chunksOnX, chunksOnY, buildingWorldTop, maxSupportedBlock);

        setScreen(currentScreen);

        screenActive = true;
    }



    // -------------------------------- Toggles -------------------------------------
    public void cancelBuilding() {
        // Only a PlacingScreen can cancel; in any other screen, or before a screen exists, the
        // call does nothing.
        if (currentScreen != null && currentScreen instanceof PlacingScreen)
            ((PlacingScreen) currentScreen).cancelBuildingInstalling();
    }


    /**
     * Finishes the current world screen on the render thread
     */
    public void finishWorldScreen() {
        // Posted so finish() runs on the render thread; a current screen that is not a WorldScreen
        // is only logged.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    ((WorldScreen) currentScreen).finish();
                } catch (ClassCastException e) {
                    Gdx.app.error("tester", "current screen is not WorldScreen");
                }
            }
        });
    }


    // -------------------------------- GAME OVERRIDES ------------------------------------
    @Override
    public void create() {
        // Placing and reviewing need a building folder and name; without them the error is
        // reported and setup stops here, leaving hud and inputMultiplexer null.
        if (gameMode == EditMode.PLACING || gameMode == EditMode.REVIEWING) {
            if (buildingDir == null || buildingName == null) {
                host.onError(new Exception("file Path or Name is null"));
                host.finishWithError("Bad building, try another");

                return;
            }
        }

        inputMultiplexer = new InputMultiplexer();
        // Every later input registration goes through this one multiplexer.
        Gdx.input.setInputProcessor(inputMultiplexer);

        // This first HUD is shown while assets load and is replaced when a screen calls setHud.
        hud = new SimpleHud();
        hud.showIndicatorHidePanel();

        if (ViewerConstants.debugLogEnabled) {
            profiler = new GLProfiler(Gdx.graphics);
            profiler.enable();

            spriteBatch = new SpriteBatch();

            // The text is drawn with its top at the screen height, so the overlay sits in the
            // top-left corner.
            screenHeight = Gdx.graphics.getHeight();
            textX = 0;
        }
    }

    @Override
    public void render() {
        // Color and depth are cleared every frame, including while assets are still loading.
        Gdx.gl.glClearColor(ViewerConstants.CLEAR_RED, ViewerConstants.CLEAR_GREEN, ViewerConstants.CLEAR_BLUE, ViewerConstants.CLEAR_ALPHA);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // keep the hud updated while the assets are still loading
        if (!screenActive && hud != null) {
            hud.updateStage(Gdx.graphics.getDeltaTime());
        }

        // updateAssets returns false while assets are still loading; the frame ends here until
        // loading completes.
        if (!ResourceManager.getInstance().updateAssets()) {
            return;
        }

        if (!initialized)
            startPlacingOrReviewing();

        // super.render draws Game's current screen; from now on the HUD is updated here, after the
        // screen, instead of in the loading branch above.
        if (screenActive) {
            super.render();

            if (hud != null) {
                hud.updateStage(Gdx.graphics.getDeltaTime());
            }

            if (ViewerConstants.debugLogEnabled) {
                if (spriteBatch == null || profiler == null)
                    return;

                spriteBatch.begin();

                Runtime javaRt = Runtime.getRuntime();

                // Heap in use is total minus free, in kb: a 65536 kb heap with 16384 kb free gives
                // (67108864 - 16777216) / 1024 = 49152 kb.
                long javaUsedKb = (javaRt.totalMemory() - javaRt.freeMemory()) / 1024;
                long javaMaxKb = javaRt.maxMemory() / 1024;

                DebugLog
                        .getInstance()
                        .appendLine("Draw calls: ").appendInt(profiler.getDrawCalls())
                        .appendLine("JVM heap used: ").appendLong(javaUsedKb).append(" kb, max: ").appendLong(javaMaxKb)
                        .appendLine("Native heap used: ").appendLong(host.getNativeHeapUsedKb()).append(" kb, max: ").appendLong(host.getNativeHeapSizeKb())
                        .appendLine("Vertices total: ").appendFloat(profiler.getVertexCount().total)
                        .appendLine("Fps: ").appendInt(Gdx.graphics.getFramesPerSecond());

                ResourceManager.getInstance().getFont().draw(spriteBatch, DebugLog.getInstance().getBuilder(), textX, screenHeight);

                spriteBatch.end();
                // Resetting the profiler and clearing the log makes every overlay line describe a
                // single frame.
                profiler.reset();
                DebugLog.getInstance().clear();
            }
        }
    }

    @Override
    public void pause() {
        // Before a screen is set there is nothing to pause or resume.
        if (screenActive)
            super.pause();
    }

    @Override
    public void resume() {
        if (screenActive)
            super.resume();
    }

    @Override
    public void resize(int width, int height) {
        // The HUD is resized before Game passes the new size on to the current screen.
        if (hud != null) {
            hud.resize(width, height);
        }

        super.resize(width, height);
    }

    @Override
    public void dispose() {
        // Set first so that a building task still running closes the database it opens.
        disposing = true;

        // When no screen has been set nothing is closed here; the building task covers that case
        // through disposing.
        if (currentScreen != null) {
            currentScreen.stopRendering();

            (currentScreen).closeDbOnExit();
            currentScreen.dispose();
        }

        if (hud != null)
            hud.disposeStage();

        // Frees the shared ResourceManager assets loaded during startup.
        ResourceManager.getInstance().dispose();

        if (ViewerConstants.debugLogEnabled) {
            if (spriteBatch != null)
                spriteBatch.dispose();

            if (profiler != null) {
                profiler.disable();
            }
        }
    }


    @Override
    public void setCurrentScreen(Screen screen) {
        // The old screen is disposed before Game.setScreen hides it and shows and resizes the new
        // one; currentScreen must already be set, and the new screen must be a
        // WorldScreenControls, or the cast fails.
        currentScreen.dispose();


        currentScreen = (WorldScreenControls) screen;
        setScreen(screen);
    }

    @Override
    public void setHud(final BaseHud hud) {
        // The old stage is removed from the multiplexer if it is registered there, and disposed
        // either way: the loading HUD made in create() is never registered.
        if (this.hud != null) {
            removeInputProcessor(this.hud.getStage());
            this.hud.disposeStage();
        }

        // A null argument only removes and disposes the current stage.
        if (hud != null) {
            this.hud = hud;
            addInputProcessor(this.hud.getStage());
        }
    }



    // ---------------------------------- GAME HOST METHODS -----------------------------------------------------

    @Override
    public ViewerSession getSession() { return host; }

    @Override
    public boolean isWorldFlat() {
        return isWorldFlat;
    }

    @Override
    public void addInputProcessor(InputProcessor processor) {
        // The identity check keeps a processor from being added twice; InputMultiplexer hands
        // events to processors in the order they were added.
        if (inputMultiplexer.getProcessors().contains(processor, true))
            return;

        inputMultiplexer.addProcessor(processor);
    }

    @Override
    public void removeInputProcessor(InputProcessor processor) {
        // Removing a processor that is not registered does nothing.
        if (inputMultiplexer.getProcessors().contains(processor, true))
            inputMultiplexer.removeProcessor(processor);
    }

    @Override
    public String getWorldName() {
        return worldPath;
    }

    @Override
    public void setProgress(int progress) {
        host.updateProgress(progress);
    }

    @Override
    public void finishInstall(long result) {
        host.finishInstall(result);
    }

    @Override
    public long getInstallResult() {
        return host.getInstallResult();
    }

    @Override
    public int getWorldTop() { return worldTop; }

    @Override
    public void showFinishDialog(boolean showFinaliseDialogs) {
        host.showFinishDialog(showFinaliseDialogs);
    }

    @Override
    public void hideInstallCancelButton() {
        host.hideInstallCancelButton();
    }

    @Override
    public void onMessage(String message) {
        host.onMessage(message);
    }

    @Override
    public File getArrayFile() {
        return host.getArrayFile();
    }

    @Override
    public void finishWithError(String message) {
        host.finishWithError(message);
    }

    @Override
    public void onInstallProgress(int progress) {
        host.onInstallProgress(progress);
    }

    @Override
    public void exit() {
        // Leaving the game maps to cancelling the session.
        host.cancel();
    }

    @Override
    public void onError(Exception e) {
        host.onError(e);
    }


    @Override
    public void onFinish() {
        // Finishing hands the building back through the session's returnBuilding.
        host.returnBuilding();
    }


    @Override
    public void finishWithSelection(int bottomY, int topY, int chunksOnY, int chunksOnX, int buildingWorldTop) {
        // The order is chunksOnY then chunksOnX, the reverse of the constructor's; the values pass
        // through unchanged.
        host.finishWithSelection(bottomY, topY, chunksOnY, chunksOnX, buildingWorldTop);
    }

    @Override
    public void showMessage(String message, int option) {
        host.showMessage(message, option);
    }


    @Override
    public void makeBackup(ActionCallback callback) {
        host.makeBackup(callback);
    }

    @Override
    public long createNativeBuilding() {
        // Called on the background executor from prepareBuilding and prepareReview; the
        // isDirectory flag tells the native builder whether the building path is a folder, and the
        // returned long becomes the screens' nativeBuildingPointer.
        return PlacingScreen.nativeCreateBuilding(
                buildingDir,
                buildingName,
                new File(buildingDir, buildingName).isDirectory(),
                buildingWorldTop,
                topY,
                bottomY,
                chunksOnX,
                chunksOnY,
                maxSupportedBlock
        );
    }

    @Override
    public int getMaxSupportedBlock() {
        return this.maxSupportedBlock;
    }
}
