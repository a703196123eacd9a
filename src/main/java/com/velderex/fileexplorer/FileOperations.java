package com.velderex.fileexplorer;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * File categories and icons.
 */
public class FileOperations {
    /**
     * True while FileManager shows a category (SEARCH_TYPE) instead of a folder.
     */
    public static boolean isFilteredSearchWindowOpen = false;

    /**
     * Each category's name followed by the extensions that fall in it.
     */
    private static final String[][] CATEGORIES = {
            {"AUDIOS", "mp3", "wav", "ogg", "m4a", "aac", "flac", "amr", "wma"},
            {"VIDEOS", "mp4", "mkv", "avi", "3gp", "webm", "mov", "wmv", "flv"},
            {"PHOTOS", "jpg", "jpeg", "png", "gif", "bmp", "webp"},
            {"DOCUMENTS", "pdf", "txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "odt", "rtf"},
            {"APKS", "apk"},
            {"COMPRESSED_FILES", "zip", "rar", "7z", "tar", "gz"}};

    /**
     * @return the category of a file name by its extension, or null when it has none
     */
    public static String getFileCategory(String fileName) {
        // With no dot, lastIndexOf gives -1 and the whole name is taken, e.g. "mp3" stays "mp3",
        // which the length check catches. "b.OGG" gives "ogg".
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        if (extension.length() == fileName.length())
            return null;
        // Index 0 is the category's name, so extensions start at 1.
        for (String[] category : CATEGORIES)
            for (int i = 1; i < category.length; i++)
                if (category[i].equals(extension))
                    return category[0];
        return null;
    }

    public static boolean isImageFile(String fileName) {
        return "PHOTOS".equals(getFileCategory(fileName));
    }

    /**
     * @return an image file's own picture, else the file icon
     */
    public static Drawable getFileIcon(File file) {
        if (isImageFile(file.getName())) {
            // createFromPath gives null for a picture it cannot decode; such a file gets the file
            // icon.
            Drawable picture = Drawable.createFromPath(file.getAbsolutePath());
            if (picture != null)
                return picture;
        }
        return getIconFromResources(R.drawable.file);
    }

    public static Drawable getIconFromResources(int id) {
        // This needs a context set through setCurrentContext first.
        return UtilitiesFunctions.getCurrentContext().getDrawable(id);
    }
}
