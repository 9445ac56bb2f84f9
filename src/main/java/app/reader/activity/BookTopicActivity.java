/*
 * Shows the recommended-book list for the ChapterDetail passed in the intent: a header with its
 * cover image and content text sits above a pull-to-refresh list. onCreate sends the first page
 * request, and execute, the Callback that the list fires to load more, sends the next one.
 * onResult appends each page to the shared items Vector and adds to loadedCount. It then keeps or
 * disables the load-more footer by comparing that count with the reported total. onError with a
 * null bundle swaps the list for an offline view with a retry button.
 */
package app.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Vector;

import qd.cb.R;
import app.book.response.BookHttpService;
import app.book.response.BookListResult;
import app.netbook.sync.BookItem;
import app.netbook.sync.ChapterDetail;
import app.view.Callback;
import app.view.PullToRefreshListView;
import qd.cb.view.adapter.BookListAdapter;

public class BookTopicActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AHttpListener, Callback{

	private ImageView backView;
	private ImageButton moreButton;
	private TextView titleView;
	private PullToRefreshListView listView;
	private BookListAdapter adapter;
	private View headerBar;
	private View headerView;
	LinearLayout container;
	ImageView coverImage;
	private TextView bookNameView;
	View loadingView;
	int screenWidth;
	/**
	 * Read from the intent in onCreate and used there and in execute without a null check, so the
	 * caller must always supply it.
	 */
	private ChapterDetail bookData;
	/**
	 * Running count of books received over all pages; compared with result.total to decide whether
	 * more pages exist.
	 */
	private int loadedCount;
	private final int pageSize = 10;
	/**
	 * The same Vector is handed to BookListAdapter, so rows added here show up once
	 * notifyDataSetChanged is called.
	 */
	private Vector items = new Vector();
	
	@Override
	public final void execute(){
		// The page number comes from what is already loaded: with pageSize 10 and 20 items it asks
		// for page 20/10 + 1 = 3. The reply comes back through onResult.
		BookHttpService.getInstance().requestRecommendBooksDefault(this, bookData.getUpdateTime(),items.size()/pageSize + 1, 
				"11111111111111111");
	}
	
	public void onClick(View v) {
		int ID = v.getId();
		switch (ID) {
			case R.id.headerbar_back:
				finish();
				this.overridePendingTransition(0, R.anim.close_exit);
				break;
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_section_book);
		// The same "bookBaseData" key is used in onItemClick to pass a BookItem on to
		// BookDetailsActivity.
		bookData = (ChapterDetail)getIntent().getSerializableExtra("bookBaseData");
		screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		listView = (PullToRefreshListView)findViewById(R.id.activity_section_book_listview);
		headerBar = findViewById(R.id.activity_section_book_headerbar);
		backView = (ImageView)headerBar.findViewById(R.id.headerbar_back);
		titleView = (TextView)headerBar.findViewById(R.id.headerbar_title);
		headerView = LayoutInflater.from(this).inflate(R.layout.book_view_header, null);
		coverImage = (ImageView)headerView.findViewById(R.id.book_view_header_cover_image);
		bookNameView = (TextView)headerView.findViewById(R.id.book_view_header_book_name);
		loadingView = findViewById(R.id.activity_section_book_loading);
		container = (LinearLayout) findViewById(R.id.section_book_container);
		moreButton = (ImageButton)findViewById(R.id.headerbar_moreview);
		moreButton.setVisibility(View.GONE);
		
		
		// The header occupies list position 0, which is why onItemClick ignores that position.
		listView.addHeaderView(headerView);
		listView.setOnItemClickListener(this);
		listView.setListener(this);
		backView.setOnClickListener(this);
		titleView.setText(R.string.sectionbook_default_headerbar_text);
		
		bookNameView.setText(bookData.getContent());
		// getBookId() is passed as the image address; BookTopicLayoutListener receives the load
		// callbacks.
		ImageLoader.getInstance().displayImage(bookData.getBookId(), coverImage, new BookTopicLayoutListener(this));
		loadingView.setVisibility(View.VISIBLE);
		// loadedCount is still 0 here, so the first request asks for page 1 into an emptied list.
		items.clear();
		BookHttpService.getInstance().requestRecommendBooksDefault(this, bookData.getUpdateTime(), loadedCount + 1, "11111111111111111");
		// The adapter wraps items directly, so results from the request just sent are shown
		// through it.
		if(adapter == null){
			adapter = new BookListAdapter(this, items);
			listView.setAdapter(adapter);
		}
		
	}
	
	@Override
	public void onError(long id, Bundle param) {
		loadingView.setVisibility(View.GONE);
		// Only a null bundle produces the offline view; otherwise the error only hides the loading
		// indicator.
		if (param == null){
			LinearLayout offine = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.offine, null);
			Button retryButton = (Button)offine.findViewById(R.id.offine_retry_button);
			listView.setVisibility(View.GONE);
			// Inserted at child index 1 of the container; the retry listener receives both the
			// activity and this view.
			container.addView(offine, 1);
			retryButton.setOnClickListener(new BookTopicRemoveViewListener(this, offine));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> view, View v, int position, long id) {
		// Position 0 is the header view, not a book.
		if(position == 0){
			return;
		}
		
		BookItem book = (BookItem)view.getItemAtPosition(position);
		Intent i = new Intent();
		i.putExtra("bookBaseData", book);
		i.setClass(this, BookDetailsActivity.class);
		startActivity(i);
		this.overridePendingTransition(R.anim.open_enter, R.anim.open_exit);
	}

	@Override
	public void onResult(long id, Bundle param, AHandledResult obj) {
		// Every request this activity sends is expected to yield a BookListResult; any other type
		// would throw ClassCastException here.
		BookListResult result = ((BookListResult)(obj.mObj));
		loadingView.setVisibility(View.GONE);
		// Makes the list visible again in case onError hid it earlier.
		listView.setVisibility(View.VISIBLE);
		if(result.isSuccess()){
			Vector books = result.books;
			int totalCount = result.total;
			loadedCount += books.size();
			items.addAll(books);
			// Example: total 25, pages of 10, 10 and 5 bring loadedCount to 25, so load-more is
			// disabled after the third page.
			if(loadedCount < totalCount){
				listView.resetFooter();
			}else {
				listView.disableLoadMore();
			}
			// Must follow addAll so the adapter redraws with the new rows.
			adapter.notifyDataSetChanged();
		}

	}
}
