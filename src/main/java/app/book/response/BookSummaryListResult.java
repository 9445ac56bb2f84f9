/*
 * Holds BookItem summaries from BookSummaryListHandler in an untyped Vector.
 */
package app.book.response;

import java.util.Vector;

/** 向服务器请求书摘要列表之后的处理结果 */
public final class BookSummaryListResult extends BaseResult {	
	public Vector books = new Vector();
}
