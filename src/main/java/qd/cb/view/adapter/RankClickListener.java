/*
 * Opens BookRankDetailActivity for one button of a SortListAdapter row, passing the chosen
 * BookMeta under the extra key bookBaseData.
 */
package qd.cb.view.adapter;

import android.content.Intent;
import android.view.View;

import qd.cb.R;
import app.reader.activity.BookRankDetailActivity;
import app.netbook.sync.BookMeta;

final class RankClickListener implements View.OnClickListener {
    final SortListAdapter owner;
    private int groupPosition = 0;
	private int childPosition = 0;

	public RankClickListener(SortListAdapter adapter, int row, int column) {
	    owner = adapter;
		groupPosition = row;
		childPosition = column;

	}

	@Override
	public void onClick(View view) {
		// The book is looked up at click time in the adapter's current items, using the row and
		// column saved when the button was bound.
		ButtonRowHolder row = (ButtonRowHolder) owner.items.get(groupPosition);
		BookMeta book = row.items[childPosition].book;
		Intent intent = new Intent();
		intent.putExtra("bookBaseData", book);
		intent.setClass(owner.activity, BookRankDetailActivity.class);
		owner.activity.startActivity(intent);
		// The transition is set on getParent(), so the adapter's activity is expected to be
		// embedded in a parent activity.
		owner.activity.getParent().overridePendingTransition(R.anim.orgmain_goout_animin,
				R.anim.orgmain_goout_animout);

	}

}
