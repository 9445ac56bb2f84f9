// Stand-in for the billing SDK (com.teltavik): the product codes handed to UniPay.pay.
package com.teltavik.beans;

public class PayValueBean {
	private final String vacCode;
	private final String customCode;

	public PayValueBean(String vacCode, String customCode) {
		this.vacCode = vacCode;
		this.customCode = customCode;
	}

	public String getVacCode() {
		return vacCode;
	}

	public String getCustomCode() {
		return customCode;
	}
}
