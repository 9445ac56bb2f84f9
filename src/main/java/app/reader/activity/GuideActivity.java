/*
 * Three-page user guide whose page backgrounds are decoded from drawable resources into bitmaps in
 * onCreate. The skip button ends the guide: when SystemSetActivity.guideFlag is 0 it first starts
 * MainActivity, otherwise it only finishes. onDestroy recycles the three bitmaps so their memory
 * is released with the activity.
 */
package app.reader.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import qd.cb.R;

public class GuideActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout guidePage1;
	private LinearLayout guidePage2;
	private RelativeLayout guidePage3;
	private Button skipButton;
	/**
	 * Kept as fields so onDestroy can recycle the bitmaps decoded in onCreate.
	 */
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	
	public void onClick(View v) {
		int ID = v.getId();
		switch (ID) {
			case R.id.guide_skip_mainpage_button:
				// Any guideFlag other than 0 skips opening MainActivity and just closes the guide.
				if(SystemSetActivity.guideFlag == 0){
					Intent i = new Intent();
					i.setClass(this, MainActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
				}
				finish();
				break;
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_user_guide);
		guidePage1 = (LinearLayout)findViewById(R.id.guide_page_first);
		guidePage2 = (LinearLayout)findViewById(R.id.guide_page_second);
		guidePage3 = (RelativeLayout)findViewById(R.id.guide_page_third);
		skipButton = (Button)findViewById(R.id.guide_skip_mainpage_button);
		skipButton.setVisibility(View.VISIBLE);
		skipButton.setOnClickListener(this);
		bitmap1=BitmapFactory.decodeResource(getResources(), R.drawable.guide_page_one);
		bitmap2=BitmapFactory.decodeResource(getResources(), R.drawable.guide_page_two);
		bitmap3=BitmapFactory.decodeResource(getResources(), R.drawable.guide_page_three);
		// Each page gets a drawable wrapping its own bitmap, so those bitmaps stay in use until
		// the activity is destroyed.
		guidePage1.setBackgroundDrawable(new BitmapDrawable(bitmap1));
		guidePage2.setBackgroundDrawable(new BitmapDrawable(bitmap2));
		guidePage3.setBackgroundDrawable(new BitmapDrawable(bitmap3));		
	}
	protected void onDestroy() {
		// Each bitmap is recycled only if it exists and has not been recycled already, before the
		// superclass teardown runs.
		if(bitmap1!=null && !bitmap1.isRecycled()){
			bitmap1.recycle();
		}
		if(bitmap2!=null && !bitmap2.isRecycled()){
			bitmap2.recycle();
		}
		if(bitmap3!=null && !bitmap3.isRecycled()){
			bitmap3.recycle();
		}
		super.onDestroy();
	}
}
