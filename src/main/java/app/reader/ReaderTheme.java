/*
 * Mutable table entry whose fields mean different things per table, as the field notes show. value
 * is typed Object so one class can hold names, Integer sizes and labels.
 */
package app.reader;

/**
 * One entry of the ReaderConfig tables (themes, font sizes, flip ways).
 */
public final class ReaderTheme {
    public int index;
    // theme name, font size (Integer) or flip-way label
    public Object value;
    // themes: text colour; flipWays: the PageWidget mode
    public int extra;
    // themes: page background
    public int backgroundResId;
    public int altIconResId;
    // seek bar thumb
    public int thumbResId;
    public int iconLeftResId;
    public int iconRightResId;
    // flipWays: the settings button
    public int viewId;
}
