/*
 * Shows a book's chapter list and bookmark list on one screen and returns the picked chapter or
 * bookmark to the caller through setResult. The "EX_REQUEST_CODE" extra, 1008 or 1006, tells the
 * caller which extra is filled. Both lists read the current book from BookManager, and the chapter
 * list is backed by its own Vector copy, which onAction refills. If a chargeable chapter is picked
 * without an active subscription, the order screen opens under request code 19. On success
 * onActivityResult starts the download itself instead of returning a result. For format 1 books
 * this activity is attached to the shared download controller, and execute asks it to load again.
 */
package app.reader.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import qd.cb.R;
import app.device.DeviceInfo;
import app.netbook.sync.BookDownloadController;
import app.reader.PageAction;
import app.util.IntConstants;
import app.view.Callback;
import app.view.PullToRefreshListView;
import app.view.ProgressHelper;
import app.view.RecordManager;
import app.view.ToastHelper;
import com.app.cache.BookManager;
import com.app.cache.BookRecord;
import com.app.cache.Bookmark;
import com.app.cache.Chapter;
import qd.cb.view.adapter.ChapterCheckAdapter;
import qd.cb.view.adapter.ChapterDateAdapter;

// ---------------------------------------------------------------------------------
// 阅读图书目录界面
// ---------------------------------------------------------------------------------
public class BookContentsActivity extends BaseActivity implements
		DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, PageAction, Callback {

	// 图书目录界面控件
	private ImageButton mBack;
	private ImageButton mChapterButton;
	private ImageButton mBookmarkButton;
	private PullToRefreshListView mChapterList;
	private ChapterCheckAdapter mChapterAdapter;
	private ListView mBookmarkList;
	private ChapterDateAdapter mBookmarkAdapter;
	private TextView mEmptyHint, mTitle;

	// 图书对象实例
	private BookRecord mCurrentBook;
	/**
	 * Set only in onCreate, and only for format 1 books; onActivityResult and execute call it
	 * directly.
	 */
	private BookDownloadController mInetBook;

	// 图书章节目录集合对象
	private Vector mContents;

	// 当前选择的条目对象
	private Chapter mSelectedChapter;
	/**
	 * Set by a bookmark click or long press. The long-press value is the one the remove dialog's
	 * choice 0 acts on.
	 */
	private Bookmark mSelectedBookmark;

	// 请求类型：1008 章节，1006 书签
	private int mRequestCode;

	/**
	 * Called with new chapter data: the list is rebuilt. While fewer chapters are loaded than the
	 * book has, the footer is kept for the next page. Once all are loaded, the scroll listener is
	 * dropped and load-more disabled, so no further page is requested.
	 */
	@Override
	public final void onAction(int type) {
		if (BookManager.getInstance().getCurrentBook().chapterCurSize < BookManager.getInstance()
				.getCurrentBook().chapterSize) {
			mChapterList.resetFooter();
		} else {
			mChapterList.setOnScrollListener(null);
			mChapterList.disableLoadMore();
		}
		// Cleared and refilled in place rather than replaced, because the chapter adapter holds
		// this same Vector from onCreate.
		mContents.clear();
		mContents.addAll(mCurrentBook.chapters);
		mChapterAdapter.notifyDataSetChanged();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Re-attaches this activity to the download controller when an opened screen returns.
		mInetBook.attach(this);

		switch (requestCode) {
		case 19:
			// Request code 19 is the order screen opened from onItemClick or onClick; the progress
			// indicator is dismissed whatever the result.
			ProgressHelper.dismiss();
			if (resultCode == Activity.RESULT_OK) {
				// mRequestCode records which pick led to the order. 1008 downloads from the
				// selected chapter's index, and 1006 from the bookmark's chapter and mark
				// position. Either way the screen then closes without setting a result.
				if (mRequestCode == 1008) {
					mInetBook.beginDownload(mSelectedChapter.index);
					finish();
					overridePendingTransition(0, R.anim.activity_close_scale);
				} else if(mRequestCode == 1006){
					mInetBook.beginDownloadAt(mSelectedBookmark.chapterId,mSelectedBookmark.markPos);
					finish();
					overridePendingTransition(0, R.anim.activity_close_scale);
				}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_book_content);

		// 加载主界面控件
		mTitle = (TextView) findViewById(R.id.book_content_title);
		mTitle.setText(getString(R.string.book_chapter));

		mBack = (ImageButton) findViewById(R.id.button_back);
		mBack.setOnClickListener(this);
		mChapterButton = (ImageButton) findViewById(R.id.button_chapter);
		// 打开目录列表查看列表
		mChapterButton.setOnClickListener(this);
		mBookmarkButton = (ImageButton) findViewById(R.id.button_bookmark);
		// 打开书签列表
		mBookmarkButton.setOnClickListener(this);

		mChapterList = (PullToRefreshListView) findViewById(R.id.book_content_chapter_list);
		mChapterList.setListener(this);
		mChapterList.setOnItemClickListener(this);
		mContents = new Vector();
		// 加载主界面数据
		mCurrentBook = BookManager.getInstance().getCurrentBook();
		// Copies the chapters loaded so far; for a network book this can be fewer than
		// chapterSize, and onAction refills the copy later.
		mContents.addAll(mCurrentBook.chapters);

		mChapterAdapter = new ChapterCheckAdapter(this, 
		BookManager.getInstance().getCurrentBook(), mContents);

		mChapterList.setAdapter(mChapterAdapter);

		// Scrolls to the reading position's chapterId, which is used directly as a list position.
		mChapterList.setSelection(BookManager.getInstance()
				.getCurrentBook().readPosition.chapterId);

		mBookmarkList = (ListView) findViewById(R.id.book_content_bookmark_list);
		mBookmarkList.setOnItemClickListener(this);
		mBookmarkList.setOnItemLongClickListener(this);
		mBookmarkAdapter = new ChapterDateAdapter(this,
				BookManager.getInstance().getCurrentBook().bookmarks);
		mBookmarkList.setAdapter(mBookmarkAdapter);
		// The bookmark list starts hidden; the bookmark button shows it when bookmarks exist.
		mBookmarkList.setVisibility(View.GONE);

		// 网络书籍
		if (BookManager.getInstance().getCurrentBook().format == 1) {

			mInetBook = BookDownloadController.getInstance();

			mInetBook.attach(this);
			// The footer stays while chapterCurSize is below chapterSize. For example, 50 of 120
			// loaded keeps it, and 120 of 120 disables load-more.
			if (BookManager.getInstance().getCurrentBook().chapterCurSize < BookManager
					.getInstance().getCurrentBook().chapterSize) {
				mChapterList.resetFooter();
			} else {
				mChapterList.disableLoadMore();
			}
		} else {
			mChapterList.disableLoadMore();
		}

		mEmptyHint = (TextView) findViewById(R.id.book_content_empty);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first key-down of a held back key, so finish and
		// its animation run once. Returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(0, R.anim.activity_close_scale);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	/**
	 * 单击目录返回结果
	 */
	public void onItemClick(AdapterView parent, View v, int position, long id) {

		Intent data = new Intent();

		if (parent.getId() == R.id.book_content_chapter_list) {
			// 获取选择的章节信息
			Chapter chapter = (Chapter) parent
					.getItemAtPosition(position);
			mRequestCode = 1008;
			mSelectedChapter = chapter;
			// The toast for localState 100 or 101 only informs; the selection below still goes on.
			if (mCurrentBook.localState == 101
					|| mCurrentBook.localState == 100) {
				ToastHelper.getInstance().showToast(this,R.string.netbook_auther_input_noneed);
			}
			// 未订阅且为收费章节时打开订购界面
			if (!DeviceInfo.getInstance().isSubscriptionActive()&&mSelectedChapter.localState==IntConstants.ONE) {
				Intent intent = OrderActivity.createIntent(BookContentsActivity.this,mCurrentBook,null);
				startActivityForResult(intent, 19);
				overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_translate_in);
			} else {
				data.putExtra("CHAPTER", chapter);
				data.putExtra("EX_REQUEST_CODE", 1008);
				setResult(Activity.RESULT_OK, data);

				finish();
				overridePendingTransition(0, R.anim.activity_close_scale);
			}

		} else if (parent.getId() == R.id.book_content_bookmark_list) {
			mSelectedBookmark = (Bookmark) parent
					.getItemAtPosition(position);
			mRequestCode = 1006;
			// The bookmark's chapterId indexes the loaded chapters, so it must be below
			// chapters.size() or Vector.get throws.
			mSelectedChapter = (Chapter) mCurrentBook.chapters.get(mSelectedBookmark.chapterId);
			if (!DeviceInfo.getInstance().isSubscriptionActive()&&mSelectedChapter.localState==IntConstants.ONE) {
				Intent intent = OrderActivity.createIntent(BookContentsActivity.this,mCurrentBook,null);
				startActivityForResult(intent, 19);
				overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_translate_in);
			} else {
				data.putExtra("BOOKMARK",
						mSelectedBookmark);
				data.putExtra("EX_REQUEST_CODE",1006);
				setResult(Activity.RESULT_OK, data);
				finish();
				overridePendingTransition(0, R.anim.activity_close_scale);
			}

		}
	}

	@Override
	/**
	 * 长单击书签
	 */
	public boolean onItemLongClick(AdapterView parent, View v, int position,
			long id) {

		// 显示选项菜单
		if (parent.getId() == R.id.book_content_bookmark_list) {
			mSelectedBookmark = (Bookmark) parent
					.getItemAtPosition(position);
			// mSelectedBookmark is stored first because the dialog's later choice arrives in
			// onClick(DialogInterface, int) without the bookmark.
			RecordManager.getInstance().showRemoveDialog(this,
					mSelectedBookmark, mBookmarkAdapter);
		}

		// Returns true for either list, so every long press is consumed.
		return true;
	}

	@Override
	/**
	 * 判断单击视图
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			overridePendingTransition(0, R.anim.activity_close_scale);
			break;
		case R.id.button_chapter:
			mTitle.setText(getString(R.string.book_chapter));
			// 用户打开目录列表
			mBookmarkList.setVisibility(View.GONE);
			mChapterList.setVisibility(View.VISIBLE);
			mEmptyHint.setVisibility(View.GONE);
			break;
		case R.id.button_bookmark:
			mTitle.setText(getString(R.string.book_bookmark));
			// 打开书签列表
			// 获取列表长度
			int bookmarkLength = mCurrentBook.bookmarks
					.size();
			// With no bookmarks, both lists are hidden and the empty hint shows instead.
			if (bookmarkLength > 0) // 用户打开书签列表
			{
				mEmptyHint.setVisibility(View.GONE);
				mBookmarkList.setVisibility(View.VISIBLE);
				mChapterList.setVisibility(View.GONE);
			} else {
				mEmptyHint.setVisibility(View.VISIBLE);
				mBookmarkList.setVisibility(View.GONE);
				mChapterList.setVisibility(View.GONE);
			}
			break;
		// Takes the same path as a bookmark list click, with the bookmark read from the clicked
		// view's tag.
		case R.id.level3_selectbox_item:
			mSelectedBookmark = (Bookmark) v.getTag();
			mRequestCode = 1006;
			mSelectedChapter = (Chapter) mCurrentBook.chapters.get(mSelectedBookmark.chapterId);
			if (!DeviceInfo.getInstance().isSubscriptionActive()&&mSelectedChapter.localState==IntConstants.ONE) {
				Intent intent = OrderActivity.createIntent(BookContentsActivity.this,mCurrentBook,null);
				startActivityForResult(intent, 19);
				overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_translate_in);
			} else {
				Intent intent = new Intent();
				intent.putExtra("BOOKMARK", mSelectedBookmark);
				intent.putExtra("EX_REQUEST_CODE",1006);
				setResult(Activity.RESULT_OK,intent);
				finish();
				overridePendingTransition(0,R.anim.activity_close_scale);
			}
			break;

		}
	}

	@Override
	/**
	 * 单击对话框
	 */
	public void onClick(DialogInterface dialog, int which) {
		// Choice 0 removes the bookmark chosen by the last long press, and choice 1 clears the
		// current book's records. Any other value does nothing.
		switch (which) {
		case 0:
			RecordManager.getInstance().removeRecord(this,
					mBookmarkAdapter, mSelectedBookmark);
			break;
		case 1:
			RecordManager.getInstance().clearRecords(this,
					mBookmarkAdapter, BookManager.getInstance().getCurrentBook());
			break;
		}
	}

	@Override
	public final void execute() {
		// Called through the list listener set in onCreate, to make the download controller load
		// again.
		mInetBook.retryLoad();
	}

}
