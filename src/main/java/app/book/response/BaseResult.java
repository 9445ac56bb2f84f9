/*
 * Base for every parsed reply: success means the server's state string is exactly "1", and a null
 * state counts as failure.
 */
package app.book.response;

/** 向服务器请求之后的处理结果 */
public class BaseResult {	
	public String dataState;	
	private final String successValue = "1";		
	public final boolean isSuccess() {
		if (dataState != null && dataState.equals(successValue)) 
			return true;		
		return false;
	}
}
