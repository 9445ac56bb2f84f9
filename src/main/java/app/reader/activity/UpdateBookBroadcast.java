/*
 * Receiver bound to one BookShelfActivity. Its only effect is to redraw that activity's adapter
 * from the book lists it already reads.
 */
package app.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 专门接收广播
 */

public class UpdateBookBroadcast extends BroadcastReceiver{
final BookShelfActivity shelf;

	public UpdateBookBroadcast(BookShelfActivity shelf) {
		super();
		this.shelf = shelf;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only redraws from data already held; nothing is reloaded.
		this.shelf.mAdapter.notifyDataSetChanged();
	}

}
