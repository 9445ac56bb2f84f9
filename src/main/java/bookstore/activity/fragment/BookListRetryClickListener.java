/*
 * Retry handler for BookListFragment's error view. It restores the loading state and asks
 * BookHttpService again for the fragment's pageType, with the fragment as listener. Pages hold 20
 * books: with 45 loaded, 45 / 20 + 1 requests page 3; with none loaded, page 1.
 */
package bookstore.activity.fragment;

import android.view.View;

import app.book.response.BookHttpService;

final class BookListRetryClickListener implements View.OnClickListener {
    final BookListFragment owner;

    BookListRetryClickListener(BookListFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.loadingView.setVisibility(View.VISIBLE);
        owner.errorView.setVisibility(View.GONE);
        owner.listView.setVisibility(View.VISIBLE);
        
        // Restores the loading state and retries the same page number the failed request computed.
        BookHttpService.getInstance().requestBookListPage(owner, owner.pageType,
        		owner.bookList.books.size() / 20 + 1,
        		"11111111111111111");
    }
}
