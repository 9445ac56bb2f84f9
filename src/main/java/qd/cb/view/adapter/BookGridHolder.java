/*
 * Caches one grid cell's cover, title, subtitle and badge views for reuse.
 */
package qd.cb.view.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import app.view.BookButton;

final class BookGridHolder
{
    BookButton cover;
    
    TextView titleView;

    TextView subtitleView;
    
    ImageView badgeView;
}
