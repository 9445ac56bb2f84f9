/*
 * Shows the store's categories in a ListView topped by a poster header, fetching them over HTTP
 * when the fragment resumes holding none. onResult merges the reply into bookMap, keyed by
 * category name, and hands it to the adapter. A failed request or an unsuccessful reply shows a
 * retry view inflated from a ViewStub instead. bookMap lives as long as the fragment, so a
 * recreated view reuses its data without a new request, while the adapter is dropped on pause and
 * rebuilt for the next view.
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
import com.alex.log.ALog;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import qd.cb.R;
import app.netbook.sync.Category;
import app.book.response.BookHttpService;
import app.book.response.CategoryListResult;
import app.view.BookSortAdView;
import qd.cb.view.adapter.ClassifyAdapter;

public final class ClassifyFragment extends Fragment implements AHttpListener {

	private ClassifyAdapter adapter;
	ListView listView;
	LinearLayout loadingView;
	LinearLayout errorView;
	BookSortAdView headerView;
	private Button retryButton;

	private RelativeLayout rootView;
	private final String tag = "BookClassifyFragment";
	/**
	 * Maps category name to Category; its size decides whether onResume sends a fetch.
	 */
	private Map bookMap = new HashMap();

	/**
	 * Creates and binds the adapter when none exists, as after onPause; otherwise it swaps the
	 * data and refreshes.
	 */
	private void updateAdapter() {
		if (adapter == null) {
			adapter = new ClassifyAdapter(getActivity(), bookMap);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(bookMap);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		rootView = (RelativeLayout) inflater.inflate(R.layout.book_classify_layout, container, false);
		listView = (ListView) rootView.findViewById(R.id.book_classify_list);
		loadingView = (LinearLayout) rootView.findViewById(R.id.loading_view);
		// An error view inflated in an earlier view went with it; the new stub inflates anew.
		errorView = null;
		// The header object outlives view recreation, and its view is added to each new ListView,
		// taken out of the earlier view's list first.
		if (headerView == null) {
			headerView = new BookSortAdView(getActivity());
		} else if (headerView.getView().getParent() != null) {
			((ViewGroup) headerView.getView().getParent()).removeViewInLayout(headerView.getView());
		}
		listView.addHeaderView(headerView.getView());
		updateAdapter();
		return (rootView);
	}

	@Override
	public final void onError(long id, Bundle extras) {
		loadingView.setVisibility(View.GONE);
		// Only a null extras bundle brings up the error view; with extras set, only the loading
		// view is hidden.
		if (null == extras) {
			listView.setVisibility(View.GONE);
			if (null == errorView) {
				// 第一次运行
				errorView = (LinearLayout) ((ViewStub) rootView.findViewById(R.id.first_load_error_stub)).inflate();
				retryButton = (Button) errorView.findViewById(R.id.retry_button);
			} else {
				errorView.setVisibility(View.VISIBLE);
			}
			// The retry listener is set on each error, whether the stub was just inflated or is
			// being reused.
			retryButton.setOnClickListener(new ClassifyRetryClickListener(this));
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		adapter = null;
	}

	@Override
	public final void onResult(long id, Bundle extras, AHandledResult result) {
		listView.setVisibility(View.VISIBLE);
		// Only request id 5 is handled, its result cast to CategoryListResult.
		if (id == 5) {
			CategoryListResult realResult = (CategoryListResult) result.mObj;
			if (realResult.isSuccess()) {
				Vector<Category> categories = realResult.categories;
				// Cleared first, so a later or overlapping reply replaces an earlier one's categories.
				this.bookMap.clear();
				// Two entries named "A" with 2 and 3 subcategories leave one map entry whose
				// subcategory list holds 5, keeping the first Category object.
				for (int i = 0; i < categories.size(); i++) {
					Category category = categories.get(i);
					Vector subCategories = category.subCategories;
					String name = category.name;
					// merge categories that share a name
					if (this.bookMap.containsKey(name)) {
						Category oldCategory = (Category) this.bookMap.get(name);
						oldCategory.subCategories.addAll(subCategories);
					} else {
						this.bookMap.put(name, category);
					}
				}
				loadingView.setVisibility(View.GONE);
				updateAdapter();
				headerView.show();
			} else {
				// the error view and its retry, as on a failed request
				onError(id, null);
			}
		}
	}

	@Override
	public final void onResume() {
		ALog.i("BookClassifyFragment--into[onResume]");
		super.onResume();
		if (null != errorView) {
			errorView.setVisibility(View.GONE);
		}
		// A fetch is sent only while no categories are held; the loading view stays until onResult
		// or onError hides it.
		if (bookMap.size() == 0) {
			loadingView.setVisibility(View.VISIBLE);
			bookMap.clear();
			BookHttpService.getInstance().requestCategories(this);
			headerView.requestPosters();
		}

	}
}
