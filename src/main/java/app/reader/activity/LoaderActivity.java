/*
 * Runs the startup sequence before the reader's main screen. A background check task is started,
 * and the HTTP results from it and from later requests arrive in onResult, keyed by request id. An
 * update result shows an optional or forced update dialog, or goes straight to initAccount.
 * initAccount registers the device when no usable user id is stored; otherwise it asks for the
 * user's key and monthly state. That last result is saved to SettingsStore and leads to enterApp,
 * which opens the next screen and finishes this one; updateInfo carries the update result over to
 * the dialog cancel handler.
 */
package app.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;
import com.alex.log.ALog;

import qd.cb.R;
import app.device.DeviceInfo;
import app.device.SettingsStore;
import app.book.response.BookHttpService;
import app.book.response.MonthStateResult;
import app.book.response.UpdateInfo;
import app.book.response.UserIdResult;
import app.view.DialogBuilder;

public class LoaderActivity extends BaseActivity implements DialogInterface.OnCancelListener, AHttpListener {

    /**
     * Request ids compared in onResult: a TYPE_REGISTER result is cast to UserIdResult, TYPE_PAY
     * to MonthStateResult and TYPE_KEY to UpdateInfo; onError compares the same values written as
     * the literals 1, 2 and 3.
     */
    private final int TYPE_REGISTER = 1; // 获取userid
    private final int TYPE_KEY = 2; // 获取app更新等信息
    private final int TYPE_PAY = 3; // 获取key 和 用户包月状态
    private final int TYPE_NONE = 0;
    /**
     * Set only by a TYPE_KEY result and read by onCancel when an update dialog is cancelled, so it
     * holds the isUpdate value that dialog was built from.
     */
    UpdateInfo updateInfo;

