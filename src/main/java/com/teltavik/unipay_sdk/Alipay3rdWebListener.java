/*
 * Handles the server reply for a web-based third-party payment order by parsing the XML into a
 * UniPay3rdRsp, storing it on the UniPay object and then choosing one UI-thread outcome. A non-"0"
 * hRet posts the failure runnable. A null parse or an error while building the URL posts the
 * request-failed runnable. Otherwise a query URL is built from the response fields and handed to
 * OpenAlipayWebRunnable. Network errors skip all of this and only send a failure log.
 */
package com.teltavik.unipay_sdk;

import android.app.Activity;

import com.teltavik.beans.UniPay3rdRsp;
import com.teltavik.log.LogUtils;
import com.teltavik.net.AsyncMultimode.RequestListener;
import com.teltavik.xmlParser.XMLUtil;

import java.io.InputStream;
import java.net.URLEncoder;

class Alipay3rdWebListener implements RequestListener{
	final UniPay pay;
	Alipay3rdWebListener(UniPay paramUniPay){
		this.pay = paramUniPay;
	}
	public void onComplete(InputStream paramInputStream)
	{
	      // The response is stored on the UniPay object first, and every later branch reads it
	      // back through UniPay.getUniPay3rdRsp instead of a local.
	      UniPay.setUniPay3rdRsp(this.pay,(UniPay3rdRsp)XMLUtil.parserXml(UniPay3rdRsp.class, paramInputStream));
	      LogUtils.myLog_i("S215:支付宝web开始##", "xyf", "Unipay");
	      
	      if (UniPay.getUniPay3rdRsp(this.pay) != null)
	      {
	        // Only hRet "0" continues to URL building, and any other value ends on the failure
	        // runnable.
	        if (!UniPay.getUniPay3rdRsp(this.pay).getHRet().equals("0"))
	        {
	          ((Activity)UniPay.getContext(this.pay)).runOnUiThread(new Alipay3rdFailedRunnable(this));
	          return;
	        }
	        StringBuffer localStringBuffer = new StringBuffer();
	        // The subject is URL-encoded as UTF-8, and a price string that Double.valueOf can't
	        // parse lands in the catch; for example, consumePrice "150" appends totalfee=1.5 and
	        // "100" appends 1.0, because the double is printed with a decimal.
	        try {
	          // the price arrives in fen and is sent in yuan
	          localStringBuffer.append(UniPay.getUniPay3rdRsp(this.pay).getReturnURL()).append("?userid=")
	            .append(UniPay.getUniPay3rdRsp(this.pay).getUserid()).append("&orderid=")
	            .append(UniPay.getUniPay3rdRsp(this.pay).getWoorderid()).append("&subject=")
	            .append(URLEncoder.encode(UniPay.getUniPay3rdRsp(this.pay).getConsumeName(), "utf-8")).append("&totalfee=")
	            .append(Double.valueOf(UniPay.getUniPay3rdRsp(this.pay).getConsumePrice()).doubleValue() / 100.0);
	        }
	        catch (Exception localException) {
	          // Any failure while building the URL is reported as a request failure, not as a
	          // server refusal.
	          localException.printStackTrace();
	          ((Activity)UniPay.getContext(this.pay)).runOnUiThread(new Alipay3rdRequestFailedRunnable(this));
	          return;
	        }
	        ((Activity)UniPay.getContext(this.pay)).runOnUiThread(new OpenAlipayWebRunnable(this, localStringBuffer));
	        return;
	      }
	      // Reached only when parsing produced no response object.
	      LogUtils.myLog_i("S32请求服务器失败...##", "xyf", "Unipay");
	      ((Activity)UniPay.getContext(this.pay)).runOnUiThread(new Alipay3rdRequestFailedRunnable(this));
	}
	/**
	 * Transport errors send a failure log without storing a response or posting any runnable.
	 */
	public void onError(Exception paramException)
	{
	      this.pay.sendFailedLog("请求服务器失败...");
	}
}
