/*
 * Builds and splits the rpId_bookId book key; a null detail gives an empty key and a null key
 * gives null.
 */
package app.util;

import app.netbook.sync.BookDetail;

public final class KeyUtils {
	private static final String SEPARATOR = "_";

	public static String buildKey(BookDetail bookDetail) {
		return bookDetail != null ? bookDetail.rpId + SEPARATOR + bookDetail.bookId
				: "";
	}

	public static String[] splitKey(String key) {
		return key != null ? key.split(SEPARATOR) : null;
	}
}
