package com.velderex.fileexplorer;

import android.os.AsyncTask;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Counts the files of each category under device storage and the SD card and shows each count
 * in its category's counter view.
 */
public class FilesCounter extends AsyncTask<Void, Void, HashMap<String, ArrayList<File>>> {
    private final File externalStorage, internalStorage;
    private final HashMap<String, TextView> countersTextView;

    /**
     * @param externalStorage the SD card, or null when there is none
     */
    public FilesCounter(File externalStorage, File internalStorage, HashMap<String, TextView> countersTextView) {
        this.externalStorage = externalStorage;
        this.internalStorage = internalStorage;
        this.countersTextView = countersTextView;
    }

    @Override
    protected HashMap<String, ArrayList<File>> doInBackground(Void... params) {
        // Walks both whole trees off the main thread.
        return findCategoryFiles(internalStorage, externalStorage);
    }

    @Override
    protected void onPostExecute(HashMap<String, ArrayList<File>> categoryFiles) {
        // Walks the counter views, not the results, so a category with no files shows 0.
        for (String category : countersTextView.keySet()) {
            ArrayList<File> files = categoryFiles.get(category);
            countersTextView.get(category).setText(String.valueOf(files == null ? 0 : files.size()));
        }
    }

    /**
     * @param storages the folders to search; null ones are passed over
     * @return the files under the folders by category, names starting with "." left out
     */
    static HashMap<String, ArrayList<File>> findCategoryFiles(File... storages) {
        HashMap<String, ArrayList<File>> categoryFiles = new HashMap<>();
        for (File storage : storages)
            if (storage != null)
                findCategoryFiles(storage, categoryFiles);
        return categoryFiles;
    }

    private static void findCategoryFiles(File folder, HashMap<String, ArrayList<File>> categoryFiles) {
        File[] files = folder.listFiles();
        // An unreadable folder is passed over.
        if (files == null)
            return;
        for (File file : files) {
            // A hidden folder is skipped whole, and its files are not counted.
            if (file.getName().startsWith("."))
                continue;
            if (file.isDirectory()) {
                findCategoryFiles(file, categoryFiles);
            } else {
                String category = FileOperations.getFileCategory(file.getName());
                if (category != null)
                    categoryFiles.computeIfAbsent(category, key -> new ArrayList<>()).add(file);
            }
        }
    }
}
