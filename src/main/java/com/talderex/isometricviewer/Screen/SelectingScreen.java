/*
 * Extends the world screen with the outline of a selected area, drawn over the chunks. The points
 * in inputPoints become hullPoints, either as their convex hull in the XZ plane or, when
 * skipConvexHull is set, as given. rebuildSelectionOutline then walks each hull edge over a
 * 32-unit grid, closing the last corner back to the first, and collects the visited cells in
 * areaPoints. renderSelectedArea passes those cells and the hull's height range to the
 * AreaHighlight, which is drawn after the world each frame and freed with the screen.
 */
package com.talderex.isometricviewer.Screen;

import com.badlogic.gdx.math.ConvexHull;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.talderex.isometricviewer.Controller.Input.CameraInputController;
import com.talderex.isometricviewer.View.AreaHighlight;
import com.talderex.isometricviewer.View.GUI.BaseHud;
import com.talderex.isometricviewer.GameHost;

import listeners.BuildingGuiListener;

public abstract class SelectingScreen extends WorldScreen
{
    /**
     * Points fed to the outline; the hull step uses only their x and z, while skip mode keeps the
     * vectors whole.
     */
    protected Array<Vector3> inputPoints;
    /**
     * Outline corners in order, rebuilt by computeHullPoints on every rebuildSelectionOutline;
     * their y range sets the highlight's height span.
     */
    protected Array<Vector3> hullPoints;
    /**
     * Grid cells along the outline, each shifted half a cell towards the origin and stored once.
     */
    protected Array<Vector3> areaPoints;
    protected FloatArray hullVertexBuffer;
    protected int pendingStartIndex;
    protected int pendingEndIndex;
    /**
     * Draws the selection; this screen owns it and disposes of it in dispose.
     */
    protected AreaHighlight areaRenderer;
    /**
     * When true, the input points are used in order as the outline, without the hull step.
     */
    protected boolean skipConvexHull;

    public SelectingScreen( GameHost main, int dimension, boolean isWorldFlat, int worldTop, boolean skipConvexHull, String vertexShader, String fragmentShader )
    {
        super( main, dimension, isWorldFlat, worldTop, vertexShader, fragmentShader );

        inputPoints = new Array<>();

        hullPoints = new Array<>();

        // Created with the element class so that items is a real Vector3[]; hasAreaPoint reads
        // items directly, which would throw a ClassCastException with the untyped Array
        // constructor.
        areaPoints = new Array<>( Vector3.class );

        hullVertexBuffer = new FloatArray();

        areaRenderer = new AreaHighlight();

        pendingStartIndex = pendingEndIndex = 0;

        this.skipConvexHull = skipConvexHull;
    }

    @Override
    protected CameraInputController initCameraInputProcessor()
    {
        return null;
    }

    @Override
    protected BaseHud initGUI()
    {
        return null;
    }

    @Override
    protected BuildingGuiListener initGUIListener()
    {
        return null;
    }

    protected native long nativeCreateSelectedArea( long dbPtr, boolean isWorldFlat, int worldTop);

    protected native void nativeSaveSelectedChunksOnDisk( long nativePtr, String mapsDirPath, String mapName, int leftTopChunkX, int leftTopChunkY, int bottomLevel, int topLevel );

    protected native void nativeLoadChunkArea( long nativePtr, int leftTopChunkX, int leftTopChunkY, boolean[][] area );

    @Override
    public void render( float delta )
    {
        super.render( delta );

        // Drawn after the world pass with the same camera, so the highlight follows the view.
        areaRenderer.render( worldCamera );
    }

    @Override
    public void dispose()
    {
        super.dispose();

        // super.dispose may defer freeing the chunk renderer until a running task ends, but the
        // highlight is freed at once.
        areaRenderer.dispose();
    }

