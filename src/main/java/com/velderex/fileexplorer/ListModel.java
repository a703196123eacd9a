package com.velderex.fileexplorer;

import android.graphics.drawable.Drawable;

/**
 * One row of the file list: its icon, name and type ("File" or "N Items").
 */
public class ListModel {
    Drawable icon;
    String title, type;

    /**
     * @param path the image file's own path; its picture is already the icon
     */
    public ListModel(Drawable icon, String path, String title, String type) {
        // The path is not kept; only the icon, title and type are.
        this(icon, title, type);
    }

    public ListModel(Drawable icon, String title, String type) {
        this.icon = icon;
        this.title = title;
        this.type = type;
    }
}
