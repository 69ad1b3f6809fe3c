/*
 * Shows a chunked world through a perspective camera and loads chunks around the camera in the
 * background. The constructor builds the camera, the viewport and the subclass HUD, then a
 * ChunksRenderer over a native world made from the open database. Each frame adjusts the chunk
 * radius to the frame rate and drops chunks outside the square window around the camera; if any
 * chunks inside are missing, it submits one task that adds them from the middle outward. The
 * render thread and that task share volatile flags and the renderer; dispose cancels the task and
 * frees the renderer either at once or when the task ends.
 */
package com.talderex.isometricviewer.Screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.talderex.isometricviewer.Controller.Input.CameraInputController;
import com.talderex.isometricviewer.Utils.LevelDB.DatabaseHolder;
import com.talderex.isometricviewer.Utils.GridPoint;
import com.talderex.isometricviewer.Utils.BackgroundExecutor;
import com.talderex.isometricviewer.View.ChunksRenderer;
import com.talderex.isometricviewer.View.GUI.BaseHud;
import com.talderex.isometricviewer.ViewerConstants;
import com.talderex.isometricviewer.DebugLog;
import com.talderex.isometricviewer.GameHost;

import java.io.IOException;
import java.util.concurrent.FutureTask;

import listeners.BuildingGuiListener;

public abstract class WorldScreen implements WorldScreenControls, BuildingGuiListener
{
    /**
     * The lowest radius the frame-rate control shrinks to, and also the starting radius.
     */
    private static final int MIN_CHUNKS_RADIUS_AROUND_PLAYER = 2;

    /**
     * Above this frame rate the radius grows, and below DECREASE_CHUNKS_FPS it shrinks; rates from
     * 20 to 40 inclusive leave it alone.
     */
    private static final int INCREASE_CHUNKS_FPS = 40;
    private static final int DECREASE_CHUNKS_FPS = 20;
    /**
     * The camera looks along negative z with y up; cameraLookAtMap restores these.
     */
    public static final Vector3 CAMERA_DIRECTION = new Vector3( 0, 0, -1 );
    public static final Vector3 CAMERA_UP = new Vector3( 0, 1, 0 );

    /**
     * Upper bound for the radius; set to 15 in the constructor.
     */
    protected int maxChunksRadiusAroundPlayer;
    protected int chunksRadiusAroundPlayer;
    /**
     * The chunk window from the last updateChunks, in chunk indices with both edges included;
     * chunk Y comes from the camera's z.
     */
    protected int currentLeftChunkX;
    protected int currentRightChunkX;
    protected int currentTopChunkY;
    protected int currentBottomChunkY;

    /**
     * True from the submit in asyncRenderChunksRange until the task's run has returned; it allows
     * only one task at a time and pauses updateChunks meanwhile.
     */
    protected volatile boolean worldIsUpdating = false;
    /**
     * Set by cancelBuildingChunksTask and never cleared here; addChunksRangeToRender checks it
     * before each chunk and before building meshes.
     */
    protected volatile boolean addToRenderTaskIsCanceled = false;

    /**
     * Set by dispose; while an update runs, the task frees the renderer when it ends.
     */
    private volatile boolean delayedDispose = false;
    /**
     * The most recently submitted task, kept so that it can be cancelled.
     */
    protected FutureTask< Boolean > addToRenderTask;
    protected GameHost main;
    protected PerspectiveCamera worldCamera;
    private FillViewport fillViewport;
    protected BaseHud gui;
    protected ChunksRenderer worldRenderer;
    /**
     * Where cameraLookAtMap places the camera; it starts at the player's pixel coordinates, and
     * subclasses may move it.
     */
    protected Vector3 center;

    protected CameraInputController worldCameraInputProcessor;
    protected GestureDetector gestureDetector;

    /**
     * Time of the last radius change, or of construction; adjustChunksRadius uses it to space
     * changes apart.
     */
    private long startTime;

    /**
     * When set, disposeRenderer also closes the shared database.
     */
    private boolean closeDbOnExit = false;

