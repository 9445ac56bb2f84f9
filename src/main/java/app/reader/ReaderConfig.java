package app.reader;

import java.util.Vector;

import qd.cb.R;

/**
 * Lookup tables. ReaderSettings reads them with get(index), so each entry's index must equal its
 * position and the order must not change.
 */
public final class ReaderConfig {
    public static int MODE_NORMAL = 0;
    public static int MODE_NIGHT = 1;
    public static Vector<ReaderTheme> themes;
    public static Vector<ReaderTheme> fontSizes;
    public static Vector<ReaderTheme> flipWays;

    static {
        themes = new Vector();
        ReaderTheme theme = new ReaderTheme();
        theme.index = MODE_NORMAL;
        theme.value = "普通模式";
        // extra means something different in each list; in flipWays it is the PageWidget mode set
        // by the matching settings button.
        theme.extra = 0xFF424139;

        theme.iconResId = 2130837620;
        theme.altIconResId = 2130837622;
        theme.thumbResId = 2130837743;
        theme.iconLeftResId = 2130837609;
        theme.iconRightResId = 2130837611;

        themes.add(theme);
        theme = new ReaderTheme();
        theme.index = MODE_NIGHT;
        theme.value = "夜间模式";
        theme.extra = 0xFF474747;

        theme.iconResId = 2130837526;
        theme.altIconResId = 2131099665;
        theme.thumbResId = 2130837744;
        theme.iconLeftResId = 2130837610;
        theme.iconRightResId = 2130837612;

        themes.add(theme);

        fontSizes = new Vector<ReaderTheme>();
        theme = new ReaderTheme();
        theme.index = 0;
        // Values are boxed Integers, which ReadSettingsPopup casts back. Sizes run 16 to 26 in
        // steps of 2, at indexes 0 to 5.
        theme.value = 16;
        fontSizes.add(theme);
        theme = new ReaderTheme();
        theme.index = 1;
        theme.value = 18;
        fontSizes.add(theme);
        theme = new ReaderTheme();
        theme.index = 2;
        theme.value = 20;
        fontSizes.add(theme);
        theme = new ReaderTheme();
        theme.index = 3;
        theme.value = 22;
        fontSizes.add(theme);
        theme = new ReaderTheme();
        theme.index = 4;
        theme.value = 24;
        fontSizes.add(theme);
        theme = new ReaderTheme();
        theme.index = 5;
        theme.value = 26;
        fontSizes.add(theme);

        flipWays = new Vector<ReaderTheme>();
        theme = new ReaderTheme();
        theme.index = 0;
        theme.viewId = R.id.btnBackLayout;
        theme.value = "仿真翻页";
        // Matches setMode(5) for btnBackLayout in ReadSettingsPopup; keep the two in step.
        theme.extra = 5;
        flipWays.add(theme);

        theme = new ReaderTheme();
        theme.index = 1;
        theme.viewId = R.id.btnDragLayout;
        theme.value = "左右拖动";
        theme.extra = 1;
        flipWays.add(theme);

        theme = new ReaderTheme();
        theme.index = 2;
        theme.viewId = R.id.btnSlideLayout;
        theme.value = "左右滑动";
        theme.extra = 3;
        flipWays.add(theme);
    }
}
