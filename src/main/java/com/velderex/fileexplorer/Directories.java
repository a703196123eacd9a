package com.velderex.fileexplorer;

import java.util.ArrayList;

/**
 * The paths of the rows that the file list shows, in row order.
 */
public class Directories {
    private final ArrayList<String> currentOpenFolderSubDirectories = new ArrayList<>();

    /**
     * This is the same list, not a copy; FileManager and Search clear and fill it in place, and
     * the adapter reads it.
     */
    public ArrayList<String> getCurrentOpenFolderSubDirectories() {
        return currentOpenFolderSubDirectories;
    }
}
