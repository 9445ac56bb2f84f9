/*
 * Feeds a ListView a two-level list flattened into one sequence of rows: each BookMeta in groups
 * is followed by the BookItem children that childMap stores under that group's title. locate turns
 * a flat position into a group index and a child index, and both getItemViewType and getView rely
 * on it. The row count from getCount and locate's walk must therefore agree on the same groups and
 * map. Header rows show the group's cover and author text; child rows show a BookItem's cover,
 * name, score and author. All covers are loaded through the shared ImageLoader.
 */
package qd.cb.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import qd.cb.R;
import app.netbook.sync.BookItem;
import app.netbook.sync.BookMeta;
import com.alex.log.ALog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;
import java.util.Vector;

/**
 * Flattens groups into one list: each group's header, then its children (8 from the server, or
 * fewer).
 */
public final class RecommendExpandableAdapter extends BaseAdapter {
	private final String TAG = "RecommendExpandableAdapter";
	/**
	 * Ordered group headers; each one's title is its key into childMap.
	 */
	private Vector groups = null;
	/**
	 * Maps a group title to a Vector of BookItem children.
	 */
	private Map childMap = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Row kinds returned by getItemViewType and switched on in getView.
	 */
	private final int typeGroup = 1;
	private final int typeChild = 2;
	private LayoutInflater inflater = null;

	/**
	 * context must be an Activity, because it is cast to one to read display metrics.
	 */
	public RecommendExpandableAdapter(Vector groups, Map childMap, Context context) {
		inflater = LayoutInflater.from(context);
		this.childMap = childMap;
		this.groups = groups;
		DisplayMetrics dm = new DisplayMetrics();
		Activity a = (Activity) context;
		a.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Child covers are cached in memory and on disk and honour EXIF orientation; group covers
		// use the loader's default options instead.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).build();
	}

	/**
	 * Swaps both sources together so titles and child vectors stay matched; it does not call
	 * notifyDataSetChanged itself.
	 */
	public final void setData(Vector groups, Map childMap) {
		this.childMap = childMap;
		this.groups = groups;
	}

	/**
	 * The group at a flat position and the child's index in it, -1 for the group's header row. A
	 * group counts its header plus the children under its title, e.g. with 8 and 5 children
	 * position 14 is the second group's last child and 15 the third group's header.
	 */
	public static int[] locate(Vector groups, Map childMap, int position) {
		int group = 0;
		// Stops before the last group, so any position beyond the earlier groups falls into the
		// last one without a range check.
		for (; group < groups.size() - 1; group++) {
			Vector children = (Vector) childMap.get(((BookMeta) groups.get(group)).getTitle());
			// A missing or null vector counts as no children, which leaves just the header row.
			int rows = 1 + (children == null ? 0 : children.size());
			if (position < rows)
				break;
			position -= rows;
		}
		// Subtracting 1 maps the header at offset 0 to -1 and the first child to 0.
		return new int[] { group, position - 1 };
	}

	@Override
	public int getCount() {
		// One row per group plus the size of each child vector found under a group's title; for
		// example, three groups with 8, 5 and no children give 3 + 13 = 16. If either source is
		// null the count is 0.
		int count = 0;
		if (groups != null && childMap != null) {
			count += groups.size();
			int size = groups.size();
			BookMeta book;
			for (int i = 0; i < size; i++) {
				book = (BookMeta) groups.get(i);
				String title = book.getTitle();
				if (childMap.containsKey(title)) {
					Vector vec = (Vector) childMap.get(title);
					count += vec.size();
				}
			}
			return count;
		} else {
			return count;
		}
	}

	@Override
	public Object getItem(int position) {
		// Logs the position and then returns it, boxed, rather than a data object.
		ALog.i(TAG + "into--[getItem] position is " + position);
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Each group's first row is its header and the rest are its children.
		boolean isHeader = locate(groups, childMap, position)[1] < 0;
		return isHeader ? typeGroup : typeChild;
	}

	@Override
	public int getViewTypeCount() {
		// 3 rather than 2 keeps the type codes 1 and 2 inside the 0 to count-minus-one range that
		// ListView expects.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
			case typeGroup: {
				CategoryHolder holder = null;
				if (convertView == null) {
					holder = new CategoryHolder();
					convertView = inflater.inflate(R.layout.itemparent, null);
					holder.cover = (ImageView) convertView.findViewById(R.id.category_cover);
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.count = (TextView) convertView.findViewById(R.id.count);
					// The holder is stored under the layout's resource id as key, matching the
					// getTag call used on reuse.
					convertView.setTag(R.layout.itemparent, holder);
				} else {
					holder = (CategoryHolder) convertView.getTag(R.layout.itemparent);
				}
				// With 8 children per group, the header at position 18 maps to group 2.
				int groupIndex = locate(groups, childMap, position)[0];
				BookMeta groupBook = (BookMeta) groups.get(groupIndex);
				imageLoader.displayImage(groupBook.getCoverUrl(), holder.cover);
				// The header's title view shows the group's author text.
				holder.title.setText(groupBook.getAuthor());
				break;
			}
			case typeChild: {
				// Example: with 8 children per group, position 20 gives index 2 and trueIndex 1, the
				// second child of group 2.
				int[] at = locate(groups, childMap, position);
				int index = at[0];// 第几个category项
				int trueIndex = at[1];// position inside the category
				BookHolder holder = null;
				if (convertView == null) {
					holder = new BookHolder();
					convertView = inflater.inflate(R.layout.item_book_in_detail_layout, null);
					holder.cover = (ImageView) convertView.findViewById(R.id.almanac_book_club_detail_book_icon);
					holder.title = (TextView) convertView.findViewById(R.id.almanac_book_club_detail_book_name);
					holder.score = (TextView) convertView.findViewById(R.id.almanac_book_club_detail_book_score);
					holder.author = (TextView) convertView.findViewById(R.id.almanac_book_club_detail_book_desc);
					holder.arrow = (ImageView) convertView.findViewById(R.id.almanac_book_club_detail_book_go);
					convertView.setTag(R.layout.item_book_in_detail_layout, holder);
				} else {
					holder = (BookHolder) convertView.getTag(R.layout.item_book_in_detail_layout);
				}
				// Only the child at index 7, the eighth in its group, hides the arrow. The else
				// branch shows it again so a recycled row never keeps a hidden arrow.
				if (trueIndex == 7) {
					holder.arrow.setVisibility(View.GONE);
				} else {
					holder.arrow.setVisibility(View.VISIBLE);
				}
				BookMeta groupBook = (BookMeta) groups.get(index);
				if (childMap.containsKey(groupBook.getTitle())) {
					Vector itemsVec = (Vector) childMap.get(groupBook.getTitle());
					BookItem item = (BookItem) itemsVec.get(trueIndex);
					imageLoader.displayImage(item.url, holder.cover, this.options);
					holder.title.setText(item.name);
					holder.score.setText(item.score);
					holder.author.setText(item.author);
				}
				break;
			}
			// getItemViewType returns only the two codes above, so this branch yields null only
			// for another value.
			default:
				convertView = null;
				break;
		}

		return convertView;
	}
}
