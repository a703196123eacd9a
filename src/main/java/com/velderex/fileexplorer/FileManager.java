package com.velderex.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists a storage's folders, starting at the storage that SEARCH_TYPE names, or the files of the
 * category that it names when FileOperations.isFilteredSearchWindowOpen; searches by name, and
 * gives the selection back to Main when it ends.
 */
public class FileManager extends Activity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
    final Directories directories = new Directories();
    ArrayList<String> selectedData;
    private ListView listView;
    /**
     * currentFolder is null while the category is shown.
     */
    private File root, currentFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_manager);
        // getIconFromResources and showToast use this context, so it is set before any rows are
        // built.
        UtilitiesFunctions.setCurrentContext(this);
        listView = findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        ((TextView) findViewById(R.id.search_field)).setOnEditorActionListener(this);
        selectedData = getIntent().getStringArrayListExtra("selectedData");
        String searchType = getIntent().getStringExtra("SEARCH_TYPE");
        if (FileOperations.isFilteredSearchWindowOpen) {
            root = new File(getIntent().getStringExtra("DEVICE_STORAGE"));
            // Device storage is kept as root so that a search from the category starts there.
            openFolder(null);
        } else {
            root = new File(getIntent().getStringExtra(searchType));
            openFolder(root);
        }
    }

    /**
     * Lists the folder, or the category's files under device storage and the SD card when folder
     * is null.
     */
    private void openFolder(File folder) {
        currentFolder = folder;
        File[] files;
        if (folder == null) {
            String sdCard = getIntent().getStringExtra("SD_CARD");
            ArrayList<File> found = FilesCounter.findCategoryFiles(root, sdCard == null ? null : new File(sdCard))
                    .get(getIntent().getStringExtra("SEARCH_TYPE"));
            // A category with no files has no key in the map, so it lists as empty.
            files = found == null ? new File[0] : found.toArray(new File[0]);
        } else {
            files = folder.listFiles();
            // listFiles gives null for a folder that cannot be read, which lists as empty.
            if (files == null)
                files = new File[0];
            // File order is by path string, so upper-case names sort before lower-case ones.
            Arrays.sort(files);
        }
        showFiles(files);
    }

    /**
     * Lists the files as Search lists its results, names starting with "." left out.
     */
    private void showFiles(File[] files) {
        findViewById(R.id.searchLayout).setVisibility(View.GONE);
        ArrayList<ListModel> models = new ArrayList<>();
        ArrayList<String> paths = directories.getCurrentOpenFolderSubDirectories();
        // Cleared before filling so that path i belongs to row i.
        paths.clear();
        for (File file : files) {
            // The same names are skipped here as for the path, which keeps rows and paths aligned.
            if (file.getName().startsWith("."))
                continue;
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                models.add(new ListModel(FileOperations.getIconFromResources(R.drawable.folder),
                        file.getName(), (children == null ? 0 : children.length) + " Items"));
            } else if (FileOperations.isImageFile(file.getName())) {
                models.add(new ListModel(FileOperations.getFileIcon(file), file.getAbsolutePath(), file.getName(), "File"));
            } else {
                models.add(new ListModel(FileOperations.getFileIcon(file), file.getName(), "File"));
            }
            paths.add(file.getAbsolutePath());
        }
        listView.setAdapter(new CustomListAdapter(this, models));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes paths directly, since each row's path was added with it.
        File file = new File(directories.getCurrentOpenFolderSubDirectories().get(position));
        if (file.isDirectory())
            openFolder(file);
    }

    /**
     * Searches the current folder (device storage from the category) for the field's text, ending
     * a search still running, which the new one waits for.
     */
    @Override
    public boolean onEditorAction(TextView field, int actionId, KeyEvent event) {
        // Set before the next search starts, so the running one stops; the new search runs only
        // after it.
        Search.canceled = true;
        new Search(currentFolder == null ? root : currentFolder, directories, listView, field.getText().toString()).execute();
        return true;
    }

    /**
     * Cancels a running search, leaves the search results, or goes up one folder; at the root or
     * the category, ends with the selection.
     */
    @Override
    public void onBackPressed() {
        if (Search.isRunning()) {
            Search.canceled = true;
        } else if (findViewById(R.id.searchLayout).getVisibility() == View.VISIBLE) {
            // Reopening the current folder, or the category when it is null, leaves the results.
            openFolder(currentFolder);
        } else if (currentFolder != null && !currentFolder.equals(root)) {
            // In the category currentFolder is null, so Back goes on to finish.
            openFolder(currentFolder.getParentFile());
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectedData", selectedData));
            finish();
        }
    }
}
