/*
 * Shows a list in which each row is a ButtonRowHolder whose BookWrapper cells become text buttons
 * labelled with the trimmed author text of each cell's BookMeta. Tapping a button runs a
 * RankClickListener, which reads items and activity, both package-visible, to open the detail
 * screen for that row and column.
 */
package qd.cb.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import qd.cb.R;
import com.alex.log.ALog;

import java.util.Vector;

public final class SortListAdapter extends BaseAdapter {
	private final String TAG = "SortListAdapter";
	/**
	 * Vector of ButtonRowHolder; when it is null the list shows no rows.
	 */
	Vector items;
	Activity activity;
	private LayoutInflater inflater;

	public SortListAdapter(Activity activity, Vector items) {
		this.items = items;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : (ButtonRowHolder) items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ALog.i(TAG + "--into[getView]" + "position:" + position);
		TextPairHolder pairHolder = null;

		// A new row fills a TextPairHolder with both button views and keeps it in the tag for
		// reuse.
		if (convertView == null) {
			pairHolder = new TextPairHolder();
			convertView = inflater.inflate(R.layout.sort_item_layout, null);

			pairHolder.views[0] = (TextView) convertView.findViewById(R.id.bookSort_ListButton_1);
			pairHolder.views[1] = (TextView) convertView.findViewById(R.id.bookSort_ListButton_2);
			convertView.setTag(pairHolder);
		} else {
			pairHolder = (TextPairHolder) convertView.getTag();
		}
		BookWrapper[] itemsWrapper = ((ButtonRowHolder) items.get(position)).items;

		// Views are indexed by cell, so a row may hold no more cells than the holder has views.
		for (int i = 0; i < itemsWrapper.length; i++) {
			// The empty BookMeta that pads an odd last row shows no button.
			pairHolder.views[i].setVisibility(itemsWrapper[i].book.getAuthor() == null ? View.INVISIBLE : View.VISIBLE);
			if (itemsWrapper[i].book.getAuthor() == null) {
				continue;
			}
			pairHolder.views[i].setText(itemsWrapper[i].book.getAuthor().trim());
			// A new listener on each bind carries this row and column, so a recycled button opens
			// the book of its current row.
			pairHolder.views[i].setOnClickListener(new RankClickListener(this, position, i));
		}

		return convertView;
	}
}
