// Stand-in for the billing SDK (com.teltavik): a third-party pay answer, filled by XMLUtil from the tags of the same names.
package com.teltavik.beans;

public class UniPay3rdRsp {
	String hRet;
	String returnURL;
	String userid;
	String woorderid;
	String consumeName;
	String consumePrice;

	public String getHRet() { return hRet; }
	public String getReturnURL() { return returnURL; }
	public String getUserid() { return userid; }
	public String getWoorderid() { return woorderid; }
	public String getConsumeName() { return consumeName; }
	public String getConsumePrice() { return consumePrice; }
}
