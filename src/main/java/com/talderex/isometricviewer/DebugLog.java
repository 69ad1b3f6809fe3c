/*
 * Collects text into one process-wide StringBuilder, reached through a holder-class singleton that
 * is created on first use. Each append returns the same instance so calls can be chained. Every
 * append and clear is skipped while ViewerConstants.debugLogEnabled is false.
 */
package com.talderex.isometricviewer;

public class DebugLog {

    private StringBuilder builder;

    private DebugLog() {
        // The builder exists only if the flag is on when the single instance is constructed.
        if (ViewerConstants.debugLogEnabled) {
            builder = new StringBuilder();
        }
    }

    public static DebugLog getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public DebugLog appendFloat(float value) {
        if (ViewerConstants.debugLogEnabled) {
            // The float is cast to int, which truncates toward zero, so 3.9f appends "3" and -3.9f
            // appends "-3".
            builder.append((int) value);
        }
        return this;
    }

    public DebugLog appendInt(int value) {
        if (ViewerConstants.debugLogEnabled) {
            builder.append(value);
        }
        return this;
    }

    public DebugLog appendLong(long value) {
        if (ViewerConstants.debugLogEnabled) {
            builder.append(value);
        }
        return this;
    }

    public DebugLog append(String text) {
        if (ViewerConstants.debugLogEnabled) {
            builder.append(text);
        }
        return this;
    }

    public DebugLog appendLine(String line) {
        if (ViewerConstants.debugLogEnabled) {
            builder.append("\n").append(line);
        }
        return this;
    }

    public void clear() {
        if (ViewerConstants.debugLogEnabled) {
            builder.delete(0, builder.length());
        }
    }

    /**
     * Returns null when logging was disabled at construction time.
     */
    public StringBuilder getBuilder() {
        return builder;
    }

    /**
     * The JVM initialises this holder class once, on the first getInstance call.
     */
    private static class InstanceHolder {
        static final DebugLog INSTANCE = new DebugLog();
    }
}
