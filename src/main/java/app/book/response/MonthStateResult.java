/*
 * Fields set by MonthStateHandler only when the state string is "1".
 */
package app.book.response;

/** 向服务器请求包月状态之后的处理结果 */
public final class MonthStateResult extends BaseResult {	
	public String userKey;
	public String monthState;
	public String time;
	public long monthTime;
}
