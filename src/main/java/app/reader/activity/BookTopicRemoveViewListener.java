/*
 * Retry handler shown while the topic is offline. It keeps the offline view it was given, takes it
 * out of activity.container, shows the loading view and starts the fetch again through execute().
 */
package app.reader.activity;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Removes the offline view and reloads the topic.
 */
final class BookTopicRemoveViewListener implements View.OnClickListener {
    final BookTopicActivity activity;

    BookTopicRemoveViewListener(BookTopicActivity aActivity, LinearLayout aOfflineView)
    {
        activity = aActivity;
        offlineView = aOfflineView;
    }

    @Override
    public final void onClick(View v) {
        activity.container.removeView(offlineView);
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.execute();
    }
    /**
     * Set once in the constructor, so every click removes this same view.
     */
    private final LinearLayout offlineView;

}
