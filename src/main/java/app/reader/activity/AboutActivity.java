/*
 * A static about screen. onCreate inflates the layout, hides the shared header's menu button and
 * sets the header title. The back button is the only view whose clicks are handled.
 */
package app.reader.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import qd.cb.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private ImageButton menuButton;
    private TextView titleText;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backButton :
                finish();
                // A zero enter animation with the fade exit makes the closing screen fade out over
                // the one beneath. It is called right after finish() so that it applies to this
                // transition.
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
        setContentView(R.layout.about);
        backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        
        menuButton = (ImageButton) findViewById(R.id.menuButton);
        menuButton.setVisibility(View.GONE);
        
        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText(R.string.button_about);
    }
}
