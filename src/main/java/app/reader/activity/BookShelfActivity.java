/*
 * Shows the user's shelf as a grid and opens a tapped book in NetReadBookActivity for format 1, or
 * in ReadBookActivity otherwise. The shelf is loaded by BookShelfLoadThread, which starts in
 * onCreate and onRestart with the stored sort choice, and after the sort dialog with the new one.
 * On first launch a default-book request is sent. A successful answer under request id 24 saves
 * each book and its chapters, then records their serials and times. Receivers for book updates and
 * finished downloads are registered in onCreate and unregistered in onDestroy. Dialog clicks are
 * routed by BookDialogManager's dialogType.
 */
package app.reader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;
import com.app.cache.BookShelf;
import com.app.cache.BookRecord;
import com.umeng.analytics.MobclickAgent;

import java.util.Vector;

import qd.cb.R;
import app.book.response.BookDetailListResult;
import app.book.response.BookHttpService;
import app.device.DeviceInfo;
import app.device.SettingsStore;
import app.netbook.sync.BookDetail;
import app.util.BookMapper;
import app.view.BookDialogManager;
import app.view.ToastHelper;
import qd.cb.view.adapter.BookGridAdapter;

/**
 * @ClassName: BookShelfActivity
 * @Description: 书架界面
 * 
 */
