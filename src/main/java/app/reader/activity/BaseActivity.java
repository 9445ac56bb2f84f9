/*
 * Subclasses that override onResume or onPause must call super, or the analytics agent stops
 * seeing that screen's visits.
 */
package app.reader.activity;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's screens: reports each screen's resume and pause to the analytics agent.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