    public WorldScreen( GameHost main, int dimension, boolean isWorldFlat, int worldTop, String vertexShader, String fragmentShader )
    {
        maxChunksRadiusAroundPlayer = 15;
        chunksRadiusAroundPlayer = MIN_CHUNKS_RADIUS_AROUND_PLAYER;
        // The window fields start at Integer.MAX_VALUE so that the first window computed by
        // updateChunks differs from them and chunks get loaded.
        currentLeftChunkX = currentRightChunkX = currentTopChunkY = currentBottomChunkY = Integer.MAX_VALUE;

        this.main = main;

        worldCamera = new PerspectiveCamera();
        worldCamera.near = 10.0f;
        worldCamera.far = 30000;
        worldCamera.fieldOfView = 67;

        fillViewport = new FillViewport( ViewerConstants.REFERENCE_WIDTH, ViewerConstants.REFERENCE_HEIGHT, worldCamera );
        fillViewport.apply();

        // initGUI, initGUIListener and createWorld run inside this constructor, before a
        // subclass's own field initializers, so overrides must not rely on subclass fields.
        gui = initGUI();

        gui.setListener( initGUIListener() );

        main.setHud( gui );

        // createWorld returns 0 after reporting through main when the database is closed or the
        // native call fails.
        worldRenderer = new ChunksRenderer( vertexShader, fragmentShader, dimension, createWorld( isWorldFlat, worldTop ) );

        center = new Vector3( worldRenderer.getPlayerPixelCoordinatesVector() );

        startTime = TimeUtils.nanoTime();
    }

    private native long nativeCreateWorld( long dbPtr, boolean isWorldFlat, int worldTop ) throws IOException;

    protected abstract BaseHud initGUI();

    protected abstract BuildingGuiListener initGUIListener();

    protected abstract CameraInputController initCameraInputProcessor();

    @Override
    public void render( float deltaTime )
    {
        // The order per frame is viewport, chunk window (which may start a task), camera movement,
        // then drawing; the renderer checks are needed because disposeRenderer sets it to null.
        fillViewport.apply();

        if ( null != worldRenderer )
        {
            updateChunks();
        }

        if ( null != worldCameraInputProcessor )
        {
            worldCameraInputProcessor.update( deltaTime );
        }

        if ( null != worldRenderer )
        {
            worldRenderer.render( worldCamera, chunksRadiusAroundPlayer );
        }

        // Debug stats are appended only when ViewerConstants.debugLogEnabled is set.
        if ( ViewerConstants.debugLogEnabled && null != worldRenderer )
        {
            DebugLog.getInstance().appendLine( "Rendered chunks: " ).appendInt( worldRenderer.getRenderedChunksAmount() ).appendLine( "Radius around player: " ).appendInt( chunksRadiusAroundPlayer );
        }
    }

    public void cameraLookAtMap()
    {
        // Puts the camera back at center with the fixed direction and up vectors; update
        // recomputes its matrices from these.
        worldCamera.position.set( center );
        worldCamera.direction.set( CAMERA_DIRECTION );
        worldCamera.up.set( CAMERA_UP );
        worldCamera.update();
    }

    @Override
    public void startMoveForward( int clickCount )
    {
        // Each movement call is forwarded only when an input processor exists;
        // initCameraInputProcessor may return null, and then the call does nothing.
        if ( null != worldCameraInputProcessor )
        {
            worldCameraInputProcessor.startForward( clickCount );
        }
    }

    @Override
    public void startMoveBackward( int clickCount )
    {
        if ( null != worldCameraInputProcessor )
        {
            worldCameraInputProcessor.startMovingBack( clickCount );
        }
    }

    @Override
    public void startMoveLeft( int clickCount )
    {
        if ( null != worldCameraInputProcessor )
        {
            worldCameraInputProcessor.startLeft( clickCount );
        }
    }

    @Override
    public void startMoveRight( int clickCount )
    {
        if ( null != worldCameraInputProcessor )
        {
            worldCameraInputProcessor.startRight( clickCount );
        }
    }

    @Override
    public void startFlyUp( int clickCount )
    {
        // Flying up and down map to the processor's rising and falling.
        if ( null != worldCameraInputProcessor )
        {
            worldCameraInputProcessor.startRising( clickCount );
        }
    }

