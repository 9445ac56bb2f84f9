// Stand-in for the billing SDK (com.teltavik): the merchant codes handed to UniPay.pay.
package com.teltavik.beans;

public class CPCodeBean {
	private final String appId;
	private final String cpCode;
	private final String cpId;

	public CPCodeBean(String appId, String cpCode, String cpId) {
		this.appId = appId;
		this.cpCode = cpCode;
		this.cpId = cpId;
	}

	public String getAppId() {
		return appId;
	}

	public String getCpCode() {
		return cpCode;
	}

	public String getCpId() {
		return cpId;
	}
}
