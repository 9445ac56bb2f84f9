package app.reader.activity;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Removes one package item and reloads the topic.
 */
final class BookTopicRemoveViewListener implements View.OnClickListener {
    final BookTopicActivity activity;

    BookTopicRemoveViewListener(BookTopicActivity aActivity, LinearLayout packageItem)
    {
        activity = aActivity;
        packageItem_ = packageItem;
    }

    @Override
    public final void onClick(View v) {
        // The item is removed before the loading view shows and execute() runs.
        activity.container.removeView(packageItem_);
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.execute();
    }
    private final LinearLayout packageItem_;

}
