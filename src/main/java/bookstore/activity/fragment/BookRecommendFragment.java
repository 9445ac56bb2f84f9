/*
 * Builds the recommend screen: a BookRecommendGallery header over a list in which each menu row
 * (BookMeta) is followed by that menu's books. Each onResume calls loadData, which empties the
 * in-memory menus and typeBooks. It then either fills them from the CacheDao cache and refreshes
 * the list, or clears that cache and requests the menu list. The menu reply is appended and
 * cached, and one request per menu goes out through a BookRecommendListener. onItemClick maps a
 * list position back to a menu or a book and opens the ranking or the detail screen.
 */
package bookstore.activity.fragment;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;
import com.alex.log.ALog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import qd.cb.R;
import app.reader.activity.BookDetailsActivity;
import app.reader.activity.BookRankDetailActivity;
import app.device.DeviceInfo;
import app.netbook.sync.BookItem;
import app.netbook.sync.BookMeta;
import app.netbook.sync.CacheDao;
import app.book.response.BookHttpService;
import app.book.response.MenuListResult;
import app.book.response.PageParams;
import app.view.BookRecommendGallery;
import qd.cb.view.adapter.RecommendExpandableAdapter;

public final class BookRecommendFragment extends Fragment implements
		AdapterView.OnItemClickListener, AHttpListener {

	LinearLayout loadingView;
	LinearLayout errorView;
	ListView listView;
	BookRecommendGallery headerView;
	Context context;
	/**
	 * Only pageIndex is read here; 4 is the key under which the cache time and ad books are
	 * stored.
	 */
	PageParams recommendRequest;
	int pageIndex;
    private RelativeLayout rootView;
	private Button retryButton;

	private int screenWidth;

	private RecommendExpandableAdapter adapter;

	private final String TAG = "BookRecommendView";

	/**
	 * False while the header is shifted off screen by negative padding, so that resume restores
	 * the padding only after it was hidden.
	 */
	private boolean headerVisible = true;

	/**
	 * Book lists keyed by menu title, matching the getTitle() lookup in onItemClick.
	 */
	Map typeBooks = new HashMap();
	/**
	 * Menus in display order; the first value locate returns indexes into it.
	 */
	private Vector recommendBooks = new Vector();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recommendRequest = new PageParams();
		recommendRequest.pageIndex = 4;
		recommendRequest.totalCount = 1;
		recommendRequest.startPage = 1;
		recommendRequest.pageSize = 25;
		// Later code casts this context to Activity for the window size, the transition and
		// starting screens.
		context = this.getActivity();
		ALog.i(TAG + "--into[onCreate]");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		ALog.i(TAG + "--into[onCreateView]");
        rootView = (RelativeLayout) inflater.inflate(
				R.layout.book_recommend_layout, container, false);
		loadingView = (LinearLayout) rootView
				.findViewById(R.id.progressWrap);
		// An error view inflated in an earlier view went with it; the new stub inflates anew.
		errorView = null;
		screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();

		listView = (ListView) rootView.findViewById(R.id.book_recommend_list);
		// headerView is kept across view recreation, and taken out of the earlier view's list
		// first. It is added before any adapter is set, which older ListView versions require.
		if (headerView == null) {
			headerView = new BookRecommendGallery(getActivity());
		} else if (headerView.getParent() != null) {
			((ViewGroup) headerView.getParent()).removeViewInLayout(headerView);
		}
		listView.addHeaderView(headerView);
		listView.setOnItemClickListener(this);
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		ALog.i(TAG + "---into[onDestroy]");
		super.onDestroy();
		// The gallery outlives each view, so it is torn down only with the fragment.
		if (headerView != null) {
			headerView.destroyGallery();
		}
	}

	@Override
	public void onError(long requestId, Bundle extra) {
		ALog.i(TAG + "into--[onError]" + "Bundle:" + extra + ",requestId:"
				+ requestId);
		loadingView.setVisibility(View.GONE);
		// Only a null extra hides the list and shows the error view; otherwise just the loading
		// view is hidden.
		if (extra == null) {
			listView.setVisibility(View.GONE);
			showError();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		int headerViewsCount = listView.getHeaderViewsCount();
		// the poster header is no menu's row
		if (position < headerViewsCount)
			return;
		// a type row followed by its books: with 8 books each and one header view, positions 1,
		// 10 and 19 open the ranking page of menus 0, 1 and 2
		int[] at = RecommendExpandableAdapter.locate(recommendBooks, typeBooks, position - headerViewsCount);
		// A second value below 0 marks the menu's own row; otherwise it indexes that menu's book
		// Vector.
		if (at[1] < 0) {
			BookMeta bookType = (BookMeta) recommendBooks.get(at[0]);
			Intent intent = new Intent();
			intent.putExtra("bookBaseData", bookType);
			intent.setClass(context, BookRankDetailActivity.class);
			context.startActivity(intent);
		} else {
			int index = at[1];
			BookMeta bookType = (BookMeta) recommendBooks.get(at[0]);
			Vector<BookItem> books = (Vector<BookItem>) typeBooks.get(bookType
					.getTitle());
			BookItem book = books.get(index);
			Intent intent = new Intent();
			intent.putExtra("bookBaseData", book);
			intent.setClass(context, BookDetailsActivity.class);
			context.startActivity(intent);
		}
		((Activity) context).getParent().overridePendingTransition(
				R.anim.push_in_to_center, R.anim.push_out_to_center);

	}

	@Override
	public void onPause() {
		ALog.i(TAG + "---into[onPause]");
		super.onPause();
		headerView.pause();
		// Nulled so that the next refreshList builds and sets a fresh adapter.
		adapter = null;
	}

	@Override
	public void onResult(long requestID, Bundle header,
			AHandledResult result) {
		// The list is made visible before any branch runs, undoing an earlier error.
		listView.setVisibility(View.VISIBLE);
		switch ((int) requestID) {
		case 53:
			ALog.i(TAG + "--------into[onResult]"
					+ "HTTP_RECOMMEND_BOOK_LIST");
			// Menus are appended and cached even when the response reports failure. Per-type book
			// requests start only on success, each through its own listener; a failure shows the
			// error view and its retry, as a failed request does.
			if (result.mObj instanceof MenuListResult) {
				MenuListResult mListResult = (MenuListResult) result.mObj;

				if (recommendBooks == null) {
					recommendBooks = new Vector();
				}

				recommendBooks.addAll(mListResult.getMenus());
				CacheDao.saveRecommendMenus(context, mListResult.getMenus());
				if (mListResult.isSuccess()) {
					for (BookMeta type : (Vector<BookMeta>)recommendBooks) {
						BookHttpService.getInstance().requestRecommendBooksByType(new BookRecommendListener(this),
								type.getTitle(), "11111111111111111");
					}
				} else {
					onError(requestID, null);
				}
				
				// The cache time is stamped again after any MenuListResult reply, whether it
				// reported success or not.
				CacheDao.updateCacheTime(context, recommendRequest.pageIndex);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		ALog.i(TAG + "--into[onResume]");
		super.onResume();
		if (errorView != null)
			errorView.setVisibility(View.GONE);
		if (!DeviceInfo.getInstance().isNetworkConnected()) {
			// Offline, a negative top padding of 7/24 of the screen width hides the header;
			// integer division comes first, so 720 px gives 720/24 = 30, times 7, a padding of
			// -210.
			headerView.setPadding(0, screenWidth / 24 * 7 * -1, 0, 0);
			headerVisible = false;
		} else {
			if (!headerVisible) {
				headerView.setPadding(0, 0, 0, 0);
			}
			headerVisible = true;
			headerView.resume();
		}
		// Runs on every resume, so the list is rebuilt from the cache or the network each time the
		// screen returns.
		loadData();
	}

	/**
	 * Inflates the error stub once per view; later calls only show it again, and the retry
	 * listener is attached each time.
	 */
	final void showError() {
		if (errorView == null) {
			ViewStub stub = (ViewStub) rootView
					.findViewById(R.id.vs_network);
			errorView = (LinearLayout) stub.inflate();
			retryButton = (Button) errorView.findViewById(R.id.retry_button);
		} else {
			errorView.setVisibility(View.VISIBLE);
		}
		retryButton.setOnClickListener(new RecommendRetryClickListener(this));
	}

	/**
	 * Builds the adapter the first time after a pause or a new view; otherwise hands it the
	 * current menus and books and notifies it.
	 */
	final void refreshList() {
		if (adapter == null) {
			adapter = new RecommendExpandableAdapter(recommendBooks, typeBooks,
					context);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(recommendBooks, typeBooks);
			adapter.notifyDataSetChanged();
		}
	}

	final void loadData() {
		int menuCount = CacheDao.countRecommendMenus(context);
		int adBookCount = CacheDao.countAdBooks(context, recommendRequest.pageIndex);
		// Cleared first so that neither branch appends to what the previous resume loaded.
		recommendBooks.clear();
		typeBooks.clear();
		// reload from the network unless today's cache holds 8 books for every menu
		if ((CacheDao.isUpdatedToday(recommendRequest.pageIndex, getActivity()) == false)
				|| menuCount == 0
				|| adBookCount < menuCount * 8) {
			// The cached menus and ad books are dropped and the cache time is stamped before the
			// menu request goes out.
			loadingView.setVisibility(View.VISIBLE);
			CacheDao.deleteAdBooks(context, recommendRequest.pageIndex);
			CacheDao.clearRecommendMenus(context);
			CacheDao.updateCacheTime(context, recommendRequest.pageIndex);
			BookHttpService.getInstance().requestRecommendList(this);
		} else {
			Vector mMenus = CacheDao.loadRecommendMenus(context);
			Map cacheBooks = CacheDao.loadCacheBooks(context);
			recommendBooks.addAll(mMenus);
			for (Map.Entry<String, Vector> entry : (Set<Map.Entry<String, Vector>>) cacheBooks
					.entrySet()) {
				String bookType = entry.getKey();
				Vector mBooks = entry.getValue();
				ALog.i(TAG + "INTO--[addData] mBookType:" + bookType
						+ ",size is " + mBooks.size());
				if (typeBooks.containsKey(bookType)) {
					Vector curBooks = (Vector) typeBooks.get(bookType);
					curBooks.addAll(mBooks);
					typeBooks.put(bookType, curBooks);
				} else {
					typeBooks.put(bookType, mBooks);
				}
			}
			loadingView.setVisibility(View.GONE);
			refreshList();
		}
	}
}
