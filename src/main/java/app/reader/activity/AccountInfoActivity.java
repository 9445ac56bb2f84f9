/*
 * Shows the stored user id and a two-colour status line. onCreate reads the user id and a month
 * flag from the SettingsStore singleton. The flag picks one of three status strings. Each string
 * is split at its first colon into a start-coloured part and an end-coloured part before display.
 */
package app.reader.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import qd.cb.R;
import app.device.SettingsStore;

public class AccountInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageButton menuButton;
    private TextView titleText;
    private TextView accountText,statusText;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backButton :
                finish();
                overridePendingTransition(0, R.anim.activity_close_fade);
                break;
            default :
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account_info);
        
        backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        
        accountText = (TextView) findViewById(R.id.accountText);
        // The account text comes straight from stored settings; no request is made here.
        accountText.setText(SettingsStore.getInstance().getUserId(this));
        
        menuButton = (ImageButton) findViewById(R.id.menuButton);
        menuButton.setVisibility(View.GONE);
        
        titleText = (TextView) findViewById(R.id.titleText);
        // The header reuses the monthly-button string as its title.
        titleText.setText(R.string.button_monthly);
        
        statusText = (TextView) findViewById(R.id.statusText);
        
        // Flag "2" selects the complete text, "1" the incomplete one, and any other value,
        // including null, the closed one. Calling equals on the literal keeps a null flag from
        // throwing.
        if("2".equals(SettingsStore.getInstance().getMonth(this))){
        	
        	String text = getString(R.string.account_status_complete);
        	
        	 SpannableStringBuilder spBuilder = new SpannableStringBuilder(text);
    		 // Each status string is expected to contain a colon. For a text such as
    		 // "Status:Open", the colon at index 6 makes 0–6 pink and 7–11 green, and the colon
    		 // itself keeps the default colour.
    		 int maohao = text.indexOf(":");
             ForegroundColorSpan complete = new ForegroundColorSpan(getResources().getColor(R.color.btn_pink_start));
             ForegroundColorSpan price = new ForegroundColorSpan(getResources().getColor(R.color.btn_green_stop));
             spBuilder.setSpan(complete, 0, maohao,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
             spBuilder.setSpan(price, maohao + 1,  text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
             statusText.setText(spBuilder);
        }else if("1".equals(SettingsStore.getInstance().getMonth(this))){
        	String text = getString(R.string.account_status_incomplete);
       	 	SpannableStringBuilder spBuilder = new SpannableStringBuilder(text);
   		 	int maohao = text.indexOf(":");
            ForegroundColorSpan complete = new ForegroundColorSpan(getResources().getColor(R.color.btn_pink_start));
            ForegroundColorSpan price = new ForegroundColorSpan(getResources().getColor(R.color.btn_green_stop));
            spBuilder.setSpan(complete, 0, maohao,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spBuilder.setSpan(price, maohao + 1,  text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            statusText.setText(spBuilder);
        }else{
        	String text = getString(R.string.account_status_closed);
          	 SpannableStringBuilder spBuilder = new SpannableStringBuilder(text);
       		 int maohao = text.indexOf(":");
             ForegroundColorSpan complete = new ForegroundColorSpan(getResources().getColor(R.color.btn_pink_start));
             ForegroundColorSpan price = new ForegroundColorSpan(getResources().getColor(R.color.btn_green_stop));
             // Unlike the two branches above, the first span here ends at maohao+1, so the colon
             // also takes the pink colour.
             spBuilder.setSpan(complete, 0, maohao+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
             spBuilder.setSpan(price, maohao + 1,  text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
             statusText.setText(spBuilder);
        }
    }
}
