/*
 * Runs book search with a hot-word panel. On create, loadHotWords asks BookHttpService for the
 * sort list, and the names that come back fill up to eight hot-word buttons. Typing and pressing
 * search, or tapping a hot word, sends searchBooks with the keyword. Both replies come back
 * through onResult, sorted by request id, which hides the loading view and fills either the hot
 * words or a result list inflated from a ViewStub. Tapping a result opens BookDetailsActivity with
 * that BookItem.
 */
package app.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;

import java.util.Vector;

import qd.cb.R;
import app.netbook.sync.BookChapters;
import app.netbook.sync.BookItem;
import app.book.response.BookHttpService;
import app.book.response.BookSummaryListResult;
import app.book.response.SortListResult;
import app.view.ToastHelper;
import qd.cb.view.adapter.BookCategoryAdapter;

public class SearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener, AHttpListener {
	private LinearLayout loadingLayout;
	private ImageView backButton;
	private EditText searchInput;
	private ImageButton searchButton;
	private Button clearButton;

	private View hotWordsView;
	/**
	 * Fixed at eight slots, matching the eight hot-word ids handled in onClick.
	 */
	private Button[] hotWordButtons = new Button[8];

	/**
	 * The last keyword sent, shown as the heading of the results when they arrive.
	 */
	private String keyword;
	private LinearLayout resultLayout;
	private ViewStub resultStub;
	private TextView keywordView;
	private ListView resultList;
	private TextView countView;
	/**
	 * Replaced by the books vector of each successful search, and shared with the adapter through
	 * setItems.
	 */
	private Vector results = new Vector();

	private BookCategoryAdapter resultAdapter;

	private void loadHotWords() {
		this.loadingLayout.setVisibility(View.VISIBLE);
		// The reply arrives in onResult as request 32, which hides the loading view again.
		BookHttpService.getInstance().requestSortList(this);
	}

	@Override
	public void onClick(View v) {
		InputMethodManager inputMethodManager;
		switch (v.getId()) {
		case R.id.btn_search:
			this.doSearch();
			break;
		case R.id.btn_clearsearch:
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard, then empties the box; emptying it also fires afterTextChanged,
			// which hides the clear button.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			clearButton.setVisibility(View.GONE);
			searchInput.setText("");
			searchInput.clearFocus();
			this.loadHotWords();
			break;
		case R.id.left:
			this.finish();
			overridePendingTransition(0, R.anim.showbook_out_from_right_to_left);
			break;
		case R.id.hotword_01:
		case R.id.hotword_02:
		case R.id.hotword_03:
		case R.id.hotword_04:
		case R.id.hotword_05:
		case R.id.hotword_06:
		case R.id.hotword_07:
		case R.id.hotword_08: {
			// The button's current text is the keyword, so before the sort list arrives this is
			// whatever text the layout gives it.
			TextView b = (TextView) v;
			this.keyword = b.getText().toString();
			BookHttpService.getInstance().searchBooks(this, this.keyword);
			this.loadingLayout = (LinearLayout) this.findViewById(R.id.loadinglayout);
			this.loadingLayout.setVisibility(View.VISIBLE);
			break;
		}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		this.clearButton = (Button) this.findViewById(R.id.btn_clearsearch);
		this.clearButton.setOnClickListener(this);
		this.clearButton.setVisibility(View.GONE);
		this.backButton = (ImageView) this.findViewById(R.id.left);
		this.backButton.setOnClickListener(this);
		this.searchInput = (EditText) this.findViewById(R.id.edtext_search);
		this.searchInput.setOnEditorActionListener(this);
		this.searchInput.addTextChangedListener(this);
		this.searchInput.setOnClickListener(this);
		this.searchButton = (ImageButton) this.findViewById(R.id.btn_search);
		this.searchButton.setOnClickListener(this);
		this.loadingLayout = (LinearLayout) this.findViewById(R.id.loadinglayout);

		this.hotWordsView = this.findViewById(R.id.hotwords);
		this.hotWordButtons[0] = (Button) this.findViewById(R.id.hotword_01);
		this.hotWordButtons[1] = (Button) this.findViewById(R.id.hotword_02);
		this.hotWordButtons[2] = (Button) this.findViewById(R.id.hotword_03);
		this.hotWordButtons[3] = (Button) this.findViewById(R.id.hotword_04);
		this.hotWordButtons[4] = (Button) this.findViewById(R.id.hotword_05);
		this.hotWordButtons[5] = (Button) this.findViewById(R.id.hotword_06);
		this.hotWordButtons[6] = (Button) this.findViewById(R.id.hotword_07);
		this.hotWordButtons[7] = (Button) this.findViewById(R.id.hotword_08);
		for (int i = 0; i < this.hotWordButtons.length; i++) {
			this.hotWordButtons[i].setOnClickListener(this);
		}
		// Hot words stay hidden until the sort list reply shows them.
		this.hotWordsView.setVisibility(View.GONE);
		this.loadHotWords();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			this.doSearch();
			break;
		}
		// Returning false lets the editor carry on with its default handling after the search.
		return false;
	}

