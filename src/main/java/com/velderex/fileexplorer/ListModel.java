package com.velderex.fileexplorer;

import android.graphics.drawable.Drawable;

/**
 * One row of the file list: its icon, name and type ("File" or "N Items").
 */
public class ListModel {
    Drawable icon;
    String path, title, type;

    /**
     * @param path the image file's own path
     */
    public ListModel(Drawable icon, String path, String title, String type) {
        this(icon, title, type);
        this.path = path;
    }

    public ListModel(Drawable icon, String title, String type) {
        this.icon = icon;
        this.title = title;
        this.type = type;
    }
}
