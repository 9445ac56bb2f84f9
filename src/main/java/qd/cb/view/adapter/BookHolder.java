/*
 * Caches the cover, title, score, author and arrow views of one book row.
 */
package qd.cb.view.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class BookHolder {
    ImageView cover;
    TextView title;
    TextView score;
    TextView author;
    ImageView arrow;
}
