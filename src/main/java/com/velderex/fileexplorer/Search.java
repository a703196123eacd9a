package com.velderex.fileexplorer;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Class to search for a specified files and directories in the mentioned directory recursively
 */
public class Search extends AsyncTask<Void, ListModel, Void> {
    /**
     * Static, so it is shared by every Search. A search clears it when its work starts; searches
     * run one at a time, so a cancel holds until the search it was meant for has ended.
     */
    public static volatile boolean canceled = false;
    private File searchDirectory;
    private Directories directories;
    private String searchString;
    private ListView listView;
    private CustomListAdapter adapter; // declaring the variable for custom listAdapter
    private ArrayList<ListModel> models;// List for models to be displayed on view
    /**
     * Static as well, so it shows whether the most recent search has reached its end, not any
     * given instance.
     */
    private static volatile boolean isRunning = false;

    /**
     * @param searchString string to be searched in the mentioned searchDirectory
     */
    public Search(File searchDirectory, Directories dir, ListView listView, String searchString) {
        this.searchDirectory = searchDirectory;
        this.directories = dir;
        this.searchString = searchString;
        this.listView = listView;
        models = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        adapter = new CustomListAdapter(UtilitiesFunctions.getCurrentContext(), models);
        listView.setAdapter(adapter);
        ((FileManager) listView.getContext()).findViewById(R.id.searchLayout).setVisibility(View.VISIBLE);
        ((FileManager) listView.getContext()).findViewById(R.id.searched_file_progress).setVisibility(View.VISIBLE);
        ((TextView) ((FileManager) listView.getContext()).findViewById(R.id.item_count)).setText("0 Items Found");
        UtilitiesFunctions.searchCompleted = false;
    }

    /**
     * updates the list view with search results and the number of items found
     * @param listModels array of models passed by the publishProgress method,
     * these are then shown in the list view after the data_modification is complete
     */
    @Override
    protected void onProgressUpdate(ListModel... listModels) {
        adapter.add(listModels[0]);
        adapter.notifyDataSetChanged();
        ((TextView) ((FileManager) listView.getContext()).findViewById(R.id.item_count)).setText(adapter.getCount() + " Items Found");
    }

    @Override
    protected Void doInBackground(Void... params) {
        isRunning = true;
        canceled = false;
        directories.getCurrentOpenFolderSubDirectories().clear();
        searchDirectory(searchDirectory, searchString);
        isRunning = false;
        return null;
    }

    /**
     * @return whether current instance is running or not
     */
    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * this method searches files within a specified directory and its subdirectories
     * until search has been completed or the user cancels the search
     * @param searchDirectory directory to be searched for the desired search string
     * @param searchString string to be searched in the specified search directory
     */
    private void searchDirectory(File searchDirectory, String searchString) {
        File[] files = searchDirectory.listFiles();
        // unreadable directories give no listing
        if (files == null)
            return;
        for (File file : files) {
            // Cancel is checked per entry at every level, so the recursion unwinds soon after
            // canceled is set.
            if (canceled)
                break;
            if (file.isFile()) {
                // A file matches on a case-insensitive substring of its name. Names starting with
                // "." are never listed.
                if (file.getName().toLowerCase().contains(searchString.toLowerCase()) && !(file.getName().startsWith("."))) {
                    if (FileOperations.isImageFile(file.getName())) {
                        // Image files also pass their absolute path to the model.
                        publishProgress(new ListModel(FileOperations.getFileIcon(file), file.getAbsolutePath(), file.getName(), "File"));
                    } else {
                        publishProgress(new ListModel(
                                FileOperations.getFileIcon(file),
                                file.getName(),
                                "File")
                        );
                    }
                    // Matches are added to the current folder's list in the same order they are
                    // published, so list positions and paths line up.
                    directories.getCurrentOpenFolderSubDirectories().add(file.getAbsolutePath());
                }
            } else if (file.isDirectory()) {
                if (file.getName().toLowerCase().contains(searchString.toLowerCase()) && !(file.getName().startsWith("."))) {
                    // listFiles gives null for unreadable folders, which is shown as "0 Items".
                    File[] children = file.listFiles();
                    publishProgress(new ListModel(FileOperations.getIconFromResources(R.drawable.folder),
                                    file.getName(), (children == null ? 0 : children.length) + " Items"
                            )
                    );
                    directories.getCurrentOpenFolderSubDirectories().add(file.getAbsolutePath());
                }
                // Every folder is searched into, even hidden ones and ones whose name does not
                // match.
                searchDirectory(file, searchString);
            }
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Also runs after a cancel, since canceling only ends the loop early, so the search is
        // marked complete either way.
        UtilitiesFunctions.searchCompleted = true;
        ((FileManager) listView.getContext()).findViewById(R.id.searched_file_progress).setVisibility(View.INVISIBLE);
        UtilitiesFunctions.showToast("Search Complete");
    }
}
