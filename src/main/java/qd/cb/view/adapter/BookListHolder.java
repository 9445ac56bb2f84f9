/*
 * Caches one book list row's cover and three text views for reuse.
 */
package qd.cb.view.adapter;

import android.widget.TextView;

import app.view.BookButton;

final class BookListHolder
{
    BookButton cover;
    
    TextView titleView;
    
    TextView authorView;
    
    TextView summaryView;
}
