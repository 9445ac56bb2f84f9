/*
 * Holds a group row's title, its container layout, and arrays of image and description views.
 */
package qd.cb.view.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class GroupHolder {
    TextView title;
    LinearLayout container;
    ImageView[] imageViews;
    TextView[] descViews;
}