    protected void rebuildSelectionOutline()
    {
        // The hull comes first because the edges below are read from hullPoints; areaPoints is
        // then rebuilt from scratch, so an empty hull leaves it empty.
        computeHullPoints();

        areaPoints.clear();

        for ( int i = 0; i < hullPoints.size; ++i )
        {
            Vector3 begin = hullPoints.get( i );

            Vector3 end;

            // For the last corner the edge closes back to corner 0; with two corners both edges
            // cover the same cells, and the duplicate check in rasterizeLine keeps them out.
            if ( i < hullPoints.size - 1 )
            {
                end = hullPoints.get( i + 1 );
            }
            else
            {
                // Reached only at the last index, so this is a one-corner hull: its single cell is
                // added and no edge is drawn. A corner at (40, 1, -70) gives (24, 1, -54).
                if ( hullPoints.size <= 1 )
                {
                    int offsetX = begin.x > 0 ? -16 : 16;
                    int offsetY = begin.z > 0 ? -16 : 16;

                    areaPoints.add( new Vector3( begin.x + offsetX, begin.y, begin.z + offsetY ) );

                    return;
                }

                end = hullPoints.get( 0 );
            }

            // Coordinates are truncated to int; the start's y is used for every cell of the edge,
            // and the end's y is ignored.
            rasterizeLine( (int) begin.x, (int) begin.y, (int) begin.z, (int) end.x, (int) end.z );
        }
    }

    private void computeHullPoints()
    {
        // ConvexHull works on interleaved x,z pairs, so the hull is found in the XZ plane; false
        // tells it to sort the points itself.
        if ( false == skipConvexHull )
        {
            ConvexHull hull = new ConvexHull();

            float[] points = toXZFloatArray( inputPoints );

            FloatArray hullVertices = hull.computePolygon( points, false );

            hullPoints.clear();

            int i = 0;

            while ( i < hullVertices.size )
            {
                // Each returned x,z pair becomes a corner at height 1, so in this mode every
                // corner shares y = 1 and the highlight's height range collapses to it.
                hullPoints.add( new Vector3( hullVertices.get( i ), 1, hullVertices.get( i + 1 ) ) );

                i += 2;
            }
        }
        else
        {
            hullPoints.clear();

            // The input vectors themselves are kept, in the given order and with their own y, so
            // later changes to them show up in the outline.
            hullPoints.addAll( inputPoints );
        }
    }

    // Bresenham walk over the 32-unit grid from start to end; every visited cell is added once, shifted by half a cell towards the origin
    private void rasterizeLine( int startX, int y, int startZ, int endX, int endZ )
    {
        // Deltas are in whole cells, truncated towards zero. From (32, 32) to (128, 64): dx = 3
        // and dz = 1, so x is the major axis, with straight step (32, 0) and diagonal step (32,
        // 32); the accumulator starts at 1, and the four visits add (16, 16), (48, 16), (80, 48)
        // and (112, 48).
        int dx = ( endX - startX ) / 32;
        int dz = ( endZ - startZ ) / 32;

        int stepX = dx < 0 ? -32 : dx > 0 ? 32 : 0;
        int stepZ = dz < 0 ? -32 : dz > 0 ? 32 : 0;
        int straightStepX = dx < 0 ? -32 : dx > 0 ? 32 : 0;
        int straightStepZ;

        int majorStep = Math.abs( dx );
        int minorStep = Math.abs( dz );

        // Ties make z the major axis; with |dx| = |dz| the accumulator reaches majorStep on every
        // visit, so each move is diagonal.
        if ( majorStep <= minorStep )
        {
            majorStep = Math.abs( dz );
            minorStep = Math.abs( dx );

            if ( dz < 0 )       straightStepZ = -32;
            else if ( dz > 0 )  straightStepZ = 32;
            else                straightStepZ = 0;

            straightStepX = 0;
        }
        else
        {
            straightStepZ = 0;
        }

        int gradientAcc = majorStep >> 1;

        // Makes majorStep + 1 visits, both ends included; a zero-length edge still adds its start
        // cell.
        for ( int i = 0; i <= majorStep; ++i )
        {
            // Positive coordinates move down 16, while zero and negative ones move up 16, so 0 and
            // 32 both give 16.
            int onGridOffsetX = startX > 0 ? -16 : 16;
            int onGridOffsetZ = startZ > 0 ? -16 : 16;

            Vector3 vec3 = new Vector3( startX + onGridOffsetX, y, startZ + onGridOffsetZ );

            // With identity set to false the search compares by Vector3.equals, that is, exact
            // coordinates; it is linear, so long outlines cost quadratic time.
            if ( areaPoints.contains( vec3, false ) == false )
            {
                areaPoints.add( vec3 );
            }

            gradientAcc += minorStep;

            if ( gradientAcc >= majorStep )
            {
                gradientAcc -= majorStep;

                startX += stepX;
                startZ += stepZ;
            }
            else
            {
                startX += straightStepX;
                startZ += straightStepZ;
            }
        }
    }

