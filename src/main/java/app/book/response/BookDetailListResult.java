/*
 * Holds BookDetail entries in server order, filled by BookDetailListHandler and
 * BookWithSubBooksHandler.
 */
package app.book.response;

import java.util.Vector;

import app.netbook.sync.BookDetail;

/** 向服务器请求书列表之后的处理结果 */
public final class BookDetailListResult extends BaseResult {	
	public Vector<BookDetail> books = new Vector<BookDetail>();
}
