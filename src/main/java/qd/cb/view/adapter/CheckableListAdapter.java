/*
 * Binds a list of FileItem entries to rows that show an icon, a name, a path and a checkbox. For
 * each row that is not a back or folder entry, getView scans every record in the BookShelf
 * singleton and ticks the box when one has the same path. getItem and getItemId return null and 0,
 * so callers read a row by its index in their own list.
 */
package qd.cb.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import qd.cb.R;
import app.reader.activity.FileItem;
import com.app.cache.BookShelf;
import com.app.cache.BookRecord;

import java.util.List;

/**
 * Lists FileItems and checks each row whose path already matches a book record in BookShelf.
 */
public final class CheckableListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Raw list of FileItem; each element is cast when it is bound.
	 */
	private List items;

	public CheckableListAdapter(Context context, List items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			// Inflated without a parent, and the holder is stored in the view tag so reused rows
			// skip findViewById.
			convertView = inflater.inflate(R.layout.list_item_icon_text_checkbox, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);

			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		int imageId = ((FileItem) items.get(position)).iconRes;
		// Rows with the back or folder icon hide the checkbox. All other rows show it.
		if (imageId != R.drawable.icon_list_back && imageId != R.drawable.icon_list_folder) {
			holder.checkBox.setVisibility(View.VISIBLE);
			String path = ((FileItem) items.get(position)).path;
			boolean exist = false;
			// Linear scan over all shelf records on every bind, breaking out at the first equal
			// path.
			for (Object bookRecord : BookShelf.getInstance().allBooks) {
				if (path.equals(((BookRecord) bookRecord).path)) {
					exist = true;
					break;
				}
			}
			// Both states are set explicitly because a recycled row would otherwise keep the
			// previous row's check.
			if (exist) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		} else {
			// GONE also gives up the checkbox's space in the row.
			holder.checkBox.setVisibility(View.GONE);
		}
		holder.icon.setImageResource(imageId);
		holder.title.setText(((FileItem) items.get(position)).name);
		holder.subtitle.setText(((FileItem) items.get(position)).path);
		return convertView;
	}
}
