package com.talderex.isometricviewer;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.util.Date;

/**
 * Natural order is by date, oldest first.
 */
public class WorldInfo implements Comparable<WorldInfo> {

    public static final String WORLD_ICON_NAME = "world_icon.jpeg";

    /**
     * Short date and time style in the default locale, fixed when the class loads.
     */
    private static final DateFormat DATE_FORMAT =
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    private String name;
    private String path;
    private String iconPath;

    private Date date;

    private Uri imageUri;
    private Uri iconUri;

    /**
     * Icon given as a file path; imageUri and iconUri stay null.
     */
    public WorldInfo(String name, String path, long date, String iconPath) {
        this.name = name;
        this.path = path;
        // date is milliseconds since the epoch.
        this.date = new Date(date);
        this.iconPath = iconPath;
    }

    /**
     * Icon and image given as Uris; iconPath stays null.
     */
    public WorldInfo(String name, String path, long date, Uri imageUri, Uri iconUri) {
        this.name = name;
        this.path = path;
        this.date = new Date(date);

        this.imageUri = imageUri;
        this.iconUri = iconUri;
    }

    @Override
    public int compareTo(@NonNull WorldInfo other) {
        return this.getDate().compareTo(other.getDate());
    }

    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public String getPath() {
        return path;
    }

    public String getIconPath() { return iconPath; }

    public String getDateString() {
        return WorldInfo.DATE_FORMAT.format(date);
    }

    public Uri getIconUri() {
        return iconUri;
    }
}
