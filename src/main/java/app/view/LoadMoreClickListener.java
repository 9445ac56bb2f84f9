/*
 * Footer click handler for PullToRefreshListView that checks the list's loadState on each click.
 * Any state other than 4 calls loadMore, so repeated clicks in such a state each start another
 * load.
 */
package app.view;

import android.view.View;

/**
 * Asks the list to load more on click, except while its load state is 4.
 */
final class LoadMoreClickListener implements View.OnClickListener {
    final PullToRefreshListView listView;

    LoadMoreClickListener(PullToRefreshListView listView) {
        // The byte argument is ignored.
        this(listView, (byte)0);
    }

    private LoadMoreClickListener(PullToRefreshListView listView, byte b) {
        super();
        this.listView = listView;
    }

    @Override
    public final void onClick(View v) {
        if (this.listView.loadState != 4) {
            this.listView.loadMore();
        }
    }
}
