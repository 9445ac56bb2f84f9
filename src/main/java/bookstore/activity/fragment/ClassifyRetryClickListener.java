/*
 * Retry handler for ClassifyFragment. One tap sends both the category request and the header's
 * poster request again, so a failure of either is retried together.
 */
package bookstore.activity.fragment;

import android.view.View;

import app.book.response.BookHttpService;

/**
 * Retries the category request after a failed load, with the fragment as the listener.
 */
final class ClassifyRetryClickListener implements View.OnClickListener {
	final ClassifyFragment owner;

	ClassifyRetryClickListener(final ClassifyFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(final View view) {
		owner.loadingView.setVisibility(View.VISIBLE);
		owner.listView.setVisibility(View.VISIBLE);
		owner.errorView.setVisibility(View.GONE);
		BookHttpService.getInstance().requestCategories(owner);
		// Posters are requested by the header view on its own, separately from the category reply.
		owner.headerView.requestPosters();
	}
}
