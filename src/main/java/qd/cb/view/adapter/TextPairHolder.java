/*
 * Holds two text views in a two-slot array, both null until filled.
 */
package qd.cb.view.adapter;

import android.widget.TextView;

final class TextPairHolder
{
    TextView[] views;
    
    TextPairHolder()
    {
        views = new TextView[2];
    }
}
