/*
 * Holds shared constants for the viewer, an edit-mode enum, helpers that turn coordinates into
 * grid steps or chunk positions, and an id whitelist. The grid helpers all work in multiples of
 * GRID_STEP (32), and each chunk spans CHUNK_HALF (512) units, or 16 cells. debugLogEnabled is the
 * only mutable member; DebugLog reads it on every call.
 */
package com.talderex.isometricviewer;

/**
 * Shared constants
 */
public final class ViewerConstants {

    public static final String TOKEN_ONE = "KzFWgkozBwQ";
    public static final String TOKEN_TWO = "W1D19NELoAc";
    public static final String TOKEN_THREE = "ZhfW6qqlqos";
    public static final String TOKEN_FOUR = "P0_EIxf3Xxk";
    public static final String BUILDING_JPEG_NAME = "building.jpeg";
    public static final float REFERENCE_WIDTH = 1280.0f;
    public static final float REFERENCE_HEIGHT = 720.0f;
    public static final int GRID_STEP = 32;
    public static final int HALF_GRID_STEP = 16;
    public static final int BLOCK_HALF = 16;
    public static final int GL_TEXTURE_MIN_FILTER_VALUE = 10241;
    public static final int SAMPLE_SIZE = 16;
    public static final int CHUNK_HALF = 512;
    public static final int MAX_CACHE_BYTES = 98304;
    public static final int MIN_CACHE_BYTES = 6144;
    private static final int DEFAULT_CACHE_BYTES = 49152;
    public static final int LARGE_CACHE_BYTES = 147456;
    public static final int TILE_SIZE = 384;
    public static final int TEXTURE_SIZE = 256;
    /**
     * Its value when DebugLog is first created decides whether that log gets a builder at all.
     */
    public static boolean debugLogEnabled = false;
    public static final long SELECTION_RADIUS = 50000000L;
    public static final long SIZE_LIMIT_A = 70000000L;
    public static final long SIZE_LIMIT_B = 100000000L;
    public static final int MESSAGE_ERROR = 123532;
    public static final int MESSAGE_SUCCESS = 15212;
    public static final int MESSAGE_WARNING = 5122;
    public static final int MESSAGE_INFO = 5927;
    public static final String DIMENSION_PREFS_NAME = "dimensionPrefs";
    public static final String HELP_PREFS_NAME = "helpPrefs";
    public static final String PLACING_2D_KEY = "placing2d";
    public static final String PLACING_3D_KEY = "placing3d";
    public static final String SELECTING_2D_KEY = "selecting2d";
    public static final boolean ENABLE_EXTRA = false;
    public static final float CLEAR_RED = 0.564f;
    public static final float CLEAR_GREEN = 0.792f;
    public static final float CLEAR_BLUE = 0.976f;
    public static final float CLEAR_ALPHA = 1.0f;
    public static final int MAX_THREADS = 4;
    public static final long ONE_SECOND_NANOS = 1000000000;
    public static final long HALF_SECOND_NANOS = 500000000;
    public static final long QUARTER_SECOND_NANOS = 250000000;
    private static final String BUILDING_PREFIX = "building";
    public static final String BUILDING_PNG_NAME = "building.png";

    public enum EditMode {
        SELECTING,
        PLACING,
        REVIEWING,
        RESTORING,
        SELECTING_3D,
    }

    /**
     * Returns a step count, not a coordinate. Math.round rounds halves up, so 47 gives 1, 48 gives
     * 2 (from 1.5), and -48 gives -1 (from -1.5).
     */
    public static int snapToNearestGrid(float value) {
        return Math.round(value / GRID_STEP);
    }

    public static int floorToGrid(float value) {
        // Floors to a multiple of 32, so 47 gives 32 and -1 gives -32.
        return (int) Math.floor(value / GRID_STEP) * GRID_STEP;
    }

    /**
     * Rounds away from zero to a multiple of 32, so 33 gives 64, -33 gives -64, and 0 stays 0.
     */
    public static int roundUpToGrid(float value) {
        float steps = value / GRID_STEP;
        return (int) (value > 0 ? Math.ceil(steps) : Math.floor(steps)) * GRID_STEP;
    }

    public static int localCellIndex(float coordinate) {
        // Wrap the coordinate into the current chunk, then quantize to a local voxel index.
        int rem = (int) Math.floor((coordinate % CHUNK_HALF) / GRID_STEP);
        // Java's % keeps the sign of the dividend, so negative coordinates give -16..-1, and
        // adding 16 maps them to 0..15. For example, -40 gives -1.25, then -2, then 14, matching
        // offset 472 in chunk -1.
        return rem < 0 ? rem + HALF_GRID_STEP : rem;
    }

    public static int chunkIndex(float coordinate) {
        // Flooring sends negative coordinates to lower chunks, so -1 gives -1, 511 gives 0, and
        // 512 gives 1.
        return (int) Math.floor(coordinate / CHUNK_HALF);
    }

    /**
     * Accepts exactly the nine ids listed; any other value, negatives included, returns false.
     */
    public static boolean isPlaceableId(int id) {
        switch (id) {
            case 1:
            case 5:
            case 12:
            case 17:
            case 35:
            case 43:
            case 44:
            case 159:
            case 241:
                return true;
            default:
                return false;
        }
    }
}