	private void doSearch() {
		InputMethodManager inputMethodManager;
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		// Empty input sends no request and only hides the keyboard.
		if (false == this.searchInput.getText().toString().equals("")) {
			this.keyword = this.searchInput.getText().toString();
			BookHttpService.getInstance().searchBooks(this, this.keyword);
			this.loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The clear button shows only while the box holds text.
		if (s != null && s.toString().equals("")) {
			this.clearButton.setVisibility(View.GONE);
		} else {
			this.clearButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView parentView, View childView, int position, long id) {
		// Each list item must be a BookItem, because it is cast before being passed on as
		// "bookBaseData".
		BookItem bean = (BookItem) parentView.getItemAtPosition(position);
		Intent it = new Intent();
		it.putExtra("bookBaseData", bean);
		it.setClass(this, BookDetailsActivity.class);
		startActivity(it);
		overridePendingTransition(R.anim.showabout_in_from_right_to_left, R.anim.showbook_in_from_left_to_right);
	}

	@Override
	public void onResult(long requestId, Bundle extraData, AHandledResult handledResult) {
		// Any reply hides the loading view, whichever request it answers.
		this.loadingLayout.setVisibility(View.GONE);
		if (requestId == 17L) {
			// A ViewStub can be inflated only once, so the result views are looked up on the first
			// search reply and then kept.
			if (this.resultLayout == null) {
				this.resultStub = (ViewStub) this.findViewById(R.id.viewstubinclude);
				this.resultLayout = (LinearLayout) this.resultStub.inflate();
				this.keywordView = (TextView) this.resultLayout.findViewById(R.id.txt_searchkeyword);
				this.resultList = (ListView) this.resultLayout.findViewById(R.id.list_searchresult);
				this.countView = (TextView) this.resultLayout.findViewById(R.id.txtsearchnum);
			}
			this.keywordView.setText(this.keyword);
			this.resultList.setOnItemClickListener(this);
			BookSummaryListResult result = (BookSummaryListResult) handledResult.mObj;
			int count = 0;
			// A failed search keeps the old list and adapter but shows a count of 0.
			if (result.isSuccess()) {
				this.results.clear();
				this.results = result.books;
				count = this.results.size();

				if (this.resultAdapter == null) {
					this.resultAdapter = new BookCategoryAdapter(this, this.results);
					this.resultList.setAdapter(this.resultAdapter);
				} else {
					this.resultAdapter.setItems(this.results);
					this.resultAdapter.notifyDataSetChanged();
				}
			}
			this.countView.setText(String.valueOf(count));
		} else if (requestId == 32L) {
			SortListResult result = (SortListResult) handledResult.mObj;
			if (result.isSuccess()) {
				// Only the first eight names are used; buttons with no matching entry keep their
				// old text.
				Vector sorts = result.sorts;
				for (int i = 0; i < sorts.size(); i++) {
					BookChapters bt = (BookChapters) sorts.get(i);
					if (i < this.hotWordButtons.length) {
						this.hotWordButtons[i].setText(bt.bookName);
					}
				}
			}
			this.hotWordsView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onError(long requestId, Bundle errorData) {
		// Any failed request, search or hot words, gets the same connection toast.
		this.loadingLayout.setVisibility(View.GONE);
		ToastHelper.getInstance().showToast(this, R.string.connect_server_err);
	}
}
