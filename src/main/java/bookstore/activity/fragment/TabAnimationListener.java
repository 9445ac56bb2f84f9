/*
 * When a tab animation ends, colours the header child at the activity's current page index with
 * the selected-text colour; start and repeat are ignored. The child at that index must be a
 * TextView, or the cast fails.
 */
package bookstore.activity.fragment;

import android.view.animation.Animation;
import android.widget.TextView;

import qd.cb.R;

final class TabAnimationListener implements Animation.AnimationListener {
	final BookStoreFragmentActivity	activity;

	TabAnimationListener(BookStoreFragmentActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onAnimationEnd(Animation animation) {
		TextView text = (TextView) this.activity.header.getChildAt(this.activity.currentPage);
		text.setTextColor(this.activity.getResources().getColor(R.color.book_store_bottom_selected_text_color));
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {

	}

	@Override
	public final void onAnimationStart(Animation animation) {

	}
}
