/*
 * Shows the settings screen: a switch image whose state comes from SettingsStore.isSlide, plus six
 * menu rows. setupItem gives each row its icon and text and stores the row id as its tag. onClick
 * switches on that tag to open a sub-screen or start an update check. The update check reply comes
 * back in onResult and opens an optional dialog, a forced dialog or a toast. The sub-screen
 * transitions are set on the parent activity.
 */
package app.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;

import qd.cb.R;
import app.device.SettingsStore;
import app.book.response.BookHttpService;
import app.book.response.UpdateInfo;
import app.view.DialogBuilder;
import app.view.ProgressHelper;
import app.view.ToastHelper;

public class SystemSetActivity extends BaseActivity implements AHttpListener, View.OnClickListener {

	/**
	 * Static flag set to 1 just before the guide screen is opened from here.
	 */
	public static int guideFlag = 0;

	ImageView pushSwitch;
	/**
	 * Read from SettingsStore on create to choose the switch image; the switch has its own click
	 * listener, so it never reaches onClick.
	 */
	public boolean pushEnabled = true;

	private void setupItem(int id, int resId, int textId) {
		RelativeLayout itemLayout = (RelativeLayout) findViewById(id);
		itemLayout.setOnClickListener(this);
		// The tag is the layout id boxed as an Integer, and onClick reads it back to decide the
		// action.
		itemLayout.setTag(id);
		ImageView icon = (ImageView) itemLayout.findViewById(R.id.imageview_icon);
		icon.setImageResource(resId);
		TextView textView = (TextView) itemLayout.findViewById(R.id.textview_text);
		textView.setText(textId);		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_system_set);
		pushSwitch = (ImageView) this.findViewById(R.id.imageview_slide_icon);

		pushEnabled = SettingsStore.getInstance().isSlide(this);
		pushSwitch.setOnClickListener(new SystemSetSlideListener(this));

		if (pushEnabled) {
			pushSwitch.setImageResource(R.drawable.switch_on);
		} else {
			pushSwitch.setImageResource(R.drawable.switch_off);
		}

		// first item
		setupItem(R.id.system_monthly_pay_item, R.drawable.system_month_pay, R.string.system_monthly_pay);
		// second item
		setupItem(R.id.system_guide_item, R.drawable.system_guide, R.string.system_guide);
		// third item
		setupItem(R.id.system_feedback_item, R.drawable.system_feedback, R.string.system_feedback);
		// fourth item
		setupItem(R.id.system_account_item, R.drawable.system_account, R.string.system_account);
		// fifth item
		setupItem(R.id.system_about_item, R.drawable.about, R.string.about);
		// check for updates
		setupItem(R.id.system_check_update_item, R.drawable.system_check_update, R.string.system_check_update);
    }

	@Override
	public void onClick(View v) {
		// Only views tagged by setupItem may use this listener, because a view with no tag gives a
		// null here and unboxing it in the switch throws.
		Integer id = (Integer) v.getTag();
		switch (id) {
		case R.id.system_guide_item: {
			Intent it = new Intent();
			SystemSetActivity.guideFlag = 1;
			it.setClass(this, UserGuideActivity.class);
			startActivity(it);
			// Transitions are set on the parent activity, so this screen must be hosted inside
			// one, or getParent() returns null.
			getParent().overridePendingTransition(R.anim.showabout_in_from_right_to_left,
					R.anim.showbook_in_from_left_to_right);
			break;
		}
		case R.id.system_feedback_item: {
			Intent it = new Intent();
			it.setClass(this, UserFeedbackActivity.class);
			startActivity(it);
			getParent().overridePendingTransition(R.anim.showabout_in_from_right_to_left,
					R.anim.showbook_in_from_left_to_right);
			break;
		}
		case R.id.system_account_item: {
			Intent it = new Intent();
			it.setClass(this, AccountInfoActivity.class);
			startActivity(it);
			getParent().overridePendingTransition(R.anim.showabout_in_from_right_to_left,
					R.anim.showbook_in_from_left_to_right);
			break;
		}
		case R.id.system_about_item: {
			Intent it = new Intent();
			it.setClass(this, AboutActivity.class);
			startActivity(it);
			getParent().overridePendingTransition(R.anim.showabout_in_from_right_to_left,
					R.anim.showbook_in_from_left_to_right);
			break;
		}
		case R.id.system_check_update_item: {
			// The progress dialog stays up until onResult or onError dismisses it.
			ProgressHelper.show(this, R.string.loading);
			BookHttpService.getInstance().requestUpdateCheck(this);
			break;
		}
		case R.id.system_monthly_pay_item:
		{
			Intent it = new Intent();
			it.setClass(this, MonthlyUniPayActivity.class);
			startActivity(it);
			getParent().overridePendingTransition(R.anim.showabout_in_from_right_to_left,
					R.anim.showbook_in_from_left_to_right);
		}
		
		}
	}

	@Override
	public void onResult(long requestId, Bundle extraData, AHandledResult handledResult) {
		// Only request 2 is handled; replies for any other id leave the progress dialog up.
		if (2L == requestId) {
			ProgressHelper.dismiss();
			UpdateInfo bean = (UpdateInfo) handledResult.mObj;
			if (bean.isSuccess()) {
				// "1" offers an optional update with cancel, "2" a forced update whose other
				// button exits, and any other value shows "no update"; a failed reply shows
				// nothing.
				if ("1".equals(bean.isUpdate)) {
					DialogBuilder builder = new DialogBuilder(this);
					builder.setTitleText(bean.name)
							.setMessageText(bean.info)
						.setPositiveButton(R.string.dialog_confirm, new SystemSetUpdateConfirmListener(this, bean))
							.setNegativeButton(R.string.dialog_cancel, new SystemSetDismissListener(this)).show();
				} else if ("2".equals(bean.isUpdate)) {

					String messageTitle = String.format(this.getString(R.string.system_check_update_title), bean.name);
					DialogBuilder builder = new DialogBuilder(this);
					builder.setTitleText(messageTitle)
							.setMessageText(bean.info)
							.setPositiveButton(R.string.dialog_confirm, new SystemSetForcedUpdateListener(this, bean))
							.setNegativeButton(R.string.dialog_exit, new SystemSetExitListener(this)).show();
	
				}else {
				    ToastHelper.getInstance().showToast(SystemSetActivity.this, R.string.no_update);
				}
			}
		}

	}

	@Override
	public void onError(long requestId, Bundle errorData) {
		// Dismisses the dialog on any error, but shows no message.
		ProgressHelper.dismiss();
	}
}
