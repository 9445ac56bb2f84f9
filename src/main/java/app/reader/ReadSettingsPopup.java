/*
 * Builds one full-screen PopupWindow in the constructor and reuses it. Both show() and hide()
 * empty the options panel, so every opening starts with it hidden. Pressing btnBrightness or
 * btnFontSize inflates that button's control layout into the same panel, replacing whatever it
 * held, and wires the new controls back to this class. Setting changes go into the ReaderSettings
 * singleton (and into SettingsStore for the flip choice) and then to the PageWidget, which redraws
 * or re-lays out the page; reading progress goes to the activity through seekToProgress. Both seek
 * bars act only on release, except that the progress label follows the thumb while dragging.
 */
package app.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import com.app.cache.BookManager;
import com.app.cache.BookRecord;

import qd.cb.R;
import app.reader.activity.BaseReadActivity;
import app.device.DeviceInfo;
import app.device.SettingsStore;
import app.view.ToastHelper;

/**
 * Full-screen reading menu with a title bar, a day/night toggle and an options panel that shows
 * either brightness and flip-mode controls or a progress bar. Back and contents go to the caller's
 * listener; the other buttons come to this class.
 */
public final class ReadSettingsPopup implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private TextView titleText;
    private BookRecord book;
    /**
     * Snapshot of ReaderSettings' read mode. It is refreshed only by the day/night toggle and
     * supplies the thumb image for both seek bars.
     */
    private ReaderTheme theme;
    private RelativeLayout container;

    private PopupWindow popupWindow;
    /**
     * The caller's listener. Back and contents clicks go straight to it and never reach onClick.
     */
    private View.OnClickListener clickListener;

    private BaseReadActivity activity;
    private ImageButton backButton;
    private ImageButton bookmarkButton;
    /**
     * These three are assigned only when the brightness panel is inflated, so the flip cases of
     * onClick depend on that panel being open.
     */
    private ImageButton dragButton;
    private ImageButton slideButton;
    private ImageButton flipButton;
    /**
     * Both the target of setting changes and the anchor view for showing the popup.
     */
    private PageWidget pageWidget;
    private ImageButton progressButton;
    private ImageButton contentsButton;
    private ImageButton brightnessButton;
    private LinearLayout optionsLayout;
    private ImageButton dayNightButton;
    /**
     * Package-visible, and null until btnFontSize is first pressed; btnAdd and btnAdd2 exist only
     * inside that panel.
     */
    SeekBar progressBar;
    private TextView percentText;

    /**
     * The menu is inflated without a parent and sized to the full screen from DeviceInfo, and the
     * options panel starts hidden.
     */
    public ReadSettingsPopup(BaseReadActivity readActivity,
            PageWidget pWidget, View.OnClickListener clicklistener) {
        activity = readActivity;
        pageWidget = pWidget;
        clickListener = clicklistener;
        View popupView = LayoutInflater.from(activity).inflate(
                R.layout.read_menu, null);
        // Taps on the root outside the container reach onClick's default case, which dismisses the
        // popup.
        popupView.setOnClickListener(this);
        container = (RelativeLayout) popupView.findViewById(R.id.parent);
        // A null listener still makes the container clickable, so taps inside it are absorbed
        // instead of falling through to the root and closing the menu.
        container.setOnClickListener(null);

        titleText = (TextView) popupView.findViewById(R.id.txtTitle);

        backButton = (ImageButton) popupView.findViewById(R.id.btnBack);
        backButton.setOnClickListener(clickListener);

        bookmarkButton = (ImageButton) popupView.findViewById(R.id.btnSyncRead);
        bookmarkButton.setOnClickListener(this);

        contentsButton = (ImageButton) popupView.findViewById(R.id.btnTo);
        contentsButton.setOnClickListener(clickListener);

        brightnessButton = (ImageButton) popupView
                .findViewById(R.id.btnBrightness);
        brightnessButton.setOnClickListener(this);

        dayNightButton = (ImageButton) popupView
                .findViewById(R.id.btnDayOrNight);
        dayNightButton.setOnClickListener(this);

        progressButton = (ImageButton) popupView.findViewById(R.id.btnFontSize);
        progressButton.setOnClickListener(this);

        optionsLayout = (LinearLayout) popupView
                .findViewById(R.id.readset_layer);
        // Same absorbing step as for the container, so taps on the panel background keep the menu
        // open.
        optionsLayout.setOnClickListener(null);
        optionsLayout.setVisibility(View.GONE);

        theme = ReaderSettings.getInstance().getReadMode();

        popupWindow = new PopupWindow(popupView,
                DeviceInfo.getInstance().getScreenWidth(activity),
                DeviceInfo.getInstance().getScreenHeight(activity));
    }

    /**
     * The book must be non-null because its name becomes the title. Emptying the panel here means
     * a reopened menu never shows the last panel used.
     */
    public final void show(BookRecord book) {
        this.book = book;
        titleText.setText(this.book.name);
        optionsLayout.removeAllViews();
        optionsLayout.setVisibility(View.GONE);
        // Shown with Gravity.BOTTOM and zero offsets over pageWidget; at full-screen size, the
        // popup covers the page.
        popupWindow.showAtLocation(pageWidget, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Returns whether the popup was showing before this call, so false means there was nothing to
     * dismiss.
     */
    public final boolean hide() {
        boolean isShowing = false;

        if (popupWindow != null) {
            isShowing = popupWindow.isShowing();
            if (isShowing) {
                optionsLayout.removeAllViews();
                optionsLayout.setVisibility(View.GONE);
                popupWindow.dismiss();
            }
        }

        return isShowing;
    }

    @Override
    public final void onClick(View view) {
        // Both panel buttons share optionsLayout, so each case that opens or closes a panel first
        // removes its children.
        switch (view.getId()) {
        case R.id.btnSyncRead:
            optionsLayout.setVisibility(View.GONE);
            optionsLayout.removeAllViews();
            pageWidget.saveBookmark();
            break;
        case R.id.btnBrightness:
            optionsLayout.removeAllViews();
            optionsLayout.setVisibility(View.VISIBLE);
            // With a non-null root, inflate attaches the layout to optionsLayout and returns that
            // root, so the lookups below search the newly added controls.
            LinearLayout optionsContainer = (LinearLayout) LayoutInflater.from(
                    activity).inflate(R.layout.read_settings,
                    optionsLayout);
            SeekBar lightProgress = (SeekBar) optionsContainer
                    .findViewById(R.id.barBrightness);
            lightProgress.setOnSeekBarChangeListener(this);
            // A 0–255 range mirrors the stored brightness fraction: 0.5 gives (int) 127.5 = 127.
            lightProgress.setMax(255);
            lightProgress.setThumb(activity.getResources().getDrawable(
                    theme.thumbResId));
            lightProgress.setProgress((int) (ReaderSettings.getInstance()
                    .getBrightness() * 255));

            ((ImageButton) optionsContainer.findViewById(R.id.btnFontAdd))
                    .setOnClickListener(this);
            ((ImageButton) optionsContainer.findViewById(R.id.btnFontReduce))
                    .setOnClickListener(this);

            flipButton = (ImageButton) optionsContainer
                    .findViewById(R.id.btnBackLayout);
            flipButton.setOnClickListener(this);
            dragButton = (ImageButton) optionsContainer
                    .findViewById(R.id.btnDragLayout);
            dragButton.setOnClickListener(this);
            slideButton = (ImageButton) optionsContainer
                    .findViewById(R.id.btnSlideLayout);
            slideButton.setOnClickListener(this);
            // Stored readSet 0 selects slide, 1 drag and 2 curl; any other value leaves the images
            // as the layout defines them.
            int readSet = SettingsStore.getInstance().getReadSet(activity);
            if (readSet == 0) {
                slideButton.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.flip_slide_selected));
                dragButton.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.flip_drag));
                flipButton.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.flip_curl));
            } else if (readSet == 1) {
                slideButton.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.flip_slide));
                dragButton.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.flip_drag_selected));
                flipButton.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.flip_curl));
            } else if (readSet == 2) {
                slideButton.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.flip_slide));
                dragButton.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.flip_drag));
                flipButton.setImageDrawable(activity.getResources()
                        .getDrawable(R.drawable.flip_curl_selected));
            }

            break;
        case R.id.btnDayOrNight:
            optionsLayout.setVisibility(View.GONE);
            optionsLayout.removeAllViews();

            // Any mode other than normal switches back to normal, so each press swaps between the
            // two modes and sets the matching button image.
            if (ReaderSettings.getInstance().getReadMode().index == ReaderConfig.MODE_NORMAL) {
                ReaderSettings.getInstance().setReadMode(
                        ReaderConfig.MODE_NIGHT);
                ((ImageButton) view)
                        .setImageResource(R.drawable.btn_night);
            } else {
                ReaderSettings.getInstance().setReadMode(
                        ReaderConfig.MODE_NORMAL);
                ((ImageButton) view)
                        .setImageResource(R.drawable.btn_day);
            }

            // The new theme is re-read and pushed to the widget before redrawing, and it also
            // supplies the thumb for any panel opened later.
            theme = ReaderSettings.getInstance().getReadMode();
            pageWidget.setPageTheme(theme);
            pageWidget.redraw();

            break;
        case R.id.btnFontSize:
            optionsLayout.removeAllViews();
            optionsLayout.setVisibility(View.VISIBLE);
            LinearLayout optionsContainer2 = (LinearLayout) LayoutInflater.from(
                    activity).inflate(R.layout.read_progress, optionsLayout);

            percentText = (TextView) optionsContainer2
                    .findViewById(R.id.textPercent);
            progressBar = (SeekBar) optionsContainer2
                    .findViewById(R.id.seekBar);
            // A 1000-step bar gives tenth-of-a-percent resolution: progress 0.4567 becomes 456,
            // shown as 45.6%.
            progressBar.setMax(1000);
            Bitmap bitmap = BitmapFactory.decodeResource(
                    activity.getResources(), theme.thumbResId);
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The theme thumb is given the display's target density, so it is scaled for this
            // screen rather than for the bitmap's default density.
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            bitmapDrawable.setTargetDensity(dm);
            progressBar.setThumb(bitmapDrawable);
            progressBar
                    .setProgress((int) (BookManager.getInstance()
                            .getProgress() * 1000));

            // The rate is read back from the bar, so it is the truncated, clamped progress rather
            // than BookManager's raw fraction.
            float progressRate = Float.valueOf(progressBar.getProgress())
                    / 1000;

            DecimalFormat percentFormat = (DecimalFormat) NumberFormat
                    .getPercentInstance();
            percentFormat.applyPattern("0.0%");
            ((ImageButton) optionsContainer2.findViewById(R.id.btnAdd))
                    .setOnClickListener(this);
            ((ImageButton) optionsContainer2.findViewById(R.id.btnAdd2))
                    .setOnClickListener(this);
            progressBar.setOnSeekBarChangeListener(this);

            // Estimates the thumb's x position from the screen width: at 720 px, density 2 and
            // rate 0.5, (720 − 160) × 0.5 − 20 = 260, so the label's left margin becomes 295.
            int currentPos = (int) ((DeviceInfo.getInstance()
                    .getScreenWidth(activity) - 80 * DeviceInfo.getInstance()
                    .getScreenDensity(activity))
                    * progressRate - 40 * progressRate);
            percentText.setText(percentFormat.format(progressRate));
            RelativeLayout.LayoutParams percentTextLayout = (RelativeLayout.LayoutParams) percentText
                    .getLayoutParams();
            percentTextLayout.leftMargin = currentPos + 35;
            percentText.setLayoutParams(percentTextLayout);

            break;
        // Steps the bar back one unit (0.1%) and seeks there: 456 becomes 455 and the activity
        // gets 0.455. setProgress also fires onProgressChanged, which moves the label.
        case R.id.btnAdd:
            int progress = progressBar.getProgress();
            progress--;
            progressBar.setProgress(progress);
            progressRate = Float.valueOf(progressBar.getProgress())
                    / 1000;
            activity.seekToProgress(progressRate);
            break;
        // Mirror of btnAdd, one unit forward: 456 becomes 457 and seeks to 0.457. At 1000 the bar
        // stays put.
        case R.id.btnAdd2:
            progress = progressBar.getProgress();
            progress++;
            progressBar.setProgress(progress);
            progressRate = Float.valueOf(progressBar.getProgress()) / 1000;
            activity.seekToProgress(progressRate);
            break;
        case R.id.btnFontAdd:
            // Succeeds only below the largest size, 26 at index 5. The new size value is cast to
            // Integer because ReaderConfig stores it boxed, and then the widget re-lays its text
            // and resets its state.
            if (ReaderSettings.getInstance().increaseFontSize()) {
                pageWidget.setupText(
                        activity,
                        ((Integer) ReaderSettings.getInstance()
                                .getCurrentFontSize().value).intValue());
                pageWidget.resetState();
            } else {
                ToastHelper.getInstance().showToast(activity,
                        R.string.font_size_largest);
            }
            break;
        case R.id.btnFontReduce:
            // Fails at index 0, the size 16, leaving the size unchanged and showing a toast.
            if (ReaderSettings.getInstance().decreaseFontSize()) {
                pageWidget.setupText(
                        activity,
                        ((Integer) ReaderSettings.getInstance()
                                .getCurrentFontSize().value).intValue());
                pageWidget.resetState();
            } else {
                ToastHelper.getInstance().showToast(activity,
                        R.string.font_size_smallest);
            }
            break;
        // The three flip cases keep three numberings in step: readSet (2 curl, 1 drag, 0 slide),
        // the widget mode, and flipWay. The flipWays entry for each flipWay has this button's
        // viewId and an extra equal to the mode; here, flipWays[0] has extra 5.
        case R.id.btnBackLayout:
            SettingsStore.getInstance().setReadSet(activity, 2);
            slideButton.setImageDrawable(activity.getResources().getDrawable(
                    R.drawable.flip_slide));
            dragButton.setImageDrawable(activity.getResources().getDrawable(
                    R.drawable.flip_drag));
            flipButton.setImageDrawable(activity.getResources().getDrawable(
                    R.drawable.flip_curl_selected));
            pageWidget.setMode(5);
            ReaderSettings.getInstance().setFlipWay(0);
            break;
        case R.id.btnDragLayout:
            SettingsStore.getInstance().setReadSet(activity, 1);
            slideButton.setImageDrawable(activity.getResources().getDrawable(
                    R.drawable.flip_slide));
            dragButton.setImageDrawable(activity.getResources().getDrawable(
                    R.drawable.flip_drag_selected));
            flipButton.setImageDrawable(activity.getResources().getDrawable(
                    R.drawable.flip_curl));
            pageWidget.setMode(1);
            ReaderSettings.getInstance().setFlipWay(1);
            break;
        case R.id.btnSlideLayout:
            SettingsStore.getInstance().setReadSet(activity, 0);
            slideButton.setImageDrawable(activity.getResources().getDrawable(
                    R.drawable.flip_slide_selected));
            dragButton.setImageDrawable(activity.getResources().getDrawable(
                    R.drawable.flip_drag));
            flipButton.setImageDrawable(activity.getResources().getDrawable(
                    R.drawable.flip_curl));
            pageWidget.setMode(3);
            ReaderSettings.getInstance().setFlipWay(2);
            break;
        // Reached by the root view's click outside the container; any other unlisted id would also
        // close the menu.
        default:
            popupWindow.dismiss();
            break;
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Only the progress bar reacts while moving; brightness waits for release in
        // onStopTrackingTouch.
        switch (seekBar.getId()) {
        case R.id.seekBar:
            float progressRate = Float.valueOf(seekBar.getProgress()) / 1000;

            DecimalFormat percentFormat = (DecimalFormat) NumberFormat
                    .getPercentInstance();
            percentFormat.applyPattern("0.0%");
            percentText.setText(percentFormat.format(progressRate));
            // Uses the bar's real width, unlike the screen-based estimate in btnFontSize: width
            // 600 at rate 0.25 gives 150 − 10 = 140, so the margin is 175.
            int currentPos = (int) (seekBar.getWidth() * progressRate - 40
                    * progressRate);
            RelativeLayout.LayoutParams percentTextLayout = (RelativeLayout.LayoutParams) percentText
                    .getLayoutParams();
            percentTextLayout.leftMargin = currentPos + 35;
            percentText.setLayoutParams(percentTextLayout);
            break;
        case R.id.barBrightness:
            break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
        case R.id.seekBar:
            break;
        case R.id.barBrightness:
            break;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
        case R.id.seekBar:
            float progressRate = Float.valueOf(seekBar.getProgress()) / 1000;
            // The reading position jumps once, on release, to a 0–1 fraction.
            activity.seekToProgress(progressRate);
            break;
        case R.id.barBrightness:
            WindowManager.LayoutParams lp = activity.getWindow()
                    .getAttributes();
            // Maps 0–255 to a window brightness fraction: progress 255 gives 1.0, and 20 gives
            // about 0.078, which the floor below raises to 0.1.
            lp.screenBrightness = Float.valueOf(seekBar.getProgress()) * 1
                    / 255;

            if (lp.screenBrightness < 0.1) {
                lp.screenBrightness = 0.1f;
            }

            activity.getWindow().setAttributes(lp);
            // The stored value is the clamped one, so the bar reopens no lower than (int) (0.1 ×
            // 255) = 25.
            ReaderSettings.getInstance().setBrightness(
                    lp.screenBrightness);
            break;
        }
    }
}
