/*
 * Holds the display details of one saved world, with its icon given either as a file path or as
 * Uris. Worlds are ordered by date.
 */
package com.talderex.isometricviewer;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.util.Date;

public class WorldInfo implements Comparable<WorldInfo> {

    public static final String WORLD_ICON_NAME = "world_icon.jpeg";

    /**
     * Short date and time style in the default locale, fixed when the class loads. One instance is
     * shared by every WorldInfo.
     */
    private static final DateFormat DATE_FORMAT =
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    private String name;
    private String levelName;
    private String iconPath;

    private Date date;

    private Uri iconUri;
    private Uri worldUri;

    /**
     * Icon given as a file path; iconUri and worldUri stay null.
     */
    public WorldInfo(String name, String levelName, long date, String iconPath) {
        this.name = name;
        this.levelName = levelName;
        // The long is read as milliseconds since the epoch, as java.util.Date expects.
        this.date = new Date(date);
        this.iconPath = iconPath;
    }

    /**
     * Icon and world folder given as Uris; iconPath stays null.
     */
    public WorldInfo(String name, String levelName, long date, Uri iconUri, Uri worldUri) {
        this.name = name;
        this.levelName = levelName;
        this.date = new Date(date);

        this.iconUri = iconUri;
        this.worldUri = worldUri;
    }

    @Override
    public int compareTo(@NonNull WorldInfo other) {
        // Ascending by date, so sorting puts the oldest world first. Both constructors set date,
        // so it is never null here.
        return this.getDate().compareTo(other.getDate());
    }

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public Uri getIconUri() {
        return iconUri;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getIconPath() { return iconPath; }

    public String getDateString() {
        return WorldInfo.DATE_FORMAT.format(date);
    }

    public Uri getWorldUri() {
        return worldUri;
    }
}
