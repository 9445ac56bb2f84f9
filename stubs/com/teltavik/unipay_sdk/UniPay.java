// Stand-in for the billing SDK's UniPay (com.teltavik): a plain stand-in that takes no payment and answers unpaid.
package com.teltavik.unipay_sdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.teltavik.beans.CPCodeBean;
import com.teltavik.beans.CheckAliPayRsp;
import com.teltavik.beans.CheckPayReg;
import com.teltavik.beans.PayValueBean;
import com.teltavik.beans.PayviaVACRsp;
import com.teltavik.beans.UniPay3rdRsp;
import com.teltavik.net.AsyncMultimode;
import com.teltavik.tools.CheckRedeemRsp;
import com.teltavik.tools.PhoneInfoTools;
import com.teltavik.wostore.tabledata.DataAdapter;

import java.io.InputStream;

/**
 * Billing stand-in: no charging channel exists, so every pay flow ends in the failure answer
 * (code {@link #PAY_FAILED} and a message), always delivered on the main thread.
 */
public class UniPay {

	/** Answer codes handed to {@link UniPayCallBack#PayResult}. */
	public static final int PAY_SUCCESS = 1;
	public static final int PAY_FAILED = 2;

	public interface UniPayCallBack {
		void PayResult(int retCode, String retMessage);
	}

	private static UniPay instance;
	static int echangeCode;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final AsyncMultimode asyncMultimode = new AsyncMultimode();
	private Context context;
	private UniPayCallBack callBack;
	private String title, productName, description, orderNo;
	private int amount;
	private String appId, cpCode, cpId, vacCode, customCode;
	private boolean otherPays, otherPay, payFlag, checkingStatus, exchanging;
	private int usertype;
	private Bundle vacParams = new Bundle();
	private ProgressDialog progressDialog;
	private Dialog loadingDialog;
	private CountDownTimer countDownTimer;
	private UniPay3rdRsp thirdPartyRsp;
	private CheckAliPayRsp checkAliPayRsp;
	private CheckPayReg checkPayReg;
	private CheckRedeemRsp checkRedeemRsp;
	private PayviaVACRsp vacRsp;

	public static synchronized UniPay getInstance() {
		if (instance == null) {
			instance = new UniPay();
		}
		return instance;
	}

	static UniPay currentInstance() {
		return getInstance();
	}

	/** Which channel groups may be offered: the carrier channel and the other (third-party) ones. */
	public void setPaySelected(boolean carrier, boolean others) {
		this.otherPays = others;
	}

	public void pay(Activity act, String company, String appName, String servicePhone, String productName,
			int amountFen, PayValueBean value, CPCodeBean cp, String orderNo, UniPayCallBack cb) {
		this.title = appName;
		this.description = company + " " + servicePhone;
		this.orderNo = orderNo;
		pay(act, cp.getAppId(), cp.getCpCode(), cp.getCpId(), productName, amountFen,
				value.getVacCode(), value.getCustomCode(), otherPays, cb);
	}

	void pay(Context context, String appId, String cpCode, String cpId, String goodsName, int goodsPrice,
			String vacCode, String customCode, boolean otherPays, UniPayCallBack cb) {
		this.context = context;
		this.appId = appId;
		this.cpCode = cpCode;
		this.cpId = cpId;
		this.productName = goodsName;
		this.amount = goodsPrice;
		this.vacCode = vacCode;
		this.customCode = customCode;
		this.otherPays = otherPays;
		this.callBack = cb;
		payFlag = true;
		sendFailedLog("没有可用的支付方式，未付款");
	}

	/** Reports a failed (unpaid) payment to the caller's callback on the main thread. */
	void sendFailedLog(String msg) {
		answer(PAY_FAILED, msg);
	}

	/** The paid answer; only the SDK's own confirmed channels would reach it. */
	static void sendSuccessResult(UniPay p, String msg) {
		p.answer(PAY_SUCCESS, msg);
	}

	private void answer(final int code, final String msg) {
		final UniPayCallBack cb = callBack;
		handler.post(new Runnable() {
			public void run() {
				DismissProgressDialog();
				payFlag = false;
				if (cb != null) {
					cb.PayResult(code, msg == null ? "" : msg);
				}
			}
		});
	}

	void showProgressDialog(final String msg) {
		handler.post(new Runnable() {
			public void run() {
				DismissProgressDialog();
				progressDialog = ProgressDialog.show(context, null, msg);
			}
		});
	}

