/*
 * Retry button handler for BookRecommendFragment's error view: it shows the loading view, hides
 * the error view, reloads through loadData and resumes the header gallery.
 */
package bookstore.activity.fragment;

import android.view.View;

final class RecommendRetryClickListener implements View.OnClickListener {
    final BookRecommendFragment owner;

    RecommendRetryClickListener(BookRecommendFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.loadingView.setVisibility(View.VISIBLE);
        owner.errorView.setVisibility(View.GONE);

        owner.loadData();
        owner.headerView.resume();
    }
}