    @Override
    public void startFlyDown( int clickCount )
    {
        if ( null != worldCameraInputProcessor )
        {
            worldCameraInputProcessor.startFalling( clickCount );
        }
    }

    @Override
    public void endMoveForward()
    {
        if ( null != worldCameraInputProcessor )
        {
            worldCameraInputProcessor.stopForward();
        }
    }

    @Override
    public void endMoveBackward()
    {
        if ( null != worldCameraInputProcessor )
        {
            worldCameraInputProcessor.stopMovingBack();
        }
    }

    @Override
    public void endMoveLeft()
    {
        if ( null != worldCameraInputProcessor )
        {
            worldCameraInputProcessor.stopLeft();
        }
    }

    @Override
    public void endMoveRight()
    {
        if ( null != worldCameraInputProcessor )
        {
            worldCameraInputProcessor.stopRight();
        }
    }

    @Override
    public void endFlyUp()
    {
        if ( null != worldCameraInputProcessor )
        {
            worldCameraInputProcessor.stopRising();
        }
    }

    @Override
    public void endFlyDown()
    {
        if ( null != worldCameraInputProcessor )
        {
            worldCameraInputProcessor.stopFalling();
        }
    }

    @Override
    public void resize( int width, int height )
    {
        fillViewport.update( width, height );
    }

    @Override
    public void show()
    {
        if ( null != main )
        {
            // The processor and the detector are made on the first show and then reused; each show
            // registers both again and turns the camera back to center.
            if ( null == worldCameraInputProcessor )
            {
                worldCameraInputProcessor = initCameraInputProcessor();
            }

            if ( null == gestureDetector )
            {
                // Arguments: a 20-pixel half tap square, 0.5 s between the taps of a multi-tap,
                // 0.4 s for a long press and a 0.15 s maximum fling delay; gestures go to the same
                // processor.
                gestureDetector = new GestureDetector( 20, 0.5f, 0.4f, 0.15f, worldCameraInputProcessor );
            }

            main.addInputProcessor( worldCameraInputProcessor );
            main.addInputProcessor( gestureDetector );
        }

        cameraLookAtMap();
    }

    @Override
    public void hide()
    {
        turnOffInput();
    }

    protected void turnOffInput()
    {
        // gestureDetector is set only in show, so before the first show nothing is removed; this
        // is called from both hide and dispose.
        if ( null != main && gestureDetector != null )
        {
            main.removeInputProcessor( gestureDetector );
            main.removeInputProcessor( worldCameraInputProcessor );
        }
    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }

    /**
     * Nulling worldRenderer makes a second call do nothing. The database is closed only if
     * closeDbOnExit was requested, and only together with the renderer. Synchronized, as dispose
     * and a task finishing at the same time may both call it.
     */
    private synchronized void disposeRenderer()
    {
        if ( null != worldRenderer )
        {
            worldRenderer.dispose();

            worldRenderer = null;

            if ( closeDbOnExit )
            {
                DatabaseHolder.getInstance().close();
            }
        }
    }

    @Override
    public void dispose()
    {
        // The task is cancelled first so it stops adding chunks. While it still runs, freeing the
        // renderer is deferred to its end. The request is set before the busy flag is read, so a
        // task ending meanwhile either sees it or has already cleared the flag.
        cancelBuildingChunksTask();

        turnOffInput();

        delayedDispose = true;

        if ( false == worldIsUpdating )
        {
            disposeRenderer();
        }
    }

    @Override
    public void closeDbOnExit()
    {
        // Only records the request; the database is closed later, when the renderer is freed.
        closeDbOnExit = true;
    }

    public abstract void finish();

    @Override
    public void stopRendering()
    {
        // Does nothing once the renderer is freed; the native call gets the renderer's pointer.
        if ( null != worldRenderer )
        {
            nativeStopRendering( worldRenderer.getPtr() );
        }
    }

    protected native void nativeStopRendering( long nativePtr );

    protected long createWorld( boolean isWorldFlat, int worldTop )
    {
        // On a closed database or an IOException, the failure is reported through main with a
        // message key and an error text, and 0 is returned in place of a handle.
        if ( DatabaseHolder.getInstance().isOpen() )
        {
            try
            {
                return nativeCreateWorld( DatabaseHolder.getInstance().getPointer(), isWorldFlat, worldTop );
            } catch ( IOException e )
            {
                main.onMessage( "createWorld_failed_db_error" );
                main.onError( e );
                main.finishWithError( "Can't open the world" );
            }
        }
        else
        {
            exitBecauseOfClosedDB();
        }

        return 0;
    }

