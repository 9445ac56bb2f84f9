// Stand-in for the billing SDK (com.teltavik): a carrier (VAC) pay answer, filled by XMLUtil from the tags of the same names.
package com.teltavik.beans;

public class PayviaVACRsp {
	String hRet;
	String status;
	String encrypt;

	public String getHRet() { return hRet; }
	public String getStatus() { return status; }
	public String getEncrypt() { return encrypt; }
}
