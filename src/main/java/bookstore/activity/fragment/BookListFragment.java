/*
 * onResume requests the first page when no books are held, and execute, the Callback handed to the
 * pull-to-refresh list, requests each next page. onResult appends every page to bookList.books,
 * the same Vector the adapter was built on. It then either re-arms the footer or disables loading
 * more by comparing loadedCount with the server's total. A failed request with no extra, or a
 * failed first page, hides the list and shows a stub-inflated error view with a retry button.
 */
package bookstore.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;
import com.alex.log.ALog;

import java.util.Vector;

import qd.cb.R;
import app.reader.activity.BookDetailsActivity;
import app.netbook.sync.BookItem;
import app.netbook.sync.BookList;
import app.book.response.BookHttpService;
import app.book.response.BookListResult;
import app.view.Callback;
import app.view.PullToRefreshListView;
import qd.cb.view.adapter.BookListAdapter;

/**
 * Paged list of books for the pageType argument. Pages of 20 are loaded through the
 * pull-to-refresh footer, and loaded books are kept across view recreation.
 */
public final class BookListFragment extends Fragment implements AdapterView.OnItemClickListener,
		AHttpListener, Callback {
	private final String TAG = "BookListFragment";
	String pageType;
	BookList bookList = new BookList();
	LinearLayout loadingView;
	PullToRefreshListView listView;
	LinearLayout errorView;
	private Button retryButton;
	private BookListAdapter adapter;
	/**
	 * Books received across all pages; compared with totalCount to decide whether more can load.
	 */
	private int loadedCount;
	private int totalCount;
	private RelativeLayout rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		pageType = data.getString("pageType");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ALog.i(TAG + "--INTO[onCreateView]");
		rootView = (RelativeLayout) inflater.inflate(
				R.layout.common_listview_layout, container, false);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.common_listview);
		loadingView = (LinearLayout) rootView
				.findViewById(R.id.progressWrap);
		// An error view inflated in an earlier view went with it; the new stub inflates anew.
		errorView = null;

		listView.setOnItemClickListener(this);
		listView.setListener(this);
		refreshAdapter();
		return rootView;
	}

	/**
	 * The adapter wraps bookList.books directly, so after new books arrive a notify is enough; a
	 * null adapter is rebuilt and set on the current list view.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new BookListAdapter(getActivity(), bookList.books);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		ALog.i(TAG + "--INTO[onResume]");
		super.onResume();
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
		// Only an empty list triggers a request, so a return to a filled list shows the kept books
		// without reloading.
		if (bookList.books.size() == 0) {
			listView.hideAll();
			loadingView.setVisibility(View.VISIBLE);
			bookList.books.clear();
			// The page number is the loaded count / 20 + 1: 0 books requests page 1, and 40 books
			// requests page 3.
			BookHttpService.getInstance().requestBookListPage(this, pageType,
					bookList.books.size() / 20 + 1,
					"11111111111111111");
		}
	}

	@Override
	public void onPause() {
		ALog.i(TAG + "--INTO[onPause]");
		// Dropping the adapter makes the next refreshAdapter build one for the current list view,
		// which a rebuilt view needs.
		adapter = null;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		ALog.i(TAG + "--INTO[onDestroy]");
		super.onDestroy();
	}

	@Override
	public void onError(long requestId, Bundle extra) {
		loadingView.setVisibility(View.GONE);
		// Only a null extra shows the error view; with an extra, just the loading view is hidden.
		if (extra == null) {
			listView.setVisibility(View.GONE);
			// The stub can inflate once per view; later errors only make the inflated view visible
			// again.
			if (errorView == null) {
				ViewStub stub = (ViewStub) rootView
						.findViewById(R.id.vs_network);
				errorView = (LinearLayout) stub.inflate();
				retryButton = (Button) errorView
						.findViewById(R.id.retry_button);
			} else {
				errorView.setVisibility(View.VISIBLE);
			}
			retryButton.setOnClickListener(new BookListRetryClickListener(this));
		}
	}

	@Override
	public void onResult(long requestId, Bundle extra, AHandledResult result) {
		// Every reply is read as a BookListResult, whatever its request id. With a total of 45,
		// pages of 20, 20 and 5 bring loadedCount to 45, and the footer is disabled.
		BookListResult bookRstList = (BookListResult) result.mObj;
		if (bookRstList.isSuccess()) {
			totalCount = bookRstList.total;
			loadingView.setVisibility(View.GONE);
			Vector<BookItem> books = bookRstList.books;
			ALog.i(TAG + "--INTO[onResult]" + "BOOK SIZE:" + books.size());
			loadedCount += books.size();
			bookList.books.addAll(books);
			if (loadedCount < totalCount) {
				listView.resetFooter();
			} else { // loaded all
				listView.disableLoadMore();
			}
			refreshAdapter();
		} else {
			// On failure the footer is reset so the user can try loading again. A first page that
			// failed shows the error view and its retry, as a failed request does.
			listView.resetFooter();
			if (bookList.books.size() == 0)
				onError(requestId, null);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		BookItem book = (BookItem) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("bookBaseData", book);
		intent.setClass(getActivity(), BookDetailsActivity.class);
		getActivity().startActivity(intent);
		// The transition is set on the parent activity, so this depends on the hosting activity
		// having one.
		getActivity().getParent().overridePendingTransition(
				R.anim.push_in_to_center, R.anim.push_out_to_center);
	}

	/**
	 * Called through the Callback set on listView; with 20 books held it asks for page 2.
	 */
	@Override
	public void execute() {
		BookHttpService.getInstance().requestBookListPage(this, pageType,
				bookList.books.size() / 20 + 1,
				"11111111111111111");
	}

}