    protected void exitBecauseOfClosedDB()
    {
        // Reports the closed database through main and asks it to finish with an error.
        main.onMessage( "createWorld_failed_db_is_closed" );
        main.finishWithError( "Can't open the world" );
    }

    /**
     * Runs on the background executor. The task's run then clears the busy flag even on exception,
     * interrupt or a cancel before the start, and carries out a dispose requested meanwhile.
     */
    private Boolean renderChunksRangeTask( int leftChunkX, int rightChunkX, int topChunkY, int bottomChunkY ) throws Exception
    {
        addChunksRangeToRender( leftChunkX, rightChunkX, topChunkY, bottomChunkY );

        return true;
    }

    protected void addChunksRangeToRender( int leftChunkX, int rightChunkX, int topChunkY, int bottomChunkY )
    {
        // Adds chunks in growing squares around the middle, of side 1, 3, 5 and so on, each
        // covering the last. For left 8, right 12, top 3 and bottom 7, the middles are 10 and 5
        // and the squares span 10..10, 9..11 and 8..12 in x; the loop stops when currentLeftX
        // reaches 7. Chunks that are already rendering are skipped, so the inner part of each
        // square costs only a check.
        int middleChunkX = ( rightChunkX + leftChunkX ) / 2;
        int middleChunkY = ( bottomChunkY + topChunkY ) / 2;

        int radius = 1;

        int currentLeftX = middleChunkX;
        int currentTopY = middleChunkY;

        while ( true )
        {
            // Stops once the square would pass the left or top edge; the window from updateChunks
            // has equal sides, so the last square is the whole window.
            if ( currentLeftX < leftChunkX || currentTopY < topChunkY )
            {
                break;
            }

            for ( int currentX = currentLeftX; currentX < middleChunkX + radius; ++currentX )
            {
                for ( int currentY = currentTopY; currentY < middleChunkY + radius; ++currentY )
                {
                    if ( null != worldRenderer && false == worldRenderer.chunkIsRendering( currentX, currentY ) )
                    {
                        // Checked for each chunk: a stopped executor, a cancel or a closed
                        // database skips the add, though the loop still walks the remaining
                        // squares.
                        if ( false == BackgroundExecutor.isStopped() && false == addToRenderTaskIsCanceled && DatabaseHolder.getInstance().isOpen() )
                        {
                            try
                            {
                                worldRenderer.addChunkToRender( currentX, currentY );
                            } catch ( IOException e )
                            {
                                // On a read error, native rendering is stopped and the database is
                                // closed, so the isOpen check above skips every later chunk of
                                // this task.
                                stopRendering();

                                DatabaseHolder.getInstance().close();

                                main.onError( e );
                            }
                        }
                    }
                }
            }

            --currentLeftX;
            --currentTopY;

            radius += 1;

            // Meshes are built from the chunks added so far after each square, so the middle
            // appears first; this is skipped once the thread is interrupted or the task is
            // cancelled.
            if ( worldRenderer != null && false == Thread.currentThread().isInterrupted() && false == addToRenderTaskIsCanceled )
            {
                worldRenderer.createMeshesFromTempBuffers();
            }
        }
    }

