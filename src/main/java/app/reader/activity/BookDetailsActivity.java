/*
 * Hosts a BookDetailFragment for the BookItem passed as "bookBaseData" and keeps a binding to
 * DownloadService while the activity lives. Buying and downloading loop through the public book
 * field. The order screen, request code 19, returns a BookDetail that is stored there. Depending
 * on its isDown flag, the book is saved to the shelf or a download URL is requested. The URL
 * answer, request 18, reads the same field, then either reopens the order screen or starts
 * DownloadService with the book's name, URL and serial key.
 */
package app.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;
import com.alex.log.ALog;
import com.app.cache.BookShelf;
import com.app.cache.BookRecord;

import qd.cb.R;
import app.device.SettingsStore;
import app.book.response.BookHttpService;
import app.book.response.LoadUrlResult;
import app.download.DownloadService;
import app.download.DownloadServiceConnection;
import app.netbook.sync.BookDetail;
import app.netbook.sync.BookItem;
import app.util.BookMapper;
import app.util.KeyUtils;
import app.view.LoadingDialog;
import app.view.ToastHelper;
import bookstore.activity.fragment.BookDetailFragment;

/**
 * 书籍详情
 */

public class BookDetailsActivity extends FragmentActivity implements View.OnClickListener, AHttpListener{
	private TextView titleView;
	private ImageView coverView;
	private ImageButton downloadButton;
	private BookItem bookBaseData;
	/**
	 * Bound in onCreate and unbound in onDestroy; getServiceConnection hands it out to other code.
	 */
	private DownloadServiceConnection serviceConnection;//连接下载服务
	/**
	 * onResult reads this after onActivityResult fills it, so a URL answer depends on an earlier
	 * order result.
	 */
	public BookDetail book;
	public final DownloadServiceConnection getServiceConnection() {
		return serviceConnection;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
				case 19:
					// The order screen returns a BookDetail under "book_id" (or no data at all). With
					// isDown null or "0", the book is saved to the shelf with state 0, or its shelf record
					// is updated, keeping its state. With "1", the download URL is requested and its
					// LoadUrlResult arrives in onResult.
					book = data == null ? null : (BookDetail) data.getSerializableExtra("book_id");
					if (book != null) {
						if (book.isDown == null || book.isDown.equals("0")) {
							BookRecord record = BookShelf.getInstance().findBookBySerial(KeyUtils.buildKey(book));
							if (record == null)
								record = new BookRecord();
							BookMapper.fillBook(record,book);
							// Integer.valueOf throws NumberFormatException if b_update is not
							// numeric.
							record.statusCode = Integer.valueOf(book.update);
							record.lastTime = System.currentTimeMillis();
							BookShelf.getInstance().saveBook(this, record);
							ToastHelper.getInstance().showToast(this,R.string.order_book_buytip);
						} else if (book.isDown.equals("1")) {
							BookHttpService.getInstance().getDownloadUrl(this, book.rpId, book.bookId, SettingsStore.getInstance().getTime(this));
						}
					}
					break;
			}
		}
		// Dismissed for every request code and result code.
		LoadingDialog.getInstance().dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.book_cover:
				finish();
				overridePendingTransition(0, R.anim.activity_close_scale);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_book_details);

		coverView = (ImageView) findViewById(R.id.book_cover);
		coverView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.btext);
		titleView.setText(R.string.netbook_details);
		downloadButton = (ImageButton) findViewById(R.id.button_middle);
		downloadButton.setVisibility(View.GONE);


		// Handed on to the fragment under "book_id".
		bookBaseData = (BookItem) this.getIntent().getSerializableExtra("bookBaseData");
		//连接下载服务
		serviceConnection = new DownloadServiceConnection();
		Intent serviceIntent = new Intent(getApplicationContext(),DownloadService.class);
		// BIND_AUTO_CREATE creates the service for this binding if it is not already running.
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		BookDetailFragment bookDetailFragment = new BookDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("book_id", bookBaseData);
		bookDetailFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.book_details, bookDetailFragment)
				.commit();

	}
	@Override
	protected void onDestroy() {
		// Because the field is nulled after unbinding, the connection is unbound at most once.
		if (null != serviceConnection) {
			unbindService(serviceConnection);
			serviceConnection = null;
		}
		super.onDestroy();
	}

	@Override
	public void onError(long raw, Bundle bundle) {}

	@Override
	public void onResult(long raw, Bundle bundle, AHandledResult ret) {
		// Only request id 18, the download URL answer, is handled; any other id does nothing.
		switch ((int) raw) {
			case 18:
				LoadUrlResult urlResult = (LoadUrlResult)ret.mObj;
				if(urlResult.isSuccess()){
                    // An isLoad of "0" sends the user to the order screen with a BookRecord built
                    // from book, and the answer returns to onActivityResult under code 19. Any
                    // other value starts the download from loadUrl.
                    if(urlResult.isLoad.equals("0")){
						BookRecord record = new BookRecord();
						BookMapper.fillBook(record,book);
						//打开收费对话框
						Intent intent = OrderActivity.createIntent(BookDetailsActivity.this,record,book);
						startActivityForResult(intent,19);
						overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_translate_in);
						return;
					}
					String bookUrl = urlResult.loadUrl;
					Intent serviceIntent = new Intent(this,DownloadService.class);
					serviceIntent.putExtra("book_name",book.name);
					serviceIntent.putExtra("book_url",bookUrl);
					// The serial uses the same KeyUtils.buildKey form that onActivityResult uses
					// to find shelf records.
					serviceIntent.putExtra("book_serial", KeyUtils.buildKey(book));
					ALog.e("startService");
					startService(serviceIntent);//调用下载服务
				}
				break;
		}
	}
}
