/*
 * Click handler that shows the loading view, hides the empty view and requests the next page of
 * category books at ten per page. It then stores the same sort value "0" in settings.
 */
package app.reader.activity;

import android.view.View;

import app.device.SettingsStore;
import app.book.response.BookHttpService;

final class CategoryLoadMoreListener implements View.OnClickListener
{
    final BookCategoryDetailActivity activity;

    CategoryLoadMoreListener(BookCategoryDetailActivity aActivity)
    {
        activity = aActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.loadingView.setVisibility(View.VISIBLE);
        activity.emptyView.setVisibility(View.GONE);
        // The page number is loaded count / 10 + 1. With 25 books loaded this gives 25 / 10 + 1 =
        // 3.
        BookHttpService.getInstance().requestCategoryBooks(activity, activity.bookId, activity.bookList.books.size() / 10 + 1, 10, "0");
        SettingsStore.getInstance().setSort(activity, "0");
    }
}
