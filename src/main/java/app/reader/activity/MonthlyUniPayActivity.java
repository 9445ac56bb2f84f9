/*
 * Monthly subscription purchase screen. The pay button only starts PayManager once the agreement
 * box is ticked, and the payment result comes back through onActivityResult under request code
 * 5554. A successful payment stores monthly state "1" and an expiry 30 days ahead, returns
 * RESULT_OK to the caller and closes the screen. On open, a custom bottom toast is shown when the
 * stored state is already "1" and the subscription is active.
 */
package app.reader.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import qd.cb.R;
import app.device.DeviceInfo;
import app.device.SettingsStore;
import app.pay.PayManager;
import app.netbook.sync.BookDetail;
import app.view.ToastHelper;

public class MonthlyUniPayActivity extends BaseActivity implements View.OnClickListener {

    private Button payButton;
    private TextView orderAboutText;
    private CheckBox agreeCheckBox;
    private ImageView closeImage;
    private ImageButton menuButton;
    private TextView priceText;
    private TextView tipText;

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {

        // Only request code 5554 is handled here; every result, handled or not, is still passed on
        // to super at the end.
        if (arg0 == 5554) {

            // No result data means the payment screen closed without a verdict, so it counts as a
            // failure.
            if (arg2 == null) {
                ToastHelper.getInstance().showToast(this, R.string.month_pay_fail);
            }

            else if (arg2.getExtras().getBoolean("succ")) {

                ToastHelper.getInstance().showToast(this, R.string.month_pay_success);

                SettingsStore.getInstance().setMonth(this, "1");

                long nowtime = System.currentTimeMillis();
                // Thirty days in milliseconds: 1000 * 24 * 60 * 60 * 30 = 2,592,000,000. The long
                // literals matter because this exceeds the int maximum of 2,147,483,647 and would
                // overflow in int arithmetic.
                long endtime = nowtime + 1000L * 24L * 60L * 60L * 30L;

                SettingsStore.getInstance().setMonthTime(this, endtime);
                // -1 is Activity.RESULT_OK, so the caller can tell the subscription went through.
                setResult(-1, null);
                this.finish();

            } else {
                ToastHelper.getInstance().showToast(this, R.string.month_pay_fail);
            }

        }

        super.onActivityResult(arg0, arg1, arg2);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.textView2: {
                Intent intent = new Intent();
                intent.setClass(this, OrderAboutActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                break;
            }
            case R.id.confirm_pay_button: {
                if (!agreeCheckBox.isChecked()) {
                    ToastHelper.getInstance().showToast(this, R.string.agree_checkbox_alert);
                } else {

                    PayManager pm = new PayManager();
                    // A null book makes this a monthly purchase rather than the purchase of one
                    // book.
                    pm.setBook((BookDetail) null);
                    pm.startPayment(MonthlyUniPayActivity.this);
                }
                break;
            }
            case R.id.backButton: {
                finish();
                overridePendingTransition(0, R.anim.activity_close_exit);
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_monthy_pay_unicom);

        payButton = (Button) findViewById(R.id.confirm_pay_button);
        payButton.setOnClickListener(this);
        orderAboutText = (TextView) findViewById(R.id.textView2);
        orderAboutText.setOnClickListener(this);
        closeImage = (ImageView) findViewById(R.id.backButton);
        closeImage.setOnClickListener(this);
        agreeCheckBox = (CheckBox) findViewById(R.id.agree_checkbox);
        priceText = (TextView) findViewById(R.id.price_text);
        // Strike-through on the price label; ANTI_ALIAS_FLAG is set again because setFlags
        // replaces all existing paint flags.
        priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        menuButton = (ImageButton) findViewById(R.id.menuButton);
        menuButton.setVisibility(View.GONE);

        tipText = (TextView)findViewById(R.id.book_title_text);
        tipText.setText(R.string.unicom_welfare_title_text);

		if (SettingsStore.getInstance().getMonth(MonthlyUniPayActivity.this).equals("1")
				&& DeviceInfo.getInstance().isSubscriptionActive()) {
			ToastHelper.getInstance();

			Toast t = Toast.makeText(MonthlyUniPayActivity.this, R.string.tip_month, Toast.LENGTH_SHORT);
			// Placed 200 pixels above the bottom edge, horizontally centred, with a plain gray
			// TextView replacing the default toast view.
			t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);// 底部
			TextView v = new TextView(MonthlyUniPayActivity.this);
			v.setTextSize(14);
			v.setPadding(50, 10, 50, 10);
			v.setText(R.string.tip_month);
			v.setGravity(Gravity.CENTER);
			v.setTextColor(Color.BLACK);
			v.setBackgroundColor(Color.GRAY);
			t.setView(v);
			t.show();

		}
    }
}
