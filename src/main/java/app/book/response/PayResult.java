/*
 * Payment fields filled by PayResultHandler when the state string is "1".
 */
package app.book.response;

/** 向服务器请求支付之后的处理结果 */
public final class PayResult extends BaseResult {	
	public String payId;
	public String reurl;
}
