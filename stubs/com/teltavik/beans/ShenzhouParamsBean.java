// Stand-in for the billing SDK (com.teltavik): the prepaid card entered in the card dialog.
package com.teltavik.beans;

public class ShenzhouParamsBean {
	private final String cardType;
	private final String cardNo;
	private final String cardPassWord;
	private final String payMoney;

	public ShenzhouParamsBean(String cardType, String cardNo, String cardPassWord, String payMoney) {
		this.cardType = cardType;
		this.cardNo = cardNo;
		this.cardPassWord = cardPassWord;
		this.payMoney = payMoney;
	}

	public String getCardType() { return cardType; }
	public String getCardNo() { return cardNo; }
	public String getCardPassWord() { return cardPassWord; }
	public String getPayMoney() { return payMoney; }
}
