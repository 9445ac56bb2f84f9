/*
 * Lists the books of one category in pages of ten, with a popup that switches between sort orders
 * "0" and "1". The category comes from the launching intent. onCreate fires the first request, and
 * BookHttpService calls back into onResult or onError. Load-more from the pull-to-refresh list
 * goes through execute, which appends the next page. A re-sort sets requestParams.offset to 1 so
 * that the next successful result replaces the list. The chosen sort is kept in SettingsStore, so
 * later pages use the same order.
 */
package app.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import app.device.DeviceInfo;
import app.device.SettingsStore;
import app.book.response.BookHttpService;
import app.book.response.BookListResult;
import app.book.response.PageParams;
import app.netbook.sync.BookItem;
import app.netbook.sync.BookList;
import app.netbook.sync.SortInfo;
import app.view.BookActionPopup;
import app.view.Callback;
import app.view.PullToRefreshListView;
import qd.cb.view.adapter.BookCategoryAdapter;

public class BookCategoryDetailActivity extends BaseActivity implements View.OnClickListener,Callback, AdapterView.OnItemClickListener,AHttpListener {

    private BaseAdapter adapter;
    private PullToRefreshListView listView;
    private TextView headerTitle;
    private ImageButton menuButton;
    private TextView titleText;
    private ImageView backButton;
    private View headerView;
    private PageParams requestParams;
    String bookId;
    private String bookTitle;
    /**
     * Backing list shared with the adapter. Results are added in place and the adapter is
     * notified, rather than being replaced.
     */
    BookList bookList = new BookList();
    private int totalCount;
    BookActionPopup categoryPopup;
    private SortInfo bookBaseData;
    private Button retryButton;
    LinearLayout loadingView,emptyView;
    @Override
    public final void execute() {
        // The next page number is derived from how many books are loaded: with 20 books, 20/10+1 =
        // 3. This relies on every earlier page holding ten books. The sort is read from settings,
        // so load-more keeps the current order.
        BookHttpService.getInstance().requestCategoryBooks(this,
                bookId,bookList.books.size() / 10 + 1,requestParams.pageSize, SettingsStore.getInstance().getSort(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                overridePendingTransition(0, R.anim.activity_close_fade);
                break;
            case R.id.menuButton:
                // The popup is placed at the top-right of the books layout, 60 dp down, converted
                // to pixels with the screen density.
                final float density = DeviceInfo.getInstance().getScreenDensity(this);
                categoryPopup = new BookActionPopup(this,this);
                categoryPopup.showAtLocation((View) findViewById(R.id.booksLayout), Gravity.RIGHT | Gravity.TOP, 0, (int) (60 * density));
                break;
            case R.id.book_action_first_icon:
                categoryPopup.dismiss();
                // offset 1 makes the next result, if successful, replace the list instead of
                // appending to it.
                requestParams.offset = 1;
                listView.showLoading();
                // Sort "0" is saved before the request so that later load-more pages, which read
                // it from settings, use the same order.
                SettingsStore.getInstance().setSort(this,"0");
                BookHttpService.getInstance().requestCategoryBooks(this,
                        bookId, 1, 10, "0");
                loadingView.setVisibility(View.VISIBLE);
                
                break;

            case R.id.book_action_first_label:
                categoryPopup.dismiss();
                requestParams.offset = 1;
                listView.showLoading();
                SettingsStore.getInstance().setSort(this,"0");
                BookHttpService.getInstance().requestCategoryBooks(this,
                        bookId,1,10,"0");
                loadingView.setVisibility(View.VISIBLE);
                break;

            // The icon and label of each option do the same thing; the second option switches to
            // sort "1".
            case R.id.book_action_second_icon:
                categoryPopup.dismiss();
                requestParams.offset = 1;
                listView.showLoading();
                SettingsStore.getInstance().setSort(this,"1");
                BookHttpService.getInstance().requestCategoryBooks(this,bookId ,1,10 , "1");
                loadingView.setVisibility(View.VISIBLE);
                break;

            case R.id.book_action_second_label:
                categoryPopup.dismiss();
                requestParams.offset = 1;
                listView.showLoading();
                SettingsStore.getInstance().setSort(this,"1");
                BookHttpService.getInstance().requestCategoryBooks(this,bookId,1,10,"1");
                loadingView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.books_layout);
        this.requestParams = new PageParams();
        requestParams.totalCount = 2;
        requestParams.startPage = 1;
        requestParams.pageSize = 10;
        // The list starts empty, so the page math in execute starts at page 1.
        bookList.books.clear();
        headerView = findViewById(R.id.header);
        headerTitle = (TextView) headerView.findViewById(R.id.titleText);
        headerTitle.setText(R.string.header_title_bookcategory);
        titleText = (TextView)findViewById(R.id.titleText);
        backButton = (ImageView) headerView.findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        menuButton = (ImageButton) headerView.findViewById(R.id.menuButton);
        menuButton.setImageResource(R.drawable.menu_selector);
        menuButton.setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.books);
        listView.setOnItemClickListener(this);
        listView.setListener(this);

        loadingView = (LinearLayout) findViewById(R.id.loadingView);
        // The intent must carry a SortInfo under "bookBaseData". sortName becomes the title and
        // sortId the key sent with each request.
        bookBaseData = (SortInfo) getIntent().getSerializableExtra("bookBaseData");
        bookTitle = bookBaseData.sortName;
        
        bookId = bookBaseData.sortId;
        titleText.setText(bookTitle);
        // Each visit starts with sort "0", overwriting any order stored by an earlier visit.
        SettingsStore.getInstance().setSort(this,"0");
        loadingView.setVisibility(View.VISIBLE);
        BookHttpService.getInstance().requestCategoryBooks(this,
               bookId,1,10,"0");
        adapter = new BookCategoryAdapter(this, bookList.books);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Empties the shared list the adapter reads and drops the intent data.
        bookList.books.clear();
        bookBaseData = null;
        super.onDestroy();
    }