    Handler handler = new LoaderHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_loader);

        // The startup check runs on its own thread so onCreate returns without blocking the UI
        // thread.
        new Thread(new LoaderCheckTask(this)).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Chooses between full device registration and a plain user lookup, then wipes local book data
     * once per version step; final because it is reached both from onResult and from
     * onCancel/onError.
     */
    final void initAccount() {
        String userId = SettingsStore.getInstance().getUserId(LoaderActivity.this);
        // A stored user id of "148" is treated the same as an empty one and forces a new
        // registration.
        if (userId.equals("") || SettingsStore.getInstance().getUserId(LoaderActivity.this).equals("148")) {
			ALog.e("没有userid，注册手机信息");
			BookHttpService.getInstance();
			DeviceInfo.getInstance().getMacAddress();
			String number = DeviceInfo.getInstance().getPhoneNumber();
			DeviceInfo.getInstance();
			String deviceProduct = Build.PRODUCT;
			DeviceInfo.getInstance();
			String screen = DeviceInfo.getScreenSize(this);
			DeviceInfo.getInstance();
			String version = Build.VERSION.RELEASE;
			String operator= DeviceInfo.getInstance().getOperatorName();
			String imel = DeviceInfo.getInstance().getDeviceId2();
			String imsi = DeviceInfo.getInstance().getSimSerialNumber2();
			// The register reply comes back as TYPE_REGISTER, and that branch of onResult then
			// calls registerUser, so both paths end in the same lookup.
			BookHttpService.requestRegister(this,this,number,deviceProduct,screen, version, operator, imel, imsi);
        } else {
			ALog.e("有userid，请求key和key更新时间");
			BookHttpService.getInstance().registerUser(this, DeviceInfo.getInstance().getDeviceId2(),
					DeviceInfo.getInstance().getSimSerialNumber2());
        }
        // When the stored database version is below maxRetries, cbbooks.db and the image and book
        // folders are removed; storing maxRetries afterwards makes the wipe run only once until
        // that value rises again.
        if (SettingsStore.getInstance().getDatabaseVersion(this) < DeviceInfo.getInstance().maxRetries) {
            DeviceInfo deviceInstance = DeviceInfo.getInstance();
            deviceInstance.deleteRecursively(String.valueOf(DeviceInfo.getInstance().rootDir) + "cbbooks.db");
            deviceInstance.clearDirectory(DeviceInfo.getInstance().imageDir);
            deviceInstance.clearDirectory(DeviceInfo.getInstance().booksDir);
            SettingsStore.getInstance().setDatabaseVersion(this, DeviceInfo.getInstance().maxRetries);
        }
    }

    /**
     * Error dialog that cannot be cancelled, so the user's only way out is the confirm button and
     * its LoaderExitListener.
     */
    public final void showErrorDialog(int errorId) {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(R.string.title_create_failed).setMessage(errorId).setNotCancelable()
                .setPositiveButton(R.string.button_confirm, new LoaderExitListener(this)).show();
    }

    @Override
    public void onBackPressed() {
        // Back ends the whole process with status 1 instead of just closing this activity.
        System.exit(1);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // isUpdate "1" is the optional update, so cancelling continues startup; "2" is the forced
        // update, so cancelling closes the activity. Any other value leaves the dialog open.
        if (updateInfo.isUpdate.equals("1")) {
            dialog.dismiss();
            initAccount();
        } else {
            if (updateInfo.isUpdate.equals("2")) {
                dialog.dismiss();
                finish();
            }
        }
    }

    @Override
    public void onResult(long requestId, Bundle params, AHandledResult result) {
        // Registration result: a successful reply stores the new user id, but registerUser is
        // called either way, so startup continues even when registration fails.
        if (requestId == TYPE_REGISTER) {
            UserIdResult userRet = (UserIdResult) result.mObj;
            if (userRet.isSuccess()) {
                SettingsStore.getInstance().setUserId(this, userRet.userId);
				Log.i("userid:", "userid" + userRet.userId);
            }
			BookHttpService.getInstance().registerUser(this, DeviceInfo.getInstance().getDeviceId2(),
					DeviceInfo.getInstance().getSimSerialNumber2());
        } else if (requestId == TYPE_PAY) {
            MonthStateResult payRet = (MonthStateResult) result.mObj;
            if (payRet.isSuccess()) {
				//上次保存的包月状态
				String oldStates = SettingsStore.getInstance().getMonth(LoaderActivity.this);

				ALog.i("用户解码：" + payRet.userKey + "用户包月状态：" + payRet.monthState + "获取User返回时间：" + payRet.time + "获取包月到期时间" +payRet.monthTime);

				SettingsStore.getInstance().setTime(LoaderActivity.this,payRet.time);
                SettingsStore.getInstance().setKey(this, payRet.userKey);
                SettingsStore.getInstance().setMonth(this, payRet.monthState);
                SettingsStore.getInstance().setMonthTime(this,payRet.monthTime);

				// Only the change to "0" shows a toast: a previous "2" gets the free-trial-ended
				// message, a previous "1" the subscription-ended message, and no toast appears for
				// any other earlier value.
				if ("0".equals(payRet.monthState)) {
					//包月过期
					if ("2".equals(oldStates)) {
						Toast.makeText(LoaderActivity.this, "新用户3天免费阅读到期哦！", Toast.LENGTH_LONG).show();
					} else if ("1".equals(oldStates)) {
						Toast.makeText(LoaderActivity.this, "您的包月已到期，续订可继续享受书城全免特权哦！", Toast.LENGTH_LONG).show();
					}
				}
                // The app is entered only after key, time and monthly state are saved; a failed
                // reply shows an error dialog instead.
                enterApp();
            } else {
                showErrorDialog(R.string.input_dialog_err_msg);
            }
        } else if (TYPE_KEY == requestId) {
            updateInfo = (UpdateInfo) result.mObj;
            if (updateInfo.isSuccess()) {
                // Only isLay 1 continues startup; 2 does nothing here and 3 shows the system error
                // dialog.
                switch (updateInfo.isLay) {
                case 1:
                    String value = updateInfo.isUpdate;
                    if ("1".equals(value)) {
                        // Optional update: both buttons and cancelling lead on, with onCancel
                        // taking the isUpdate "1" path into initAccount.
                        new DialogBuilder(this).setTitleText(updateInfo.name).setOnCancelListener(this)
                                .setMessageText(updateInfo.info)
                                .setPositiveButton(R.string.button_update, new LoaderUpdateConfirmListener(this))
                                .setNegativeButton(R.string.button_continous, new LoaderRetryListener(this)).show();
                    } else if ("2".equals(value)) {
                        // Forced update: the title is built from the update_message format string
                        // and the new version name, and the negative button exits.
                        String text = String.format(getString(R.string.update_message), updateInfo.name);
                        new DialogBuilder(this).setTitleText(text).setOnCancelListener(this)
                                .setMessageText(updateInfo.info)
                                .setPositiveButton(R.string.button_update, new LoaderForcedUpdateListener(this))
                                .setNegativeButton(R.string.button_exit, new LoaderDismissListener(this)).show();
                    } else if ("0".equals(value)) {
                        initAccount();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    showErrorDialog(R.string.system_error_msg);
                    break;

                }
            } else {
                showErrorDialog(R.string.network_error_msg);
            }

        }
    }

    @Override
    public void onError(long arg0, Bundle arg1) {
        // A failed registration only lets the user quit; a failed key/monthly-state request (3)
        // still enters the app, and a failed update check (2) skips to initAccount.
        if (arg0 == 1) {
            new DialogBuilder(this).setTitle(R.string.title_create_failed).setMessageText("注册失败重新，进入客户端")
                    .setNotCancelable().setPositiveButton(R.string.button_confirm, new LoaderQuitListener(this))
                    .show();
        } else if (arg0 == 3) {
            enterApp();
        } else if (2 == arg0) {
            initAccount();
        }
    }

    /**
     * Shows GuideActivity once: the first-launch flag is cleared before the start, so later runs
     * go to MainActivity. finish keeps this screen out of the back stack.
     */
    private void enterApp() {

        if (SettingsStore.getInstance().isFirstLaunch(LoaderActivity.this)) {
            SettingsStore.getInstance().clearFirstLaunch(LoaderActivity.this);
            Intent intent = new Intent();
            intent.setClass(this, GuideActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
        this.finish();
    }
}
