/*
 * Retry handler for BookSortFragment's empty layout. It shows the loading layout and the list
 * again, then repeats the book list request with the fragment receiving the reply.
 */
package bookstore.activity.fragment;

import android.view.View;

import app.book.response.BookHttpService;

final class BookSortRetryClickListener implements View.OnClickListener {
	final BookSortFragment	fragment;

	BookSortRetryClickListener(BookSortFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		// Shows loading and hides the error view before asking again. The answer returns to the
		// fragment's onResult or onError.
		this.fragment.loadingLayout.setVisibility(View.VISIBLE);
		this.fragment.listView.setVisibility(View.VISIBLE);
		this.fragment.emptyLayout.setVisibility(View.GONE);
		BookHttpService.getInstance().requestBookList(this.fragment);
	}
}
