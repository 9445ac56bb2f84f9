/*
 * Handles the reply to one update request from UpdateBookService: a reported update marks the
 * record, saves it to the shelf and broadcasts qd.cb.action.updatebook. Every reply or error then
 * stops the service for this start id.
 */
package app.util;

import android.content.Intent;
import android.os.Bundle;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;

import app.book.response.BookUpdateResult;
import com.app.cache.BookShelf;
import com.app.cache.BookRecord;

final class BookUpdateListener implements AHttpListener {
	final UpdateBookService service;
	private BookRecord book;
	private int startId;

	public BookUpdateListener(UpdateBookService service, BookRecord book,
			int startId) {
		super();
		this.service = service;
		this.book = book;
		this.startId = startId;
	}

	@Override
	public final void onError(long uId, Bundle params) {
		// stopSelf with this start id ends the service only if no later start request has arrived.
		service.stopSelf(startId);
	}

	@Override
	public final void onResult(long uId, Bundle params, AHandledResult result) {
		BookUpdateResult mObj = (BookUpdateResult) result.mObj;

		if (mObj.isSuccess()) {
			if (mObj.isUpdate.equals("1")) {
				book.syncFlag = 1;
				book.pendingUpdateTime = mObj.time;
				// A null or empty sum keeps the stored chapter count.
				if (mObj.sum != null) {
					if (!mObj.sum.equals("")) {
						book.chapterSize = Integer.valueOf(mObj.sum);
					}
				}
				BookShelf.getInstance().updateBook(service.getBaseContext(),
						book);

				Intent intent = new Intent("qd.cb.action.updatebook");
				service.sendBroadcast(intent);
			}
		}

		service.stopSelf(startId);
	}
}
