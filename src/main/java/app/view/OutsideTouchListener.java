/*
 * Dismisses the popup when a touch ends above the top edge of its content block. It returns true,
 * so the content view consumes the touch.
 */
package app.view;

import android.view.MotionEvent;
import android.view.View;

import qd.cb.R;

final class OutsideTouchListener implements View.OnTouchListener {
	final BookActionPopup popup;

	OutsideTouchListener(BookActionPopup bookActionPopup) {
		popup = bookActionPopup;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		int top = popup.contentView.findViewById(R.id.book_action_dialog_content).getTop();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (y < top)
				popup.dismiss();
		}
		return true;
	}
}
