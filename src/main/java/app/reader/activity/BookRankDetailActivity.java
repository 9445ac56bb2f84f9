/*
 * Shows a paged list of recommended books for the book in the "bookBaseData" BookMeta, and opens
 * BookDetailsActivity for a tapped item. onCreate requests page 1 while a loading view shows. Each
 * onResult appends a page to rankData.books, which the adapter displays, then keeps or removes the
 * footer by comparing the loaded count with the server's total. execute, called through the list
 * listener, requests further pages. A failure with no bundle swaps in an empty view with a retry
 * button.
 */
package app.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;

import java.util.Vector;

import qd.cb.R;
import app.book.response.BookHttpService;
import app.book.response.BookListResult;
import app.book.response.PageParams;
import app.netbook.sync.BookItem;
import app.netbook.sync.BookList;
import app.netbook.sync.BookMeta;
import app.view.Callback;
import app.view.PullToRefreshListView;
import qd.cb.view.adapter.BookRankDetailAdapter;

/**
 * 新书推荐书籍详情页面
 */
public class BookRankDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AHttpListener, Callback {
	private View titleBar;

	private TextView titleView;
	private ImageView coverView;
	private ImageButton backButton;

	/**
	 * Sent as the book id of every recommend request; onCreate fills it from bookBase.getTitle().
	 */
	String bookId;
	private String bookName;

	LinearLayout emptyLayout;// 出错界面
	LinearLayout loadingLayout;// 加载动画
	private Button retryButton;
	private BaseAdapter rankAdapter;
	
	/**
	 * Its books Vector is shared with the adapter, so it is only cleared or appended to, never
	 * replaced.
	 */
	BookList rankData = new BookList();

	private PullToRefreshListView rankListView;
	private int total;
	private BookMeta bookBase;
	private final String TAG = "BookRankDetailActivity";
	/**
	 * Serves both as the request size and as the divisor for the next page number.
	 */
	private final int pageSize = 20;

	PageParams query;// 分页参数

	@Override
	public final void execute() {
		// The next page number comes from the 20-item pageSize field. With 40 books loaded, 40 /
		// 20 + 1 = page 3. The item count sent is query.pageSize, also 20.
		BookHttpService.getInstance().requestRecommendBooks(this, bookId, (rankData.books.size() / pageSize) + 1, query.pageSize);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.book_cover:
			finish();
			overridePendingTransition(0, R.anim.activity_close_scale);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_book_rank_detail);
		//设置分页参数
		query = new PageParams();
		query.totalCount = 3;
		query.startPage = 1;
		query.pageSize = pageSize;

		// 接收书籍参数
		this.bookBase = (BookMeta) this.getIntent().getSerializableExtra("bookBaseData");
		this.bookName = bookBase.getAuthor();
		this.bookId = bookBase.getTitle();

		// 加载主界面控件
		this.titleBar = findViewById(R.id.top_bar);
		this.titleView = (TextView) this.titleBar.findViewById(R.id.btext);
		this.rankListView = (PullToRefreshListView) this.findViewById(R.id.book_listrank_list);
		this.coverView = (ImageView) this.titleBar.findViewById(R.id.book_cover);
		this.loadingLayout = (LinearLayout) findViewById(R.id.book_listrank_loader);
		this.backButton = (ImageButton) this.titleBar.findViewById(R.id.button_middle);
		this.backButton.setVisibility(View.GONE);

		// 设置适配器
		this.rankAdapter = new BookRankDetailAdapter(this, rankData.books);
		this.rankListView.setAdapter(rankAdapter);
		// The list stays hidden, with the loading layout showing, until onResult or onError
		// arrives.
		this.rankListView.setVisibility(View.GONE);

		this.coverView.setOnClickListener(this);
		this.rankListView.setOnItemClickListener(this);
		this.rankListView.setListener(this);

		this.titleView.setText(this.bookName);
		// Cleared before the first request so that the page count in execute starts from zero.
		rankData.books.clear();
		BookHttpService.getInstance().requestRecommendBooks(this, this.bookId, 1, pageSize);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onError(long requestId, Bundle bundle) {
		this.loadingLayout.setVisibility(View.GONE);
		// Only a failure with a null bundle shows the error view; with a bundle, the loader is
		// just hidden.
		if (bundle == null) {
			this.rankListView.setVisibility(View.GONE);
			// A ViewStub inflates only once and is then replaced in the layout. The inflated
			// layout is therefore kept in emptyLayout and shown again on later errors.
			if (emptyLayout == null) {
				ViewStub introStub = (ViewStub) this.findViewById(R.id.book_page_empty);
				this.emptyLayout = (LinearLayout) introStub.inflate();
				this.retryButton = (Button) this.emptyLayout.findViewById(R.id.book_retry);
			} else {
				this.emptyLayout.setVisibility(View.VISIBLE);
			}
			// A new retry listener is set on each such error.
			this.retryButton.setOnClickListener(new BookRankDetailMoreListener(this));
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		BookItem bookitem = (BookItem) parent.getItemAtPosition(position);
		Intent i = new Intent();
		//点击传当前项到下个界面----bookBaseData
		i.putExtra("bookBaseData", bookitem);
		i.setClass(BookRankDetailActivity.this, BookDetailsActivity.class);
		this.startActivity(i);
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_translate_in);

	}

	@Override
	public void onResult(long requestId, Bundle bundle, AHandledResult handledResult) {
		// Any result, successful or not, hides the loader and shows the list; the request id is
		// not checked.
		this.loadingLayout.setVisibility(View.GONE);
		this.rankListView.setVisibility(View.VISIBLE);
		BookListResult result = (BookListResult)handledResult.mObj;
		if(result.isSuccess()){
			Vector books = result.books;// 得到集合
			total = result.total;
			Log.i("总数", total+"");
			rankData.books.addAll(books);
			// With a total of 45, pages of 20 give 20, 40 and then 45 loaded. The footer is reset
			// after the first two pages and removed once 45 reaches the total.
			if (rankData.books.size() >= total) {
				this.rankListView.removeFooter();// 移除脚部
			} else {
				this.rankListView.resetFooter();
			}

			this.rankAdapter.notifyDataSetChanged();
		}
		
	}
}