public class BookShelfActivity extends BaseActivity implements
		DialogInterface.OnClickListener, View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, AHttpListener {

	private TextView mMainTitle;//主界面标题
	private ImageButton mSortButton;
	private ImageView mImportButton;
	private GridView mBookShelf;
	BookGridAdapter mAdapter;
	Handler handler = new BookShelfHandler(this);
	UpdateBookBroadcast mUpdateBookBroadcast;//接收书籍更新广播
	DownloadBookBroadcast mDownloadBookBroadcast;//接收下载完成广播

	// Applies the shelf filter choice on the load thread; the handler then redraws.
	void refreshShelfItem(int which) {
		applySortChoice(this, which);
	}

	// 保存书架排序方式
	static void applySortChoice(BookShelfActivity activity, int which) {
		switch (which) {
		case 0:
			BookShelf.getInstance().setReadMode(1);
			break;
		case 1:
			BookShelf.getInstance().setReadMode(2);
			break;
		case 2:
			BookShelf.getInstance().setReadMode(3);
			break;
		}
		SettingsStore.getInstance().setChoose(activity, which);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {		
		// dialogType tells which dialog sent the click: 2 for the book options and 1 for the sort
		// choice.
		if (BookDialogManager.getInstance().dialogType == 2) {
			switch (which) {
			case 0:
				// 显示图书信息
				BookDialogManager.getInstance().showBookInfo(this);
				break;
			case 1:
				// 删除图书处理
				BookDialogManager.getInstance().confirmDeleteBook(this,
						this.mAdapter);
				break;
			case 2:
				// 清空所有书籍
				BookDialogManager.getInstance()
						.confirmClearAll(this, this.mAdapter);
				break;
			}
		} else if (BookDialogManager.getInstance().dialogType == 1) {

			// The chosen index goes to a new load thread rather than being applied here, and the
			// dialog is dismissed right after the thread starts.
			BookShelfLoadThread bookshelfLoadThread = new BookShelfLoadThread(this,2,which);
			bookshelfLoadThread.start();
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		Intent intent = new Intent();

		switch (id) {
		case R.id.book_cover:
			// The import button opens FilesActivity only when an SD card is mounted.
			if (DeviceInfo.getInstance().isSdCardMounted()) {
				// 判断是否有sd卡，来开启文件界面
				intent.setClass(BookShelfActivity.this,FilesActivity.class);
				this.startActivityForResult(intent, 0);
				// The animation is set on the parent activity, so this screen has to run embedded
				// in one; getParent() returns null otherwise.
				this.getParent().overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_translate_in);
			} else {
				// 弹出提示
				ToastHelper.getInstance().showToast(this,R.string.tips_no_sdcard);
			}
			break;
		case R.id.book_cover_item:
			final BookRecord record = (BookRecord) v.getTag();
			// Format 1 books open in NetReadBookActivity and all others in ReadBookActivity, the
			// same rule as in onItemClick.
			intent = (record.format == 1)
					? NetReadBookActivity.createLocalIntent(this, record)
					: ReadBookActivity.createIntent(this, record);
			this.startActivity(intent);
			this.getParent().overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_translate_in);
			break;
		case R.id.button_middle:
			BookDialogManager.getInstance().showReadModeDialog(this,this.mAdapter);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shelf);

		// 加载界面控件
		mSortButton = (ImageButton) this.findViewById(R.id.button_middle);
		mSortButton.setImageResource(R.drawable.book_delete_selector);
		mSortButton.setOnClickListener(this);
		mImportButton = (ImageView) this.findViewById(R.id.book_cover);
		mImportButton.setImageResource(R.drawable.book_import_selector);
		mImportButton.setOnClickListener(this);

		mMainTitle = (TextView) this.findViewById(R.id.btext);
		mMainTitle.setText(R.string.bookshelf_mine);

		mBookShelf = (GridView) findViewById(R.id.book_list);
		// 初始化适配器

		this.mAdapter = new BookGridAdapter(BookShelfActivity.this,
				BookShelfActivity.this, BookShelfActivity.this);

		// 绑定适配器
		mBookShelf.setAdapter(mAdapter);
		mBookShelf.setOnItemClickListener(this);
		mBookShelf.setOnItemLongClickListener(this);

		//第一次进入加载默认书籍
		if (SettingsStore.getInstance()
				.isFirstShelf(this)) {
			// Sent only while the first-shelf flag is set; onResult clears the flag when it saves
			// a default book.
			BookHttpService.getInstance().requestDefaultBooks(this);
		}
		// 加载书架书籍
		BookShelfLoadThread bookshelfLoadThread = new BookShelfLoadThread(this,1,SettingsStore
		.getInstance().getChoose(this));
		bookshelfLoadThread.start();

		this.mUpdateBookBroadcast = new UpdateBookBroadcast(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("qd.cb.action.updatebook");
		this.registerReceiver(mUpdateBookBroadcast, filter);

		this.mDownloadBookBroadcast = new DownloadBookBroadcast(this);
		IntentFilter downloadFilter = new IntentFilter();
		downloadFilter.addAction("qd.cb.action.downloadbook");
		this.registerReceiver(mDownloadBookBroadcast, downloadFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver registered in onCreate is unregistered here, once; unregisterReceiver
		// throws IllegalArgumentException for a receiver that is not registered.
		this.unregisterReceiver(mUpdateBookBroadcast);
		this.unregisterReceiver(mDownloadBookBroadcast);
	}

	@Override
	public void onError(long requestId, Bundle bundle) {
		// Only a failed request 24 shows a toast; other failures pass silently.
		if (requestId == 24L) {
			ToastHelper.getInstance().showToast(this,R.string.bookshelf_novip_netbook_add_failed);
		}
	}

	@Override
	// 点击书籍查看详情
	public void onItemClick(AdapterView parent, View v, int position, long id) {

		final BookRecord record = (BookRecord) parent
				.getItemAtPosition(position);
		Intent intent = (record.format == 1)
				? NetReadBookActivity
				.createLocalIntent(BookShelfActivity.this, record)
				: ReadBookActivity
				.createIntent(BookShelfActivity.this, record);

		this.startActivity(intent);
		this.overridePendingTransition(R.anim.activity_open_scale,
				R.anim.activity_translate_in);
		// Logs an analytics event named "readbook" whose value is the serial, a dash and the name.
		MobclickAgent.onEvent(this, "readbook", record.serial + "-"
				+ record.name);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position,
			long id) {
		
		// Returning false leaves the long press unconsumed. Book options come instead from
		// onLongClick, which reads the BookRecord from the view's tag.
		return false;
	}

	@Override
	public boolean onLongClick(View v) {
		final BookRecord record = (BookRecord) v.getTag();
		BookDialogManager.getInstance().showBookOptions(this, record,this.mAdapter);
		return true;
	}

    @Override
    protected void onRestart() {
        super.onRestart();
        
        // Reloads the shelf in mode 3 with the stored choice each time the activity restarts.
        BookShelfLoadThread bookshelfLoadThread = new BookShelfLoadThread(this,3,SettingsStore
                .getInstance().getChoose(this));
        bookshelfLoadThread.start();
    }

	@Override
	public void onResult(long requestId, Bundle bundle, AHandledResult handledResult) {
		switch ((int) requestId) {
			case 24: {
				// The else below pairs with this null check, so the damaged-shelf toast shows only
				// when handledResult is null.
				if (handledResult != null) {
					BookDetailListResult bestbooks = (BookDetailListResult) handledResult.mObj;
					if (bestbooks.isSuccess()) {
					Vector books = bestbooks.books;// 得到集合
					BookDetail bookdetail;
					BookRecord record;
					String mBookSerials = "";
					String mBookTime = "";
					// Each book is saved with localState 0 together with its chapters, and the
					// adapter is told to redraw after every book.
					for (int i = 0; i < books.size(); i++) {
						bookdetail = (BookDetail) books.get(i);
						record = new BookRecord();
						BookMapper.fillBook(record,bookdetail);
						// Integer.valueOf throws NumberFormatException when update is not numeric,
						// ending the loop before later books are saved.
						record.statusCode = Integer.valueOf(bookdetail.update);
						record.localState = 0;
						BookShelf.getInstance().saveBook(this, record);
						BookShelf.getInstance().insertChapters(this, record.chapters);
						// Runs for each saved book, so after at least one save onCreate no longer
						// sends the default request.
						SettingsStore.getInstance().clearFirstShelf(this);
						this.mAdapter.notifyDataSetChanged();
						// Builds comma-joined lists: serials "a" and then "b" give "a,b". The
						// lastTime values are joined the same way and in the same order.
						if (mBookSerials.equals("")) {
							mBookSerials = record.serial;// 得到书籍编号
						} else {
							mBookSerials += "," + record.serial;
						}
						if (mBookTime.equals("")) {
							mBookTime = record.lastTime + "";
						} else {
							mBookTime += "," + record.lastTime;
						}
						Log.i("mBookSerials书架2:", "mBookSerials"
								+ mBookSerials);
						Log.i("mBookTime书架2:", "mBookTime" + mBookTime);

						// Stored after every book rather than once after the loop, so the saved
						// lists grow with each iteration.
						if (!mBookSerials.equals("")) {
							SettingsStore.getInstance()
									.setUpdateBookSerials(this,mBookSerials);// 书籍编号
						}
						if (!mBookTime.equals("")) {
							SettingsStore.getInstance().setUpdateBookTimes(this,
									mBookTime);// 书籍加书时间
						}
					}
				}
			} else {
					ToastHelper.getInstance().showToast(this,R.string.bookshelf_shelf_damaged);
				}
			}
		}

	}
}