	void DismissProgressDialog() {
		if (progressDialog != null && Looper.myLooper() == Looper.getMainLooper()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	DataAdapter getDataFromInputStream(InputStream in) {
		return DataAdapter.parse(in);
	}

	boolean checkStatus() {
		return PhoneInfoTools.isNetAvailable(context);
	}

	void otherPayChoice() {
		sendFailedLog("第三方支付不可用");
	}

	void setOtherPay(boolean otherPay) {
		this.otherPay = otherPay;
	}

	boolean isOtherPay() {
		return otherPay;
	}

	// --- state the SDK's listeners read and write ---
	static Context getContext(UniPay p) { return p.context; }
	static Context getActivity(UniPay p) { return p.context; }
	static String getTitle(UniPay p) { return p.title; }
	static String getProductName(UniPay p) { return p.productName; }
	static String getDescription(UniPay p) { return p.description; }
	static String getOrderNo(UniPay p) { return p.orderNo; }
	static int getAmount(UniPay p) { return p.amount; }
	static String getGoodsName(UniPay p) { return p.productName; }
	static int getGoodsPrice(UniPay p) { return p.amount; }
	static String getCpId(UniPay p) { return p.cpId; }
	static String getAppId(UniPay p) { return p.appId; }
	static String getCpCode(UniPay p) { return p.cpCode; }
	static String getVacCode(UniPay p) { return p.vacCode; }
	static String getCustomCode(UniPay p) { return p.customCode; }
	static boolean getOtherPays(UniPay p) { return p.otherPays; }
	static UniPayCallBack getCallBack(UniPay p) { return p.callBack; }
	static UniPayCallBack getPayResultListener(UniPay p) { return p.callBack; }
	static void setPayFlag(UniPay p, boolean flag) { p.payFlag = flag; }
	static void setCheckingStatus(UniPay p, boolean flag) { p.checkingStatus = flag; }
	static void setExchanging(UniPay p, boolean flag) { p.exchanging = flag; }
	static void setUsertype(UniPay p, int type) { p.usertype = type; }
	static void saveUserType(UniPay p, int type) { p.usertype = type; }
	static void setUniPay3rdRsp(UniPay p, UniPay3rdRsp rsp) { p.thirdPartyRsp = rsp; }
	static UniPay3rdRsp getUniPay3rdRsp(UniPay p) { return p.thirdPartyRsp; }
	static UniPay3rdRsp getThirdPartyRsp(UniPay p) { return p.thirdPartyRsp; }
	static void setCheckAliPayRsp(UniPay p, CheckAliPayRsp rsp) { p.checkAliPayRsp = rsp; }
	static void setCheckPayReg(UniPay p, CheckPayReg reg) { p.checkPayReg = reg; }
	static CheckPayReg getCheckPayReg(UniPay p) { return p.checkPayReg; }
	static void setCheckRedeemRsp(UniPay p, CheckRedeemRsp rsp) { p.checkRedeemRsp = rsp; }
	static CheckRedeemRsp getCheckRedeemRsp(UniPay p) { return p.checkRedeemRsp; }
	static void setVacRsp(UniPay p, PayviaVACRsp rsp) { p.vacRsp = rsp; }
	static PayviaVACRsp getVacRsp(UniPay p) { return p.vacRsp; }
	static Dialog getLoadingDialog(UniPay p) { return p.loadingDialog; }
	static Handler getHandler(UniPay p) { return p.handler; }
	static AsyncMultimode getAsyncMultimode(UniPay p) { return p.asyncMultimode; }
	static AsyncMultimode getHttpClient(UniPay p) { return p.asyncMultimode; }
	static Bundle getVacParams(UniPay p) { return p.vacParams; }
	static Bundle getRequestParams(UniPay p) { return p.vacParams; }
	static CountDownTimer getCountDownTimer(UniPay p) { return p.countDownTimer; }
	static String getPayData(UniPay p) { return p.orderNo; }
	static boolean isPhoneFlow(UniPay p) { return false; }

	static boolean isValidPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	static void prepareVacParams(UniPay p) {
		p.vacParams = new Bundle();
		p.vacParams.putString("vacCode", p.vacCode);
		p.vacParams.putString("customCode", p.customCode);
		p.vacParams.putString("orderNo", p.orderNo);
	}

	static void clearPendingState(UniPay p) {
		prepareVacParams(p);
	}

	/** Stores the third-party answer; with one at hand the third-party page would be next, which the stand-in lacks. */
	static void setThirdPartyResponse(UniPay p, UniPay3rdRsp rsp) {
		p.thirdPartyRsp = rsp;
	}

	// --- pay channels: none is available in the stand-in, each ends unpaid ---
	static void startPayFlow(UniPay p) { p.sendFailedLog("运营商支付不可用"); }
	static void startAuthentication(UniPay p) { p.sendFailedLog("运营商支付不可用"); }
	static void startExchange(UniPay p) { p.sendFailedLog("兑换不可用"); }
	static void showSmsRegister(UniPay p) { p.sendFailedLog("短信支付不可用"); }
	static void restartSmsPay(UniPay p) { p.sendFailedLog("短信支付不可用"); }
	static void cancelSmsPay(UniPay p) { p.sendFailedLog("用户取消支付"); }
	static void startSmsConfirm(UniPay p) { p.sendFailedLog("短信支付不可用"); }
	static void continuePay(UniPay p) { p.sendFailedLog("运营商支付不可用"); }
	static void requestRegister(UniPay p) { p.sendFailedLog("注册不可用"); }
	static void showPayPage(UniPay p, String payData) { p.sendFailedLog("第三方支付不可用"); }
	static void startAlipayPluginPay(UniPay p) { p.sendFailedLog("第三方支付不可用"); }
	static void startShenzhouPay(UniPay p) { p.sendFailedLog("第三方支付不可用"); }
	static void startAlipayWebPay(UniPay p) { p.sendFailedLog("第三方支付不可用"); }
	static void payViaShenzhou(UniPay p, String cardType, String cardNo, String cardPassWord, String payMoney) { p.sendFailedLog("第三方支付不可用"); }
	static void handleUnknownWapResult(UniPay p) { p.sendFailedLog("支付结果未知"); }
	static void handleVacPayException(UniPay p) { p.sendFailedLog("支付失败"); }
	static void onCountDownTick(UniPay p) { }

	static void finishPay(UniPay p) {
		p.payFlag = false;
		p.DismissProgressDialog();
	}

	static void showMessage(UniPay p, String msg) {
		Toast.makeText(p.context, msg, Toast.LENGTH_SHORT).show();
	}
}
