/*
 * Static tables filled once at class initialisation: two reading themes, six font sizes from 16 to
 * 26 in steps of two, and three flip ways. Each entry's index equals its position in its Vector.
 * ReaderSettings relies on this when it stores an index and looks the entry up with get.
 */
package app.reader;

import java.util.Vector;

import qd.cb.R;

public final class ReaderConfig {
    /**
     * MODE_NORMAL and MODE_NIGHT double as theme indexes and Vector positions, so changing either
     * breaks the lookups in ReaderSettings.getReadMode.
     */
    public static int MODE_NORMAL = 0;
    public static int MODE_NIGHT = 1;
    public static Vector<ReaderTheme> themes;
    /**
     * Values are autoboxed Integers; ReadSettingsPopup casts them back when applying a size.
     */
    public static Vector<ReaderTheme> fontSizes;
    /**
     * Each entry ties a settings button (viewId) to the PageWidget mode held in extra: 5, 1 and 3
     * for the three buttons, matching the setMode calls in ReadSettingsPopup.
     */
    public static Vector<ReaderTheme> flipWays;

    static {
        themes = new Vector();
        ReaderTheme theme = new ReaderTheme();
        theme.index = MODE_NORMAL;
        theme.value = "普通模式";
        theme.extra = 0xFF424139;

        theme.backgroundResId = R.drawable.read_bg_normal;
        theme.altIconResId = R.drawable.read_bg_normal_alt;
        theme.thumbResId = R.drawable.read_thumb;
        theme.iconLeftResId = R.drawable.read_icon_left;
        theme.iconRightResId = R.drawable.read_icon_right;

        themes.add(theme);
        theme = new ReaderTheme();
        theme.index = MODE_NIGHT;
        theme.value = "夜间模式";
        theme.extra = 0xFF474747;

        theme.backgroundResId = R.drawable.read_bg_night;
        theme.altIconResId = R.color.read_night_alt;
        theme.thumbResId = R.drawable.read_thumb_night;
        theme.iconLeftResId = R.drawable.read_icon_left_night;
        theme.iconRightResId = R.drawable.read_icon_right_night;

        themes.add(theme);

        fontSizes = new Vector<ReaderTheme>();
        theme = new ReaderTheme();
        theme.index = 0;
        theme.value = 16;
        fontSizes.add(theme);
        theme = new ReaderTheme();
        // Entry 1, size 18, is the default ReaderSettings uses when nothing is saved.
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
