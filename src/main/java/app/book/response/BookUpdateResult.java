/*
 * String fields copied as-is from the first booklist entry by BookUpdateHandler.
 */
package app.book.response;

/** 向服务器请求书更新之后的处理结果 */
public final class BookUpdateResult extends BaseResult {	
	public String isUpdate;
	public String sum;
	public String time;
	public String delId;	
}
