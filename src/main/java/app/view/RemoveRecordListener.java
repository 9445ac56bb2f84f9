/*
 * The "remove this record" banner action. It deletes the bookmark and uses the context that
 * `RecordManager` stored in `showRemoveDialog`.
 */
package app.view;

import android.content.DialogInterface;

import qd.cb.view.adapter.ChapterDateAdapter;

final class RemoveRecordListener implements DialogInterface.OnClickListener {
	final RecordManager owner;
	private final ChapterDateAdapter adapter;

	RemoveRecordListener(RecordManager recordManager,
			ChapterDateAdapter chapterDateAdapter) {
		owner = recordManager;
		adapter = chapterDateAdapter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		RecordManager.getInstance().removeRecord(owner.context, adapter, owner.selectedRecord);
	}
}