    protected void renderSelectedArea()
    {
        renderAreaVertices( toXZFloatArray( areaPoints ) );
    }

    protected void renderAreaVertices( float[] areaTrianglesVertices )
    {
        // The height span is the lowest and highest y among the hull corners, or 0 and 0 when
        // there are none.
        float min = 0, max = 0;

        if ( hullPoints.size > 0 )
        {
            max = min = hullPoints.first().y;

            for ( Vector3 hullPoint : hullPoints )
            {
                if ( hullPoint.y < min )    min = hullPoint.y;

                if ( hullPoint.y > max )    max = hullPoint.y;
            }

            renderAreaBetween( areaTrianglesVertices, min, max );
        }
        else
        {
            renderAreaBetween( areaTrianglesVertices, min, max );
        }
    }

    protected void renderAreaBetween( float[] vertices, float minHeight, float maxHeight )
    {
        // The highlight is rebuilt from the current areaPoints together with the given vertices;
        // the last argument is passed as null.
        areaRenderer.buildArea( areaPoints, vertices, minHeight, maxHeight, null );
    }

    protected float[] toXZFloatArray( Array<Vector3> vector3Array )
    {
        // Interleaved x,z pairs with y dropped: (5, 1, 7) and (9, 2, 3) give [5, 7, 9, 3]; an
        // empty array gives an empty result.
        float[] result = new float[ vector3Array.size * 2 ];

        int i = 0;

        for ( int j = 0; j < vector3Array.size; ++j )
        {
            result[ i ]     = vector3Array.get( j ).x;
            result[ i + 1 ] = vector3Array.get( j ).z;

            i += 2;
        }

        return result;
    }

    protected void updateCenter( Array<Vector3> areaPoints )
    {
        // The parameter hides the field, so any list can be measured. Only center.x and center.z
        // change, to the middle of the points' bounding box, and an empty list leaves center as it
        // is; cells from 16 to 80 in x give 48.
        if ( areaPoints.size > 0 )
        {
            float xMin = areaPoints.first().x, xMax = xMin;
            float zMax = areaPoints.first().z, zMin = zMax;

            for ( Vector3 v : areaPoints )
            {
                if ( v.x < xMin )   xMin = v.x;

                if ( v.x > xMax )   xMax = v.x;

                if ( v.z < zMin )   zMin = v.z;

                if ( v.z > zMax )   zMax = v.z;
            }

            center.x = ( xMin + xMax ) / 2.0f;
            center.z = ( zMax + zMin ) / 2.0f;
        }
    }

    protected boolean hasAreaPoint( float x, float z )
    {
        boolean result = false;

        for ( int i = 0; i < areaPoints.size; ++i )
        {
            // Reads the backing array up to size. The match is exact on x and z and ignores y, so
            // callers must pass cell coordinates already shifted, such as 16 rather than 0.
            Vector3 areaPoint = areaPoints.items[ i ];

            if ( areaPoint.x == x && areaPoint.z == z )
            {
                result = true;
                break;
            }
        }

        return result;
    }
}
