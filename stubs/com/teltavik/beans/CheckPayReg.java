// Stand-in for the billing SDK (com.teltavik): the pay registration state of the phone.
package com.teltavik.beans;

public class CheckPayReg {
	private final String imsi;
	private final String mdn;
	private final String passwd;
	private final int smsUp;
	private final int hRet;
	private final int status;
	private final int usertype;

	public CheckPayReg(String imsi, String mdn, String passwd, int smsUp, int hRet, int status, int usertype) {
		this.imsi = imsi;
		this.mdn = mdn;
		this.passwd = passwd;
		this.smsUp = smsUp;
		this.hRet = hRet;
		this.status = status;
		this.usertype = usertype;
	}

	public int getHRet() { return hRet; }
	public int getSmsUp() { return smsUp; }
	public int getStatus() { return status; }
	public String getMdn() { return mdn; }
	public int getUsertype() { return usertype; }
}
