/*
 * userId is null unless UserIdHandler saw a state of "1".
 */
package app.book.response;

/** 向服务器请求用户id之后的处理结果 */
public final class UserIdResult extends BaseResult {	
	public String userId;	
}
