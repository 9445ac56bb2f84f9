package app.reader.activity;

import android.view.View;

import app.book.response.BookHttpService;

/**
 * Loads the next page of ranked books.
 */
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
        // The page is derived as if pages held 10 items. For example, 30 items request page 4. The
        // request size comes from pageSize.
        BookHttpService.getInstance().requestRecommendBooks(activity, activity.bookId, activity.rankData.books.size() / 10 + 1, activity.bookBase.pageSize);
    }
}
