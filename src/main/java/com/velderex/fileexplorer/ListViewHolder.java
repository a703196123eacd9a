/*
 * Plain holder for one list row's views: title, icon, selection checkbox and item type text.
 */
package com.velderex.fileexplorer;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ListViewHolder {
    public TextView title;
    public ImageView icon;
    public CheckBox itemSelectorCheckBox;
    public TextView itemType;
}
