package com.velderex.fileexplorer;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * Helpers shared by the screens: the context in use, the selection's File and String forms, and
 * toasts.
 */
public class UtilitiesFunctions {
    /**
     * This holds the last context set, which toasts and icons then use.
     */
    private static Context currentContext;
    /**
     * Set false when a search starts and true when it ends.
     */
    public static boolean searchCompleted = true;

    public static void setCurrentContext(Context context) {
        // Each screen sets itself here when it is created.
        currentContext = context;
    }

    public static Context getCurrentContext() {
        return currentContext;
    }

    public static ArrayList<String> convertFileToString(ArrayList<File> files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files)
            paths.add(file.getAbsolutePath());
        return paths;
    }

    /**
     * @throws NullPointerException when paths is null
     */
    public static ArrayList<File> convertStringToFile(ArrayList<String> paths) {
        ArrayList<File> files = new ArrayList<>();
        for (String path : paths)
            files.add(new File(path));
        return files;
    }

    public static void showToast(String message) {
        // A context has to be set before a toast can be shown.
        Toast.makeText(currentContext, message, Toast.LENGTH_SHORT).show();
    }
}
