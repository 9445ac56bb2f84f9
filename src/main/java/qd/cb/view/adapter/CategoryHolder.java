/*
 * Caches the cover, title and count views of one group header row.
 */
package qd.cb.view.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class CategoryHolder {
    ImageView cover;
    TextView title;
    TextView count;
}
