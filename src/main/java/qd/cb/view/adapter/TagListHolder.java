/*
 * Caches a tag row's title and mark views.
 */
package qd.cb.view.adapter;

import android.widget.TextView;

final class TagListHolder
{
    TextView titleView;

    TextView markView;
}
