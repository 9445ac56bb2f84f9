/*
 * Click handler for the rank detail screen's "more" control. It shows the loading view and hides
 * the empty view, then asks the HTTP service for the next page of recommended books for the
 * activity's bookId.
 */
package app.reader.activity;

import android.view.View;

import app.book.response.BookHttpService;

final class BookRankDetailMoreListener implements View.OnClickListener {
    final BookRankDetailActivity activity;

    BookRankDetailMoreListener(BookRankDetailActivity aActivity)
    {
        activity = aActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.emptyLayout.setVisibility(View.GONE);
        // Pages hold query.pageSize (20) items. For example, 40 items request page 3.
        BookHttpService.getInstance().requestRecommendBooks(activity, activity.bookId, activity.rankData.books.size() / activity.query.pageSize + 1, activity.query.pageSize);
    }
}
