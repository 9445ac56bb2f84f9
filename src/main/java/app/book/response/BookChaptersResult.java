/*
 * Holds the books and chapters parsed by BookChaptersHandler, in untyped Vectors.
 */
package app.book.response;

import java.util.Vector;

/** 向服务器请求书及章节列表之后的处理结果 */
public final class BookChaptersResult extends BaseResult {	
	public Vector chapters = new Vector();
	public Vector books = new Vector();
}
