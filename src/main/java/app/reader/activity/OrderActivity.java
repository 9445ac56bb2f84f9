/*
 * Runs the purchase screen for one book, where the user chooses a one-time purchase or a monthly
 * plan and then pays. createIntent puts the book and its detail in the intent and sets the static
 * mode that onCreate reads to build the screen. onCheckedChanged keeps payType and the visible
 * price layout in step with the radio choice. The confirm click hands the detail to a new
 * PayManager. onActivityResult then reads the payment outcome, updates the current book's local
 * state and the month settings, and closes with RESULT_OK.
 */
package app.reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.DecimalFormat;

import qd.cb.R;
import com.app.cache.BookManager;
import com.app.cache.BookRecord;
import app.device.SettingsStore;
import app.netbook.sync.BookDetail;
import app.pay.PayManager;
import app.util.KeyUtils;
import app.view.ToastHelper;

public class OrderActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Extra keys written by createIntent and read back by onCreate, so both sides must use the
	 * same strings.
	 */
	private static String bookKey = "book";
	private static String detailKey = "bookdetial";
	/**
	 * Static, so it is shared by every instance and keeps the value from the last createIntent
	 * call; onCreate only fills in the book fields when it equals "pay".
	 */
	private static String mode;

	/**
	 * Holds "pay_type_one" or "pay_type_month"; onCreate and onCheckedChanged write it, and the
	 * confirm click and the payment result branch on it.
	 */
	private String payType;
	/**
	 * Elements 0 and 1 of KeyUtils.splitKey(book.serial); a one-time order joins them again with
	 * "_" to build the key sent to PayManager.
	 */
	private String bookIdPart;
	private String bookSuffixPart;
	private BookDetail priceInfo;

	private TextView aboutView;
	private RadioButton oneTimeButton;
	private RadioButton monthButton;
	private Button buyButton;
	private LinearLayout oneTimeLayout;
	private LinearLayout monthLayout;
	private CheckBox agreeBox;
	private ImageView closeImage;
	private TextView originalPriceView;
	private TextView discountPriceView;
	private BookRecord book;
	private RadioGroup payTypeGroup;

	/**
	 * Sets the static mode as a side effect, so the activity has to be started through this method
	 * to show book and price data.
	 */
	public static Intent createIntent(Context ctx, BookRecord book,
			BookDetail bean) {
		mode = "pay";
		Intent it = new Intent();
		it.setClass(ctx, OrderActivity.class);
		it.putExtra(bookKey, book);
		it.putExtra(detailKey, bean);
		return it;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for request code 5554 are handled here; every result is still passed on to
		// super at the end.
		if (requestCode == 5554) {
			if (data == null) {
				ToastHelper.getInstance().showToast(OrderActivity.this,
						R.string.toast_pay_fail);
			} else {
				// A missing "succ" key reads as false and ends in the failure toast, the same as
				// an explicit failure.
				Bundle bundle = data.getExtras();
				boolean b = bundle.getBoolean("succ");
				if (b) {
					try {
						// Only states -1 and 3 are moved, to 0 and 1; any other state is left as
						// it is, and any exception is swallowed so the success toast and the
						// result still follow.
						switch (BookManager.getInstance().getCurrentBook().localState) {
						case -1:
							BookManager.getInstance().getCurrentBook().localState = 0;
							break;
						case 3:
							BookManager.getInstance().getCurrentBook().localState = 1;
							break;
						}
					} catch (Exception ex) {
					}
					if ("pay_type_one".equals(payType)) {
					    ToastHelper.getInstance().showToast(OrderActivity.this, R.string.toast_pay_one_succ);
					} else if ("pay_type_month".equals(payType)) {
					    ToastHelper.getInstance().showToast(OrderActivity.this, R.string.toast_pay_month_succ);
					    SettingsStore.getInstance().setMonth(this, "1");
						// 30 days in milliseconds
						long monthTime = System.currentTimeMillis()
								+ 2592000000L;
						SettingsStore.getInstance().setMonthTime(this, monthTime);
					}
					// Finishing with RESULT_OK and no data is the only sign the caller gets that
					// payment succeeded.
					this.setResult(Activity.RESULT_OK, null);
					finish();
					overridePendingTransition(0,
							R.anim.showbook_out_from_right_to_left);
				} else {
					ToastHelper.getInstance().showToast(OrderActivity.this,
							R.string.toast_pay_fail);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The chosen id sets payType and shows that option's layout while hiding the other one, so
		// only one price block is ever visible.
		if (checkedId == R.id.radiobutton_one) {
			this.payType = "pay_type_one";
			this.buyButton.setBackgroundResource(R.drawable.order_button);
			payTypeGroup.setBackgroundResource(R.drawable.order_one_background);
			oneTimeLayout.setVisibility(View.VISIBLE);
			monthLayout.setVisibility(View.GONE);
		} else if (checkedId == R.id.radiobutton_month) {
			this.payType = "pay_type_month";
			this.buyButton.setBackgroundResource(R.drawable.order_button);
			payTypeGroup
					.setBackgroundResource(R.drawable.order_month_background);
			monthLayout.setVisibility(View.VISIBLE);
			oneTimeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		case R.id.btn_ordertxt:
			Intent it = new Intent();
			it.setClass(this, OrderAboutActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.showabout_in_from_right_to_left,
					R.anim.showbook_in_from_left_to_right);
			break;
		case R.id.btn_confirm:
			// Nothing is sent to PayManager until the agreement box is ticked.
			if (!this.agreeBox.isChecked()) {
			    ToastHelper.getInstance().showToast(this, R.string.toast_no_agree);
				return;
			}
			// The one-time path passes the rebuilt book key to startOrderPayment; the monthly path
			// calls startPayment with the detail alone.
			if ("pay_type_one".equals(payType)) {
				PayManager payManager = new PayManager();
				payManager.setBook(this.priceInfo);

				payManager.startOrderPayment(this, this.bookIdPart + "_"
						+ this.bookSuffixPart);
			} else if ("pay_type_month".equals(payType)) {
				PayManager payManager = new PayManager();
				payManager.setBook(this.priceInfo);
				payManager.startPayment(this);
			}
			break;
		case R.id.btn_bottom_close:
			finish();
			overridePendingTransition(0, R.anim.showbook_out_from_right_to_left);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order);
		Intent it = this.getIntent();

		payTypeGroup = (RadioGroup) findViewById(R.id.radiogroup_orderpay_type);
		payTypeGroup.setOnCheckedChangeListener(this);

		this.buyButton = (Button) findViewById(R.id.btn_confirm);
		buyButton.setOnClickListener(this);

		this.aboutView = (TextView) findViewById(R.id.btn_ordertxt);
		this.aboutView.setOnClickListener(this);

		this.closeImage = (ImageView) findViewById(R.id.btn_left);
		this.closeImage.setOnClickListener(this);

		this.oneTimeLayout = (LinearLayout) findViewById(R.id.layout_onetime);
		this.monthLayout = (LinearLayout) findViewById(R.id.layout_month);

		this.originalPriceView = (TextView) findViewById(R.id.txt_original_price);
		originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		this.discountPriceView = (TextView) findViewById(R.id.txt_discount_price);
		discountPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// In "pay" mode the book and detail extras must both be present, because book.serial,
		// name, brief and words are read with no null check.
		if (mode == "pay") {
			this.book = (BookRecord) it.getSerializableExtra(bookKey);
			this.priceInfo = (BookDetail) it.getSerializableExtra(detailKey);
			// splitKey has to return at least two parts, or id[1] throws.
			String[] id = KeyUtils.splitKey(book.serial);
			bookIdPart = id[0];
			bookSuffixPart = id[1];
			Resources res = getResources();
			TextView view = (TextView) findViewById(R.id.textview_name);
			view.setText(res.getString(R.string.order_book_name, book.name));
			view = (TextView) findViewById(R.id.textview_about);
			view.setText(String.format(res.getString(R.string.order_book_about),
					book.brief));
			view = (TextView) findViewById(R.id.textview_price);
			// The price is words divided by 10000 and shown with two decimals, for example 123456
			// words gives 12.3456, shown as "12.35".
			float price = ((float) book.words / 10000);
			view.setText(String.format(res.getString(R.string.order_price,
					new DecimalFormat("##0.00").format(price))));

			// The change listener is already attached, so setChecked here also runs
			// onCheckedChanged, which sets the button and group backgrounds.
			this.payType = "pay_type_one";
			this.oneTimeButton = (RadioButton) findViewById(R.id.radiobutton_one);
			oneTimeButton.setChecked(true);
			payTypeGroup.setVisibility(View.VISIBLE);
			oneTimeLayout.setVisibility(View.VISIBLE);
			monthLayout.setVisibility(View.GONE);
		} else if (mode == "only_month") {
			this.payType = "pay_type_month";
			this.monthButton = (RadioButton) findViewById(R.id.radiobutton_month);
			monthButton.setChecked(true);
			payTypeGroup.setVisibility(View.GONE);
		}

		this.agreeBox = (CheckBox) findViewById(R.id.checkbox_agree);
	}
}
