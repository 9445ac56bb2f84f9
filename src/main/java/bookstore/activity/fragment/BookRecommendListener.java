/*
 * Handles the reply to the fragment's recommended-books request. On success it merges the returned
 * books into the fragment's per-type map, caches them, redraws the list and advances the
 * fragment's page counter. On failure with a null extra it hides the list and shows the fragment's
 * error view. It reads and writes the fragment's package-visible fields directly, so all of its
 * state is the fragment's state.
 */
package bookstore.activity.fragment;

import android.os.Bundle;
import android.view.View;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;
import com.alex.log.ALog;

import java.util.Vector;

import app.netbook.sync.CacheDao;
import app.book.response.BookListResult;

final class BookRecommendListener implements AHttpListener {
	final BookRecommendFragment		fragment;
	
	BookRecommendListener(BookRecommendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onError(long requestId, Bundle extra) {
		this.fragment.loadingView.setVisibility(View.GONE);
		// Only a null extra leads to the error view; with a non-null extra, only the loading view
		// is hidden.
		if (extra == null) {
			this.fragment.listView.setVisibility(View.GONE);
			this.fragment.showError();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onResult(long requestId, Bundle extra, AHandledResult result) {
		ALog.i("BookRecommendView--------into[onResult]requestId:HTTP_RECOMMEND_BOOK");

		BookListResult entry = (BookListResult) result.mObj;
		this.fragment.listView.setVisibility(View.VISIBLE);
		if (entry.isSuccess()) {
			String type = entry.type;

			this.fragment.loadingView.setVisibility(View.GONE);

			Vector books = entry.books;

			// Books of the same type are appended to the ones already loaded
			if (this.fragment.typeBooks.containsKey(type)) {
				Vector existingBooks = (Vector) this.fragment.typeBooks.get(type);
				existingBooks.addAll(books);
				this.fragment.typeBooks.put(type, existingBooks);
			} else {
				this.fragment.typeBooks.put(type, books);
			}
			ALog.i("BookRecommendView--INTO[onResult] result size is " + entry.books.size() + "------");
			// Cache time and books are stored under the request's pageIndex, with the books saved
			// per type.
			CacheDao.updateCacheTime(this.fragment.getActivity(), this.fragment.recommendRequest.pageIndex);
			CacheDao.saveAdBooks(this.fragment.context, entry.books, this.fragment.recommendRequest.pageIndex, type);
			
			this.fragment.refreshList();
			// The counter goes up only after a successful reply, but the check below compares it
			// with 3 on every reply, successful or not.
			this.fragment.pageIndex++;
		}
		if (this.fragment.pageIndex == 3)
			this.fragment.refreshList();
	}
}
