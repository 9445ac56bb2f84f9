/*
 * Caches a bookmark row's date, title and time views.
 */
package qd.cb.view.adapter;

import android.widget.TextView;

final class ChapterDateHolder
{
    TextView dateView;

    TextView titleView;

    TextView timeView;
}
