/*
 * Shows a category screen: a header view holds the first four entries from the server, and a list
 * holds the rest as rows of two books. onResume requests the list, with this fragment as the
 * listener, whenever no remaining entries are held. onResult splits the entries and rebuilds the
 * row data, and onError swaps the list for an inflated error view with a retry button. The header
 * view object is kept across view recreation and reattached in onCreateView. onPause drops the
 * adapter, so the next view gets a fresh adapter over the same row vector.
 */
package bookstore.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;

import java.util.Vector;

import qd.cb.R;
import app.netbook.sync.BookMeta;
import app.book.response.BookHttpService;
import app.book.response.MenuListResult;
import app.view.BookSortTitleView;
import qd.cb.view.adapter.ButtonRowHolder;
import qd.cb.view.adapter.BookWrapper;
import qd.cb.view.adapter.SortListAdapter;

public final class BookSortFragment extends Fragment implements AHttpListener {
	private SortListAdapter		adapter;
	LinearLayout				emptyLayout;
	private BookSortTitleView	sortTitleView;
	LinearLayout				loadingLayout;
	ListView					listView;
	private RelativeLayout		rootView;
	private Button				retryButton;
	/**
	 * Entries after the first four. When this is empty, nothing counts as loaded, so onResume
	 * sends the request again.
	 */
	private Vector<BookMeta>	remainingBooks	= new Vector<BookMeta>();
	private Vector<BookMeta>	topBooks		= new Vector<BookMeta>();
	/**
	 * Holds one ButtonRowHolder per row of two books. The adapter is built over this same vector,
	 * so the vector is cleared and refilled in place and never replaced.
	 */
	private Vector				rowItems		= new Vector();

	/**
	 * Creates the adapter on first use, or after onPause cleared it. Otherwise it only tells the
	 * existing adapter that the rows changed.
	 */
	private void refreshAdapter() {
		if (this.adapter == null) {
			this.adapter = new SortListAdapter(getActivity(), this.rowItems);
			this.listView.setAdapter(this.adapter);
		} else
			this.adapter.notifyDataSetChanged();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = ((RelativeLayout) inflater.inflate(R.layout.book_sort_layout, container, false));
		this.listView = ((ListView) this.rootView.findViewById(R.id.book_sort_list));
		this.loadingLayout = ((LinearLayout) this.rootView.findViewById(R.id.book_loading_layout));
		// An error view inflated in an earlier view went with it; the new stub inflates anew.
		this.emptyLayout = null;
		if (this.sortTitleView == null) {
			this.sortTitleView = new BookSortTitleView(getActivity());
		} else if (this.sortTitleView.getParent() != null) {
			// still a child of the list of the view made before
			((ViewGroup) this.sortTitleView.getParent()).removeViewInLayout(this.sortTitleView);
		}
		// Older Android releases require header views to be added before setAdapter, which is why
		// this call comes before refreshAdapter.
		this.listView.addHeaderView(this.sortTitleView);
		refreshAdapter();
		return this.rootView;
	}

	@Override
	public final void onError(long requestId, Bundle extra) {
		this.loadingLayout.setVisibility(View.GONE);
		if (extra == null) {
			this.listView.setVisibility(View.GONE);
			if (this.emptyLayout == null) {
				this.emptyLayout = ((LinearLayout) ((ViewStub) this.rootView.findViewById(R.id.book_network_error))
						.inflate());
				this.retryButton = ((Button) this.emptyLayout.findViewById(R.id.book_network_error_retry));
			} else {
				this.emptyLayout.setVisibility(View.VISIBLE);
			}
			// The listener is set again on every error, including when the error view was already
			// inflated.
			this.retryButton.setOnClickListener(new BookSortRetryClickListener(this));
			return;
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		this.adapter = null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onResult(long requestId, Bundle extra, AHandledResult result) {
		this.listView.setVisibility(View.VISIBLE);
		if (!(result.mObj instanceof MenuListResult))
			return;

		MenuListResult entry = (MenuListResult) result.mObj;
		if (!entry.isSuccess()) {
			// the error view and its retry, as on a failed request
			onError(requestId, null);
			return;
		}

		// The first four entries go to the header, the rest to the list
		Vector<BookMeta> entries = (Vector<BookMeta>) entry.getMenus();
		// Cleared first, so a later or overlapping response replaces what an earlier one held.
		this.topBooks.clear();
		this.remainingBooks.clear();
		for (int i = 0; i < entries.size(); i++) {
			BookMeta meta = entries.get(i);
			if (i < 4)
				this.topBooks.add(meta);
			else
				this.remainingBooks.add(meta);
		}
		this.sortTitleView.setItems(this.topBooks);
		final Vector<BookMeta> menus = this.remainingBooks;
		this.rowItems.clear();
		final int bookSize = menus.size();
		// Two books per row; an odd last row is padded with an empty book
		final int rowSize = (bookSize + 1) / 2;
		for (int rowIndex = 0; rowIndex < rowSize; rowIndex++) {
			BookWrapper wrapper[] = new BookWrapper[] { new BookWrapper(menus.get(rowIndex * 2)), null };
			// Example: five remaining books give a rowSize of 3. Row 2 holds book 4, and since 5
			// is not below 5, its right slot gets an empty BookMeta.
			if (rowIndex * 2 + 1 < bookSize)
				wrapper[1] = new BookWrapper(menus.get(rowIndex * 2 + 1));
			else {
				wrapper[1] = new BookWrapper(new BookMeta());
			}
			ButtonRowHolder row = new ButtonRowHolder(wrapper);
			this.rowItems.add(row);
		}

		this.loadingLayout.setVisibility(View.GONE);
		refreshAdapter();
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (this.emptyLayout != null)
			this.emptyLayout.setVisibility(View.GONE);
		// This is also true when the last reply had four or fewer entries, so in that case every
		// resume requests the list again.
		if (this.remainingBooks.size() == 0) {
			this.remainingBooks.clear();
			this.loadingLayout.setVisibility(View.VISIBLE);
			BookHttpService.getInstance().requestBookList(this);
		}
	}
}
