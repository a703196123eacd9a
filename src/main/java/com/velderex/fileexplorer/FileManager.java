package com.velderex.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists a storage's folders, starting at the storage that SEARCH_TYPE names, and gives the
 * selection back to Main when it ends.
 */
public class FileManager extends Activity implements AdapterView.OnItemClickListener {
    private final Directories directories = new Directories();
    private ListView listView;
    private File root, currentFolder;
    private ArrayList<String> selectedData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_manager);
        UtilitiesFunctions.setCurrentContext(this);
        listView = findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        selectedData = getIntent().getStringArrayListExtra("selectedData");
        root = new File(getIntent().getStringExtra(getIntent().getStringExtra("SEARCH_TYPE")));
        openFolder(root);
    }

    private void openFolder(File folder) {
        currentFolder = folder;
        File[] files = folder.listFiles();
        if (files == null)
            files = new File[0];
        Arrays.sort(files);
        showFiles(files);
    }

    /**
     * Lists the files as Search lists its results, names starting with "." left out.
     */
    private void showFiles(File[] files) {
        ArrayList<ListModel> models = new ArrayList<>();
        ArrayList<String> paths = directories.getCurrentOpenFolderSubDirectories();
        paths.clear();
        for (File file : files) {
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
        File file = new File(directories.getCurrentOpenFolderSubDirectories().get(position));
        if (file.isDirectory())
            openFolder(file);
    }

    /**
     * Goes up one folder; at the root, ends with the selection.
     */
    @Override
    public void onBackPressed() {
        if (!currentFolder.equals(root)) {
            openFolder(currentFolder.getParentFile());
            return;
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectedData", selectedData));
        finish();
    }
}
