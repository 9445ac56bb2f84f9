/*
 * Static information screen that shows the order terms layout and closes with the exit animation
 * when its back image is tapped.
 */
package app.reader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import qd.cb.R;

public class OrderAboutActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeImage;

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        // Entry is animated with activity_open_translate by MonthlyUniPayActivity, so closing
        // plays activity_close_exit to match.
        case R.id.back_image: {
            finish();
            overridePendingTransition(0, R.anim.activity_close_exit);
            break;
        }
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_order_about);

        closeImage = (ImageView) findViewById(R.id.back_image);
        closeImage.setOnClickListener(this);
    }
}
