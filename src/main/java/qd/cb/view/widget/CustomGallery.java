/*
 * A Gallery whose fling steps exactly one item instead of scrolling by momentum.
 */
package qd.cb.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class CustomGallery extends Gallery {
	private final String TAG = "CustomGallery";
	public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean returnValue = false;
		// Velocity is ignored: a drag that ends to the right of its start steps back with
		// DPAD_LEFT, and any other fling, including zero movement, steps forward with DPAD_RIGHT.
		if (e2.getX() > e1.getX()) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
				returnValue = true;
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			returnValue = true;
		}
		return returnValue;
	}

}
