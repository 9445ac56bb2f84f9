/*
 * Hosts the reader's three tabs, bookshelf, bookstore and settings, each an activity started by an
 * Intent inside a TabHost. Back presses are caught before any tab sees them and turned into an
 * exit confirmation dialog. On creation it also shows a one-time warning for monthly state "2",
 * schedules the daily push when the slide setting is on, and cancels three pending reading-time
 * alarms.
 */
package app.reader.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.alex.log.ALog;

import qd.cb.R;
import bookstore.activity.fragment.BookStoreFragmentActivity;
import qd.cb.alarm.AlarmScheduler;
import qd.cb.alarm.GetReadTimeService;
import app.device.SettingsStore;
import app.view.ConfirmDialog;
import app.view.DialogBuilder;

public class MainActivity extends TabActivity {

    private final String TAG = "MainActivity";
    private Intent bookShelfIntent;
    private Intent bookStoreIntent;
    private Intent systemSetIntent;

    private TabHost tabHost;
    /**
     * The third argument is applied as the background resource, not as a text color; the text
     * color always comes from R.color.text_tab. The icon sits above the label because only the top
     * drawable slot is filled.
     */
    private TextView createTabView(int drawableIdUp, int stringId, int textColor) {

        TextView textView = new TextView(this);

        textView.setBackgroundResource(textColor);
        textView.setText(stringId);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setPadding(0, 10, 0, 10);
        textView.setTextColor(getResources().getColorStateList(R.color.text_tab));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableIdUp, 0, 0);

        return textView;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        ALog.i("MainActivitydispatchKeyEvent"+":action:" +event.getAction());
        boolean returnBool = true;
        int keyCode = event.getKeyCode();
        // Back key-down never reaches super, so the hosted tab activities never get it; key-up and
        // every other key go through the normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {// 重写返回键
            new ConfirmDialog(this).setMessage(R.string.exit_app_alert).setPositiveButton(new MainExitListener(this))
                    .setNegativeButton(null).show();
            returnBool = false;
        } else {
            returnBool = super.dispatchKeyEvent(event);
        }
        return returnBool;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // The returned key is not used.
        SettingsStore.getInstance().getKey(this);

        bookShelfIntent = new Intent(this, BookShelfActivity.class);
        bookStoreIntent = new Intent(this, BookStoreFragmentActivity.class);
        systemSetIntent = new Intent(this, SystemSetActivity.class);
        tabHost = getTabHost();

        TextView tabTxtBookShelf = createTabView(R.drawable.icon_tab_bookshelf, R.string.tab_bookshelf_text,
                R.drawable.bg_tab_click);
        TabHost.TabSpec tabSpecBookShelf = tabHost.newTabSpec("tag_bookshelf").setIndicator(tabTxtBookShelf)
                .setContent(bookShelfIntent);
        tabHost.addTab(tabSpecBookShelf);

        TextView tabTxtBookStore = createTabView(R.drawable.icon_tab_bookstore, R.string.tab_bookstore_text,
                R.drawable.bg_tab_click_noright);
        TabHost.TabSpec tabSpecBookStore = tabHost.newTabSpec("tag_bookstore").setIndicator(tabTxtBookStore)
                .setContent(bookStoreIntent);
        tabHost.addTab(tabSpecBookStore);

        TextView tabTxtSetting = createTabView(R.drawable.icon_tab_systemset, R.string.tab_systemset_text,
                R.drawable.bg_tab_click_right);
        TabHost.TabSpec tabSpecSetting = tabHost.newTabSpec("tag_systemset").setIndicator(tabTxtSetting)
                .setContent(systemSetIntent);
        tabHost.addTab(tabSpecSetting);

        // The bookshelf tab, added first, is selected at start.
        tabHost.setCurrentTab(0);
		// 首次进入应用

		if (SettingsStore.getInstance().isFirstMain(MainActivity.this)) {
			String month = SettingsStore.getInstance().getMonth(MainActivity.this);
			if ("2".equals(month)) {
				new DialogBuilder(this).setTitle(R.string.first_warning_title)
						.setMessage(R.string.first_warning_body).setPositiveButton(R.string.first_warning_confirm, null).show();
				SettingsStore.getInstance().clearFirstMain(getApplicationContext());
			}
            boolean isSlide = SettingsStore.getInstance().isSlide(MainActivity.this);
            if (isSlide) {
                AlarmScheduler.scheduleDailyPush(MainActivity.this);
            }
		}

        // The three reading-time alarms are cancelled one by one. A PendingIntent matches on
        // request code and Intent action and component, not on extras, so request codes 1, 2 and 3
        // are what tell them apart; push_level only mirrors them.
        AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent("push.function.readtime");
        intent.putExtra("push_level", 1);

        intent.setClass(MainActivity.this, GetReadTimeService.class);

        // Flags 0 returns any matching existing PendingIntent, which is what cancel needs to find
        // the alarm set earlier.
        PendingIntent pendingIntent = PendingIntent.getService(MainActivity.this, 1, intent,
                0);
        mAlarmManager.cancel(pendingIntent);

        intent = new Intent("push.function.readtime");
        intent.putExtra("push_level", 2);

        intent.setClass(MainActivity.this, GetReadTimeService.class);

         pendingIntent = PendingIntent.getService(MainActivity.this, 2, intent,
                0);
        mAlarmManager.cancel(pendingIntent);

        intent = new Intent("push.function.readtime");
        intent.putExtra("push_level", 3);

        intent.setClass(MainActivity.this, GetReadTimeService.class);

         pendingIntent = PendingIntent.getService(MainActivity.this, 3, intent,
                0);
        mAlarmManager.cancel(pendingIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
