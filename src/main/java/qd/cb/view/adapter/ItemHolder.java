/*
 * Caches the title, subtitle, icon and checkbox views of one CheckableListAdapter row.
 */
package qd.cb.view.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ItemHolder {
    public TextView title;
    public TextView subtitle;
    public ImageView icon;
    public CheckBox checkBox;
}
