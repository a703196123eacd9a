package com.velderex.fileexplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows ListModels as rows of the file list.
 */
public class CustomListAdapter extends ArrayAdapter<ListModel> {
    public CustomListAdapter(Context context, ArrayList<ListModel> models) {
        super(context, R.layout.list_row, models);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_row, parent, false);
            holder = new ListViewHolder();
            holder.icon = convertView.findViewById(R.id.icon);
            holder.title = convertView.findViewById(R.id.title);
            holder.itemType = convertView.findViewById(R.id.type);
            holder.itemSelectorCheckBox = convertView.findViewById(R.id.selector);
            convertView.setTag(holder);
        } else {
            // A recycled row already holds its views, so findViewById is not repeated.
            holder = (ListViewHolder) convertView.getTag();
        }
        ListModel model = getItem(position);
        holder.icon.setImageDrawable(model.icon);
        holder.title.setText(model.title);
        holder.itemType.setText(model.type);
        // The row's checkbox adds its file to the selection or takes it out. Search lists a row's
        // path just after the row, so while it runs the path may not be there yet.
        FileManager fileManager = (FileManager) parent.getContext();
        ArrayList<String> paths = fileManager.directories.getCurrentOpenFolderSubDirectories();
        // Clear the old listener first, or setChecked on a recycled row would fire the previous
        // row's listener and change the selection.
        holder.itemSelectorCheckBox.setOnCheckedChangeListener(null);
        // Rows are looked up by position, since row i and path i are built together.
        holder.itemSelectorCheckBox.setChecked(position < paths.size() && fileManager.selectedData.contains(paths.get(position)));
        holder.itemSelectorCheckBox.setOnCheckedChangeListener((checkBox, checked) -> {
            String path = paths.get(position);
            // Removing first means a path is never in the selection twice, however often the box
            // is ticked.
            fileManager.selectedData.remove(path);
            if (checked)
                fileManager.selectedData.add(path);
        });
        return convertView;
    }
}
