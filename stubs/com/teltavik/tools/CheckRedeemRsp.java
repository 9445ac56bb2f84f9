// Stand-in for the billing SDK (com.teltavik): a redeem-code check answer, filled by XMLUtil from the tags of the same names.
package com.teltavik.tools;

public class CheckRedeemRsp {
	String hRet;
	String checkResult;

	public String getHRet() { return hRet; }
	public String getCheckResult() { return checkResult; }
}
