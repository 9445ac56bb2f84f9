/*
 * Shows the chapter list of one book and opens the reader on a tapped chapter. Chapters are
 * fetched in batches of 100 through BookHttpService, both on create and from the list's load-more
 * callback, using the current chapter count as the start offset. Each result appends to
 * bookChapters and keeps the book summary in totalBookInfo. A tap on a chapter named "1" without
 * an active subscription goes through the order screen first. onActivityResult then opens the
 * reader at the remembered position.
 */
package app.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;

import java.util.Vector;

import qd.cb.R;
import app.device.DeviceInfo;
import app.book.response.BookDetailListResult;
import app.book.response.BookHttpService;
import app.netbook.sync.BookDetail;
import app.netbook.sync.BookInfo;
import app.util.KeyUtils;
import app.util.BookMapper;
import app.view.Callback;
import app.view.PullToRefreshListView;
import app.view.ToastHelper;
import com.app.cache.BookManager;
import com.app.cache.BookShelf;
import com.app.cache.BookRecord;
import qd.cb.view.adapter.TagListAdapter;

public class BookContents2Activity extends BaseActivity implements View.OnClickListener,Callback, AdapterView.OnItemClickListener,AHttpListener {

    private TagListAdapter adapter;
    private PullToRefreshListView listView;
    private ImageButton menuButton;
    private ImageView backButton;
    private TextView titleText;
    private BookDetail bookBaseData;
    private LinearLayout loadingView;
    /**
     * Position of the chapter tapped before the order screen, read back in onActivityResult.
     */
    private int clickedPosition;
    /**
     * Backing list for the adapter, also assigned to bookBaseData.chapters, so both see later
     * appends.
     */
    Vector<BookInfo> bookChapters = new Vector<BookInfo>();
    /**
     * Summary from the first book of the latest result; null until a request succeeds.
     */
    BookDetail totalBookInfo;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                overridePendingTransition(0, R.anim.activity_close_fade);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.book_branches);
        titleText = (TextView)findViewById(R.id.titleText);
        backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);

        menuButton = (ImageButton) findViewById(R.id.menuButton);
        menuButton.setVisibility(View.GONE);

        listView = (PullToRefreshListView) findViewById(R.id.tagList);
        listView.setListener(this);
        listView.setOnItemClickListener(this);
        bookBaseData = (BookDetail) getIntent().getSerializableExtra("bookBaseData");
        titleText.setText(bookBaseData.name);
        loadingView = (LinearLayout) findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        adapter = new TagListAdapter(this, bookChapters);
        listView.setAdapter(adapter);
        // The start offset is the number of chapters already loaded, 0 here; each batch asks for
        // 100.
        BookHttpService.getInstance().requestBookDetailList(this,
                KeyUtils.buildKey(bookBaseData),
                bookChapters.size(), 100);
        
    }

    @Override
    public void onError(long requestId, Bundle bundle) {
        loadingView.setVisibility(View.GONE);
        // On failure the footer is kept for another try unless everything is already loaded.
        // totalBookInfo is null before the first success, which always leads to resetFooter.
        if (bookChapters != null
                && totalBookInfo != null
                && bookChapters.size() >= Integer
                        .parseInt(totalBookInfo.all)) {
            listView.disableLoadMore();
        } else {
            listView.resetFooter();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        switch (parent.getId()) {
            case R.id.tagList:
                clickedPosition = position;
                BookRecord record = BookShelf.getInstance().findBookBySerial(KeyUtils.buildKey(bookBaseData));
                if (record != null) {
                    // States 100 and 101 only trigger a toast; the tap still goes on to open the
                    // chapter below.
                    if (record.localState == 101
                            || record.localState == 100) {
                        ToastHelper.getInstance().showToast(this, R.string.error_book_already_downloading);
                    }
                }

                // Without an active subscription, a chapter whose name is "1" builds a record from
                // totalBookInfo with state 3. It then makes that record the current book and
                // starts the order screen with request code 19.
                if (!DeviceInfo.getInstance().isSubscriptionActive() && bookChapters.get(position).name.equals("1")) {
                    BookRecord dRecord = new BookRecord();
                    BookMapper.fillBook(dRecord, totalBookInfo);
                    dRecord.localState = 3;
                    BookManager.getInstance().openBook(dRecord);
                    startActivityForResult(OrderActivity.createIntent(this, BookManager.getInstance()
                            .getCurrentBook(), bookBaseData), 19);
                } else {
                    startActivity(NetReadBookActivity.createIntent(this,bookBaseData, position, false));
                    overridePendingTransition(R.anim.activity_open_anim,
                            R.anim.activity_open_down);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(long requestId, Bundle bundle, AHandledResult result) {
        // Id 23 is the chapter-list request; any other id is ignored.
        if (23L == requestId) {
            loadingView.setVisibility(View.GONE);
            BookDetailListResult r = (BookDetailListResult) result.mObj;
            if (r.isSuccess() && r.books.size() > 0) {
                this.totalBookInfo = (BookDetail) r.books.get(0);
                for(BookInfo chapter : totalBookInfo.chapters){
                    bookChapters.add(chapter);
                }
                bookBaseData.chapters = bookChapters;
                // totalBookInfo.all is parsed as the total chapter count. With "250", the footer
                // is reset at 100 and 200, and load-more is disabled at 250.
                if (bookChapters.size() >= Integer
                                .parseInt(totalBookInfo.all)) {
                    listView.disableLoadMore();
                } else {
                    listView.resetFooter();
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void execute() {
        // The load-more offset is the loaded count, so after two full batches it asks from 200.
        BookHttpService.getInstance().requestBookDetailList(this,
                KeyUtils.buildKey(bookBaseData),
                bookChapters.size(), 100);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful order result opens the reader, at the position saved when the chapter
        // was tapped. It passes true where a direct tap passes false.
        if (requestCode == 19 && resultCode == RESULT_OK) {
            startActivity(NetReadBookActivity.createIntent(this,
                    bookBaseData,clickedPosition, true));
            overridePendingTransition(R.anim.activity_open_anim,
                    R.anim.activity_open_down);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
