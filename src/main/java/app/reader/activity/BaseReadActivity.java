/*
 * Abstract base for the reading screens. onCreate sets up a fullscreen window, records the read
 * time, finds the page widget, and creates the settings popup and a battery receiver.
 * applySettings is left to subclasses to call; it sizes the widget and builds the page layout that
 * is stored on the BookManager singleton. The receiver is registered in onResume and unregistered
 * in onPause, where settings and the book record are also saved, so subclasses must set bookRecord
 * before the first pause.
 */
package app.reader.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.app.cache.BookManager;
import com.app.cache.BookShelf;
import com.app.cache.BookRecord;
import com.app.cache.PageLayout;
import com.umeng.analytics.MobclickAgent;

import qd.cb.R;
import app.device.DeviceInfo;
import app.device.SettingsStore;
import app.reader.PageListener;
import app.reader.PageWidget;
import app.reader.ReadSettingsPopup;
import app.reader.ReaderSettings;
import app.reader.ReaderTheme;
import app.util.BatteryBroadcast;

public abstract class BaseReadActivity extends Activity implements
        View.OnClickListener, PageListener {
    protected PageWidget pageWidget;
    ReadSettingsPopup readController;
    private IntentFilter batteryFilter;
    private BatteryBroadcast batteryReceiver;
    protected BookRecord bookRecord;
    /**
     * Moves the reader to the given progress value; its scale and meaning are defined by each
     * subclass.
     */
    public abstract void seekToProgress(float progress);
    final void applySettings() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        pageWidget.initSize(dm.widthPixels, dm.heightPixels, dm.density);
        
        // Applies the stored brightness to this window only, through its layout attributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = ReaderSettings.getInstance().getBrightness();
        getWindow().setAttributes(lp);

        //初始化pagelayout
        PageLayout layout = new PageLayout();
        layout.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        layout.paint.setTextAlign(Paint.Align.LEFT);
        layout.paint.setTextSize((Integer) ReaderSettings.getInstance()
                .getCurrentFontSize().value);
        layout.textSize = 0.0F;
        // The text area leaves 40 dp horizontally and 50 dp vertically. On a 1080x1920 screen at
        // density 3, that gives 1080-120=960 px wide and 1920-150=1770 px high.
        layout.textWidth = DeviceInfo.getInstance().getScreenWidth(this)
                - (int) (40 * DeviceInfo.getInstance().getScreenDensity(this));
        layout.height = DeviceInfo.getInstance().getScreenHeight(this)
                - (int) (50 * DeviceInfo.getInstance().getScreenDensity(this));
        
        // calcLineCount runs after the paint and sizes are filled in, and the finished layout is
        // then stored on the BookManager singleton.
        layout.calcLineCount();
        BookManager.getInstance().setPageLayout(layout);
        
        pageWidget.setupText(this,
                (Integer) ReaderSettings.getInstance().getCurrentFontSize().value);
        pageWidget.setMode((Integer) ReaderSettings.getInstance().getFlipWay().extra);
        pageWidget.setListener(this);
        ReaderTheme theme = ReaderSettings.getInstance().getReadMode();
        pageWidget.setPageTheme(theme);

    }

    @Override
    public void onPageEvent(int eventId) {
        switch (eventId) {
            case 0:
                readController.show(bookRecord);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.read);
        long nNow = System.currentTimeMillis();
        SettingsStore.getInstance().setReadTime(this, nNow);
        final int backgroundResourceId = (Integer)ReaderSettings.getInstance().getReadMode().backgroundResId;
        pageWidget = (PageWidget) findViewById(R.id.pageWidget);
        pageWidget.setBackgroundResource(backgroundResourceId);
        batteryFilter = new IntentFilter();
        // BATTERY_CHANGED is a sticky broadcast; the receiver is registered only while the screen
        // is resumed.
        batteryFilter.addAction("android.intent.action.BATTERY_CHANGED");
        batteryReceiver = new BatteryBroadcast();
        readController = new ReadSettingsPopup(this,pageWidget, this);
        MobclickAgent.onEvent(this, "activity", getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                // The menu key toggles the popup: it is shown only when hide() reports that
                // nothing was hidden. Returning false reports the key as not handled.
                if (!readController.hide()) {
                    readController.show(bookRecord);
                }
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        readController.hide();
        ReaderSettings.getInstance().save(this);
        // Stamps the last-read time and writes the record back to the shelf on every pause;
        // bookRecord must be non-null here.
        bookRecord.lastTime = System.currentTimeMillis();
        BookShelf.getInstance().updateBook(this, bookRecord);
        unregisterReceiver(batteryReceiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        pageWidget.resetState();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
        // Paired with the unregister call in onPause.
        registerReceiver(batteryReceiver, batteryFilter);
    }
}
