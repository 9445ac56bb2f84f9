/*
 * Wraps one BookMeta as a button cell of a sort-list row.
 */
package qd.cb.view.adapter;

import app.netbook.sync.BookMeta;

public final class BookWrapper {
	public BookMeta book;
	public BookWrapper(BookMeta book) {
		this.book = book;
	}
}