    protected void updateChunks()
    {
        // Nothing happens, not even the radius change, while a task runs or after the renderer is
        // freed.
        if ( false == worldIsUpdating && null != worldRenderer )
        {
            adjustChunksRadius();

            // The window spans 2 * radius + 1 chunks on each axis, centred on the camera's chunk
            // in x and z.
            int leftChunkX = ViewerConstants.chunkIndex( worldCamera.position.x ) - chunksRadiusAroundPlayer;
            int rightChunkX = ViewerConstants.chunkIndex( worldCamera.position.x ) + chunksRadiusAroundPlayer;
            int topChunkY = ViewerConstants.chunkIndex( worldCamera.position.z ) - chunksRadiusAroundPlayer;
            int bottomChunkY = ViewerConstants.chunkIndex( worldCamera.position.z ) + chunksRadiusAroundPlayer;

            // Missing chunks are looked for only when the window moves or resizes; while it stays
            // the same, nothing is reloaded.
            if ( currentLeftChunkX != leftChunkX || currentRightChunkX != rightChunkX ||
                    currentTopChunkY != topChunkY || currentBottomChunkY != bottomChunkY )
            {
                currentLeftChunkX = leftChunkX;
                currentRightChunkX = rightChunkX;
                currentTopChunkY = topChunkY;
                currentBottomChunkY = bottomChunkY;

                // Chunks outside the new window (the edges stay inside) are handed to the renderer
                // for removal.
                for ( GridPoint gp : worldRenderer.renderedChunks )
                {
                    if ( gp.x < leftChunkX || gp.x > rightChunkX || gp.y < topChunkY || gp.y > bottomChunkY )
                    {
                        worldRenderer.removeChunkFromRendering( gp );
                    }
                }

                // At the first missing chunk one task is started for the whole window, and the
                // scan stops. Both edges are included, as the task loads and the removal keeps them.
                for ( int i = leftChunkX; i <= rightChunkX; ++i )
                {
                    for ( int j = topChunkY; j <= bottomChunkY; ++j )
                    {
                        if ( false == worldRenderer.chunkIsRendering( i, j ) )
                        {
                            asyncRenderChunksRange( leftChunkX, rightChunkX, topChunkY, bottomChunkY );

                            return;
                        }
                    }
                }
            }
        }
    }

    protected void asyncRenderChunksRange( int leftChunkX, int rightChunkX, int topChunkY, int bottomChunkY )
    {
        // Checked here as well, so a call made while a task runs is dropped rather than queued.
        if ( false == worldIsUpdating )
        {
            // Set on the calling thread before the submit, so the next frame already sees the task
            // as running.
            worldIsUpdating = true;

            final WorldScreen screen = this;

            BackgroundExecutor.submit( addToRenderTask = new FutureTask< Boolean >( () -> screen.renderChunksRangeTask( leftChunkX, rightChunkX, topChunkY, bottomChunkY ) )
            {
                // run is reached also by a task cancelled before it started, which never calls
                // renderChunksRangeTask, so the flag is cleared here.
                @Override
                public void run()
                {
                    super.run();

                    // Cleared before delayedDispose is read, the reverse of dispose's order, so at
                    // least one side reaches disposeRenderer.
                    worldIsUpdating = false;

                    if ( delayedDispose )
                    {
                        disposeRenderer();
                    }
                }
            } );
        }
    }

    protected void cancelBuildingChunksTask()
    {
        if ( null != addToRenderTask )
        {
            // cancel(true) interrupts a running task and stops a waiting one from ever calling
            // renderChunksRangeTask; the flag below stops chunk adds, which do not check the
            // interrupt.
            addToRenderTask.cancel( true );
        }

        addToRenderTaskIsCanceled = true;
    }

    private void adjustChunksRadius()
    {
        // With fps at 60 the radius climbs from 2 by one per QUARTER_SECOND_NANOS interval up to
        // 15; at 15 fps it falls by one per HALF_SECOND_NANOS interval down to 2. The timer
        // restarts even when the radius is already at its limit.
        int fps = Gdx.graphics.getFramesPerSecond();

        if ( fps > INCREASE_CHUNKS_FPS && TimeUtils.nanoTime() - startTime > ViewerConstants.QUARTER_SECOND_NANOS )
        {
            startTime = TimeUtils.nanoTime();

            if ( chunksRadiusAroundPlayer < maxChunksRadiusAroundPlayer )
            {
                ++chunksRadiusAroundPlayer;
            }
        }
        else if ( fps < DECREASE_CHUNKS_FPS && TimeUtils.nanoTime() - startTime > ViewerConstants.HALF_SECOND_NANOS )
        {
            startTime = TimeUtils.nanoTime();

            if ( chunksRadiusAroundPlayer > MIN_CHUNKS_RADIUS_AROUND_PLAYER )
            {
                --chunksRadiusAroundPlayer;
            }
        }
    }
}
