/*
 * Opens BookCategoryDetailActivity when a category is tapped. It passes the SortInfo under the
 * extra key bookBaseData, then sets the enter and exit animations on the hosting parent activity.
 */
package qd.cb.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import qd.cb.R;
import app.reader.activity.BookCategoryDetailActivity;
import app.netbook.sync.SortInfo;

final class CategoryClickListener implements View.OnClickListener {
    final ClassifyAdapter owner;
	private final SortInfo book;

	CategoryClickListener(ClassifyAdapter adapter, SortInfo book) {
	    owner = adapter;
		this.book = book;
	}

	@Override
	public final void onClick(View view) {
		Intent it = new Intent();
		it.putExtra("bookBaseData", book);
		it.setClass(owner.context, BookCategoryDetailActivity.class);
		// owner.context must be an Activity that has a parent activity, because it is cast and
		// getParent() is called on it.
		owner.context.startActivity(it);
		((Activity) owner.context).getParent().overridePendingTransition(R.anim.orgmain_goout_animin,
				R.anim.orgmain_goout_animout);
	}
}
