/*
 * Manual test screen for HTTP calls. onCreate binds fourteen buttons to one click listener, but
 * onClick only acts on five ids: INITAPP, user registration, full device registration, a category
 * book query and an app-message query. The other buttons fall through the switch and do nothing.
 * onResult switches on the request id, casts the handled object to the result type for that id and
 * logs its fields with ALog when the call succeeded. onError ignores failures.
 */
package app.reader.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alex.http.AGetRequest;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpEngine;
import com.alex.http.AHttpListener;
import com.alex.log.ALog;
import com.app.util.TextDecryptor;

import qd.cb.R;
import app.device.DeviceInfo;
import app.device.SettingsStore;
import app.book.response.BookHttpService;
import app.book.response.ChapterContentResult;
import app.book.response.EmptyResult;
import app.book.response.LoadUrlResult;
import app.book.response.MessageResult;
import app.book.response.MonthStateResult;
import app.book.response.UpdateCheckHandler;
import app.book.response.UpdateInfo;
import app.book.response.UserIdResult;

/**
 * HTTP接口单个测试
 *
 */
public class Cb_TestHttpActivity extends Activity implements View.OnClickListener, AHttpListener{

	/**
	 * Despite its name, this field is bound to the offine_retry_button id and triggers the full
	 * registration call in onClick.
	 */
	private Button fetchKeyButton;
	private Button initAppButton;
	private Button bookInfoButton;
	private Button userInfoButton;
	private Button orderButton;
	private Button chapterButton;
	private Button detailButton;
	private Button downloadButton;
	private Button readButton;
	private Button payButton;
	private Button refundButton;
	private Button queryButton;
	private Button clearButton;
	private Button cancelButton;
	
	
	public void onClick(View v) {
		int ID = v.getId();
		switch(ID){
		// Builds the INITAPP URL from the configured server URL, "/bookservice/INITAPP?version=",
		// the channel id and the channel parameter. It sends the request itself with id 2 and an
		// UpdateCheckHandler, which onResult case 2 reads back as UpdateInfo.
		case R.id.temp_init_app:
			BookHttpService.getInstance();
			StringBuffer buffer = new StringBuffer().append(SettingsStore.getInstance().getServerUrl(this)).append("/bookservice")
					.append("/INITAPP?version=").append(DeviceInfo.getInstance().channelId).append(DeviceInfo.getInstance().getChannelParam());
			AGetRequest request = new AGetRequest(2L, buffer.toString(), this, new UpdateCheckHandler(), null);
			AHttpEngine.getInstance().request(request);
			break;
		// The request id for this call is chosen inside BookHttpService, not here.
		case R.id.temp_register:
			BookHttpService.getInstance().registerUser
			(this, DeviceInfo.getInstance().getDeviceId2(), DeviceInfo.getInstance().getSimSerialNumber2());
			break;
		case R.id.offine_retry_button:
			BookHttpService.getInstance();
			DeviceInfo.getInstance().getMacAddress();
			// Sends phone number, build product, screen size, OS release, operator name, device id
			// and SIM serial, with this activity passed as both the context and the listener.
			BookHttpService.requestRegister(this, this, DeviceInfo.getInstance().getPhoneNumber(), 
					android.os.Build.PRODUCT, DeviceInfo.getScreenSize(this), android.os.Build.VERSION.RELEASE, DeviceInfo.getInstance().getOperatorName(),
					DeviceInfo.getInstance().getDeviceId2(), DeviceInfo.getInstance().getSimSerialNumber2());
			DeviceInfo.getInstance().getOperatorName();
			break;
		case R.id.temp_chapter:
			// Category "10", page 1 with 10 per page; the last argument is passed as-is.
			BookHttpService.getInstance().requestCategoryBooks(this, "10", 1, 10, "111111");
			break;		
		case R.id.temp_cancel:
			BookHttpService.getInstance().requestAppMessage(this, "1");
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_test_http);
		fetchKeyButton = (Button)findViewById(R.id.offine_retry_button);
		fetchKeyButton.setOnClickListener(this);
		
		initAppButton = (Button)findViewById(R.id.temp_init_app);
		initAppButton.setOnClickListener(this);
		
		bookInfoButton = (Button)findViewById(R.id.temp_register);
		bookInfoButton.setOnClickListener(this);
		
		userInfoButton = (Button)findViewById(R.id.temp_query_user);
		userInfoButton.setOnClickListener(this);
		
		orderButton = (Button)findViewById(R.id.temp_order_month);
		orderButton.setOnClickListener(this);
		
		chapterButton = (Button)findViewById(R.id.temp_chapter);
		chapterButton.setOnClickListener(this);
		
		detailButton = (Button)findViewById(R.id.temp_detail);
		detailButton.setOnClickListener(this);
		
		downloadButton = (Button)findViewById(R.id.temp_download);
		downloadButton.setOnClickListener(this);
		
		readButton = (Button)findViewById(R.id.temp_read_text);
		readButton.setOnClickListener(this);
		
		payButton = (Button)findViewById(R.id.temp_pay);
		payButton.setOnClickListener(this);
		
		refundButton = (Button)findViewById(R.id.temp_refund);
		refundButton.setOnClickListener(this);
		
		queryButton = (Button)findViewById(R.id.temp_query_pay_record);
		queryButton.setOnClickListener(this);
		
		clearButton = (Button)findViewById(R.id.temp_clear_pay_record);
		clearButton.setOnClickListener(this);
		
		cancelButton = (Button)findViewById(R.id.temp_cancel);
		cancelButton.setOnClickListener(this);
	}
	@Override
	public void onResult(long id, Bundle param, AHandledResult obj) {
		// Each case's cast must match the handler used for the request with that id; a mismatch
		// throws ClassCastException. Ids other than 2 are assigned inside BookHttpService. Ids
		// without a case are silently ignored.
		switch((int)id){
			case 2:
				UpdateInfo updateResult = (UpdateInfo) obj.mObj;
				if(updateResult.isSuccess()){
					ALog.i(""+updateResult.isUpdate);
					ALog.i(""+updateResult.updateUrl);
				}
				break;
			case 1:
				UserIdResult registerResult = (UserIdResult) obj.mObj;
				if(registerResult.isSuccess()){
					ALog.i("userid："+registerResult.userId);
					ALog.i(""+DeviceInfo.getInstance().getMacAddress());
				}
				break;
			case 16:
				ChapterContentResult textResult = (ChapterContentResult) obj.mObj;
				if(textResult.isSuccess()){
					ALog.i("是否可以阅读："+textResult.isRead);
					ALog.i(""+textResult.bookId);
					ALog.i(""+textResult.chapterId);
					ALog.i(""+textResult.chapterName);
					ALog.i(""+textResult.chapterUrl);
					ALog.i(""+textResult.content);
					// If decryption throws, the stack trace is printed and deTxt stays null, so
					// the log line below shows "null".
					String deTxt = null;
					try {
						deTxt = TextDecryptor.decrypt("", textResult.content);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ALog.i("解码后的内容："+deTxt);
					ALog.i(""+textResult.expireTime);
					ALog.i(""+textResult.discount);
					ALog.i(""+textResult.price);
				}
				break;
			case 3:
				MonthStateResult userResult = (MonthStateResult) obj.mObj;
				if(userResult.isSuccess()){
					ALog.i(""+userResult.userKey);
					ALog.i("用户包月状态："+userResult.monthState);
					ALog.i("获取User返回时间："+userResult.time);
					ALog.i("包月到期时间："+userResult.monthTime);
				}
				break;
			// Ids 17 and 18 both return a LoadUrlResult and are logged the same way.
			case 17:
			case 18:
				LoadUrlResult result = (LoadUrlResult) obj.mObj;
				if(result.isSuccess()){
					ALog.i("是否可以下载："+result.isLoad);
					ALog.i(""+result.loadUrl);
					ALog.i(""+result.key);
					ALog.i(""+result.time);
					ALog.i(""+result.isUpdate);
				}
				break;
			case 19:
				EmptyResult emptyResult = (EmptyResult) obj.mObj;
				if(emptyResult.isSuccess()){
					
				}
				break;
			case 35:
				// Id 35 is the message result, matching the requestAppMessage call sent from the
				// cancel button.
				MessageResult msgResult = (MessageResult) obj.mObj;
				if(msgResult.isSuccess()){
					ALog.i(""+msgResult.message);
				}
				break;
		}
	}

	@Override
	public void onError(long id, Bundle param) {
		
	}
}