    @Override
    public void onError(long requestId, Bundle params) {
    	loadingView.setVisibility(View.GONE);
        // Only a failure with no params swaps the list for the empty view. The ViewStub is
        // inflated on the first such failure and only made visible after that, since a stub can be
        // inflated once. Failures with params just hide the loading view.
        if (params == null) {
        	listView.setVisibility(View.GONE);
            if (emptyView == null) {
                emptyView = (LinearLayout) ((ViewStub) findViewById(R.id.emptyView)).inflate();
                retryButton = (Button) emptyView.findViewById(R.id.retryButton);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // On each such failure, retry goes through a fresh CategoryLoadMoreListener bound to
            // this activity.
            retryButton.setOnClickListener(new CategoryLoadMoreListener(this));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The tapped BookItem is passed on under the same "bookBaseData" key this screen reads its
        // own input from.
        BookItem item = (BookItem) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.putExtra("bookBaseData", item);
        intent.setClass(this, BookDetailsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open_anim, R.anim.activity_open_down);
    }

    @Override
    public void onResult(long requestId, Bundle bundle, AHandledResult result) {
        switch ((int) requestId) {
            // Id 6 is the category-books request; other ids are ignored.
            case 6: {
                // A successful re-sort result clears the list first; offset goes back to 0 so the
                // following pages append.
                if (requestParams.offset == 1) {
                    if (((BookListResult) result.mObj).isSuccess()) {
                        bookList.books.clear();
                    }
                    requestParams.offset = 0;
                }
                // A failed result still hides the loading view and shows the list, leaving its
                // contents unchanged.
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                BookListResult r = (BookListResult) result.mObj;
                if (r.isSuccess()) {
                    Vector<BookItem> books = r.books;
                    totalCount = r.total;
                    Log.i("总数", ""+totalCount);
                    bookList.books.addAll(books);
                    // The footer is removed once the loaded count reaches the server total. With
                    // total 25, pages of 10, 10 and 5 reach 25 and the footer goes; at 20 it is
                    // reset for another load.
                    if (bookList.books.size() >= totalCount) {
                        listView.removeFooter();
                    } else {
                        listView.resetFooter();
                    }
                    adapter.notifyDataSetChanged();
                }
            }
                break;
        }
    }
}
