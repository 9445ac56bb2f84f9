/*
 * Opens a local file given by the intent's data URI in the reader, and uses the same shelf entry
 * again when that path is already stored. loadBook builds or finds the BookRecord and onCreate or
 * onNewIntent opens it in BookManager. A ReadLocalBookTask thread then runs behind a progress
 * dialog. Returning to the shelf, or replacing the book through a new intent, first writes the
 * current record back with BookShelf.updateBook. Contents and bookmark results, seeks and page
 * events move the BookManager position and refresh pageWidget.
 */
package app.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;

import com.app.cache.BookManager;
import com.app.cache.BookShelf;
import com.app.cache.BookRecord;
import com.app.cache.Bookmark;
import com.app.cache.Chapter;
import app.reader.PageListener;
import qd.cb.R;
import app.view.ProgressHelper;
import app.view.ToastHelper;

public class ReadLocalBookActivity extends BaseReadActivity implements View.OnClickListener, PageListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        loadBook(intent);
		BookManager.getInstance().openBook(bookRecord);

        //bookRecord should non-null
        ProgressHelper.show(this, R.string.open_book);
        new Thread(new ReadLocalBookTask(this)).start();
	}

    private void loadBook(Intent intent) {
        // The intent must carry a data URI; only its path part is used, as the record path and as
        // the key for matching shelf entries.
        String path = intent.getData().getPath();
        bookRecord = new BookRecord();
        File file = new File(path);
        int index = file.getName().lastIndexOf(".");
        // A name without an extension is kept whole.
        bookRecord.name = index == -1 ? file.getName() : file.getName().substring(0, index);
        bookRecord.path = path;
        // A file already on the shelf opens as that book.
        for (Object book : BookShelf.getInstance().allBooks) {
            // Every entry is checked, so when paths repeat, the last matching entry replaces the
            // new record.
            if (path.equals(((BookRecord) book).path)) {
                bookRecord = (BookRecord) book;
            }
        }
        // A record with id 0 has not been stored; it is inserted and takes the returned id,
        // narrowed to int.
        if (bookRecord.id == 0) {
            bookRecord.id = (int)BookShelf.getInstance().insertBook(this, bookRecord);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The outgoing book is saved before loadBook replaces bookRecord; swapping these two lines
        // would save the new book and lose the old one's state.
        BookShelf.getInstance().updateBook(this, bookRecord);
        loadBook(intent);
        BookManager.getInstance().openBook(bookRecord);
        ProgressHelper.show(this, R.string.open_book);
        new Thread(new ReadLocalBookTask(this)).start();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Only request 0 with RESULT_OK is handled; code 1008 positions at a chapter chosen
            // from the contents, and 1006 at a bookmark.
            int code = data.getIntExtra("EX_REQUEST_CODE", 0);
            if (code == 1008) {
                Chapter chapter = (Chapter)data.getSerializableExtra("CHAPTER");
                // The returned chapter is matched by index to the current book's list, so later
                // calls work on BookManager's own object.
                chapter = BookManager.getInstance().getCurrentBook().chapters.get(chapter.index);
                // Local .txt offsets count from the file start, the other pagers' from the chapter's.
                BookManager.getInstance().setPosition(chapter, bookRecord.format == 2 ? chapter.beginPos : 0);
                BookManager.getInstance().saveProgress(this);
                pageWidget.prepareCurl();
            } else if (code == 1006) {
                Bookmark bookmark = (Bookmark)data.getSerializableExtra("BOOKMARK");
                // chapterId is read as a list index, and markPos is used directly as the offset.
                Chapter chapter = bookRecord.chapters.get(bookmark.chapterId);
                BookManager.getInstance().setPosition(chapter, bookmark.markPos);
                BookManager.getInstance().saveProgress(this);
                pageWidget.prepareCurl();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void seekToProgress(float progress) {
        // Needs at least one chapter; with 4 chapters, progress 1.0 gives index 4, which is
        // clamped to 3.
        int chapterIndex = (int)(bookRecord.chapters.size() * progress);
        if (chapterIndex > (bookRecord.chapters.size() -1)) {
            chapterIndex = bookRecord.chapters.size() - 1;
        }
        Chapter chapter = bookRecord.chapters.get(chapterIndex);
        if (bookRecord.format == 2) {
            // The offset covers the whole text; with totalLength 8000 at 0.5 it is 4000, and the
            // last chapter in list order with beginPos at most 4000 is chosen.
            int pageIndex = (int)(bookRecord.totalLength * progress);
            // The chapter is the one holding that offset.
            for (Chapter c : bookRecord.chapters) {
                if (c.beginPos <= pageIndex) {
                    chapter = c;
                }
            }
            BookManager.getInstance().setPosition(chapter, pageIndex);
        } else {
            float chapterSize = 1.0f / bookRecord.chapters.size();
            // With 4 chapters, progress 0.6 falls in chapter 2 at (0.6 - 0.5) / 0.25 = 0.4 of its
            // length, about 400 for a length of 1000.
            int pageIndex = (int)((progress - chapterIndex * chapterSize) * chapter.length / chapterSize);
            BookManager.getInstance().setPosition(chapter, pageIndex);
        }
        BookManager.getInstance().saveProgress(this);
        pageWidget.prepareCurl();
	}

    @Override
    public void onBackPressed() {
        // Progress is written back to the shelf before finishing, which also happens when btnBack
        // is pressed.
        BookShelf.getInstance().updateBook(this, bookRecord);
        finish();
        overridePendingTransition(0, R.anim.showbook_out_from_right_to_left);
    }

    @Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
            onBackPressed();
			break;
		case R.id.btnTo:
			Intent it = new Intent();
			it.setClass(this, BookContentsActivity.class);
			startActivityForResult(it, 0);
			overridePendingTransition(R.anim.showabout_in_from_right_to_left,
					R.anim.showbook_in_from_left_to_right);
			break;
		default:
			break;
		}
	}

	/**
	 * Created with the instance and bound to this activity.
	 */
	Handler handler = new ReadLocalBookHandler(this);

	@Override
	public final void onPageEvent(int event) {
		// The base class sees every event first; 2 prepares layout and invalidates, 3 invalidates
		// between beginUpdate and endUpdate, and 4 and 5 show error toasts.
		super.onPageEvent(event);
		switch (event) {
		case 2: {
			BookManager.getInstance().prepareLayout();
			BookManager.getInstance().invalidatePages();
			break;
		}
		case 3: {
			BookManager.getInstance().beginUpdate();
			BookManager.getInstance().invalidatePages();
			BookManager.getInstance().endUpdate();
			break;
		}
		case 4: {
		    ToastHelper.getInstance().showToast(this, R.string.err_buy_book);
			break;
		}
		case 5: {
		    ToastHelper.getInstance().showToast(this, R.string.err_open_book);
			break;
		}
		}
	}

}
