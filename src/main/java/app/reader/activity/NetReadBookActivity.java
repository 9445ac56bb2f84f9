/*
 * Reading screen for network and local books on top of BaseReadActivity, with the shared
 * BookDownloadController fetching chapter content. onCreate reads the mode flags, shows a progress
 * dialog and starts NetBookLoadTask; loading ends in onAction, which prepares the page widget and
 * prefetches the next chapter. Page events from the reader move between chapters: cached chapters
 * (state 200) are shown at once, others are fetched, and an unpaid next chapter first opens
 * OrderActivity. Returns from the contents list (request 0) and from ordering (request 19) arrive
 * in onActivityResult, where chapterIndex, saved before ordering, picks the chapter to download.
 */
package app.reader.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.alex.log.ALog;

import com.app.cache.BookManager;
import com.app.cache.BookRecord;
import com.app.cache.BookShelf;
import com.app.cache.Bookmark;
import com.app.cache.Chapter;
import qd.cb.R;
import app.device.DeviceInfo;
import app.reader.PageAction;
import app.reader.PageListener;
import app.netbook.sync.BookDetail;
import app.netbook.sync.BookDownloadController;
import app.util.IntConstants;
import app.view.ConfirmDialog;
import app.view.ProgressHelper;
import app.view.ToastHelper;

public class NetReadBookActivity extends BaseReadActivity implements DialogInterface.OnCancelListener,
        View.OnClickListener, PageAction, PageListener {

    Handler handler = new NetReadBookHandler(this);

    BookDownloadController pageController;

    /**
     * Mode flags read from the launch Intent; when an extra is missing, all three default to true.
     */
    boolean isOrder;
    boolean isLocal;

    boolean tryReadCatalogue;
    BookDetail book;

    /**
     * Next chapter that was waiting for payment, saved when OrderActivity is started so that a
     * successful order can download it.
     */
    int chapterIndex;
    int pageOffset;

    /**
     * Opens a book already on the shelf: the BookRecord itself goes under "BOOK", and no chapter
     * id is passed.
     */
    public static Intent createLocalIntent(Context context, BookRecord record) {
        Intent intent = new Intent();
        intent.setClass(context, NetReadBookActivity.class);
        intent.putExtra("ISORDER", false);
        intent.putExtra("ISLOCAL", true);
        intent.putExtra("ISTRYREADERCATALOGUE", false);
        intent.putExtra("BOOK", record);
        return intent;
    }

    /**
     * Opens a network book from its BookDetail at a given chapter, in catalogue try-read mode.
     */
    public static Intent createIntent(Context context, BookDetail bookDetail, int chapterId, boolean isOrder) {
        Intent intent = new Intent();
        intent.setClass(context, NetReadBookActivity.class);
        intent.putExtra("ISORDER", isOrder);
        intent.putExtra("ISLOCAL", false);
        intent.putExtra("ISTRYREADERCATALOGUE", true);
        intent.putExtra("BOOK", bookDetail);
        intent.putExtra("CHAPTER_ID", chapterId);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reattached first, since the controller is a shared instance and this activity must
        // receive its callbacks again after the child screen.
        pageController.attach(this);

        // Request 0 is the contents screen opened from btnTo; its EX_REQUEST_CODE tells a chosen
        // chapter (1008) from a chosen bookmark (1006).
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                int exRequestCode = data.getIntExtra("EX_REQUEST_CODE", 0);
                if (exRequestCode == 1008) {// 显示章节
                    Chapter chapter = (Chapter) data.getSerializableExtra("CHAPTER");
                    pageController.startFromItem(this, chapter);
                } else if (exRequestCode == 1006) {// 显示书签
                    Bookmark bookmark = (Bookmark) data.getSerializableExtra("BOOKMARK");
                    // A bookmark stores its chapter as an index into bookRecord.chapters, so the
                    // position is set and saved locally and the page is redrawn without a new
                    // download.
                    Chapter chapter = bookRecord.chapters.get(bookmark.chapterId);
                    BookManager.getInstance().setPosition(chapter, bookmark.markPos);
                    BookManager.getInstance().saveProgress(this);
                    pageWidget.prepareCurl();
                }
            }
        } else if (requestCode == 19) {
            ProgressHelper.dismiss();
            // -1 is RESULT_OK: the order went through, so the saved chapter is downloaded.
            if (resultCode == -1) {
                pageController.beginDownload(chapterIndex);
            } else {
                // Without a successful order, the reader closes when there is nothing readable to
                // stay on; only the localState 3 path also closes the book on the shelf.
                if (bookRecord.localState == 3) {
                    Chapter chapter = BookManager.getInstance().getCurrentBook().readPosition.chapter;
                    if (chapter == null || chapter.localState == IntConstants.ONE) {
                        finish();
                        overridePendingTransition(0, R.anim.activity_close_exit);
                        BookShelf.getInstance().closeBook(this, bookRecord);
                    }
                } else if (tryReadCatalogue && bookRecord.localState == 1) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_close_exit);
                } else if (bookRecord.format == 1 && bookRecord.localState == 1) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_close_exit);
                } else if (bookRecord.localState == 101) {
                    finish();
                    overridePendingTransition(0, R.anim.activity_close_exit);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ALog.e("mBook.mBookLocallState" + bookRecord.localState);
        // For localState -1 or 3, back first asks whether to cancel the download; cancelling the
        // dialog goes to onCancel, which closes the book.
        if (bookRecord.localState == -1 || bookRecord.localState == 3) {
            new ConfirmDialog(this).setMessage(R.string.cancel_download_alert).setOnCancelListener(this)
                    .setPositiveButton(new NetReadBookConfirmListener(this))
                    .setNegativeButton(new NetReadBookCancelListener(this)).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void seekToProgress(float progress) {
        // The fraction is truncated and clamped to the last index: with chapterCurSize 20,
        // progress 0.5 gives 10 and progress 1.0 gives 20, which is clamped to 19. The result is
        // passed to startFromChapter.
        int pageNumber = (int) (BookManager.getInstance().getCurrentBook().chapterCurSize * progress);
        if (pageNumber > BookManager.getInstance().getCurrentBook().chapterCurSize - 1) {
            pageNumber = BookManager.getInstance().getCurrentBook().chapterCurSize - 1;
        }
        pageController.startFromChapter(this, pageNumber);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
        overridePendingTransition(0, R.anim.activity_close_exit);
        BookShelf.getInstance().closeBook(this, bookRecord);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnBack: {
                onBackPressed();
                break;
            }
            case R.id.btnTo: {
                readController.hide();
                Intent intent = new Intent();
                intent.setClass(this, BookContentsActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                break;
            }
            case R.id.button_positive: {
                // Only tag 1 acts, and it behaves like the back button.
                int tag = (Integer) v.getTag();
                if (tag == 1) {
                    onBackPressed();
                }
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isOrder = intent.getBooleanExtra("ISORDER", true);
        isLocal = intent.getBooleanExtra("ISLOCAL", true);
        tryReadCatalogue = intent.getBooleanExtra("ISTRYREADERCATALOGUE", true);
        pageController = BookDownloadController.getInstance();
        // The progress dialog stays up until onAction receives 11, or until a return from
        // OrderActivity dismisses it.
        ProgressHelper.show(this, R.string.editor_btn_execute_search);
        new Thread(new NetBookLoadTask(this)).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPageEvent(int event) {

        super.onPageEvent(event);

        switch (event) {
            // 6 resumes the controller, 3 moves to the previous chapter, 2 to the next, and 4 and
            // 5 report a failed or cancelled download.
            case 6: {
                pageController.resume();
                break;
            }
            case 3: {
                // beginUpdate starts before the chapter is chosen; only the cached path calls
                // endUpdate here.
                BookManager.getInstance().beginUpdate();
                // sent before the page turns back, so the chapter to enter is the previous one
                Chapter chapter = bookRecord.chapters.get(bookRecord.readPosition.chapterId - 1);
                if (chapter.state == 200) {
                    BookManager.getInstance().invalidatePages();
                    BookManager.getInstance().endUpdate();
                } else {
                    pageController.startFromItem(this, chapter);
                }
                break;
            }
            case 2: {

                BookRecord book = BookManager.getInstance().getCurrentBook();

                // This local chapterIndex hides the field, so the field is set below through
                // NetReadBookActivity.this.
                int chapterIndex = book.readPosition.chapterId + 1;
                if (chapterIndex < book.chapters.size()) {
                    Chapter chapter = book.chapters.get(chapterIndex);
                    // Without an active subscription, a next chapter with localState ONE first
                    // goes through OrderActivity; this break leaves the whole switch, so no
                    // loading happens until the order returns as request 19.
                    if (!DeviceInfo.getInstance().isSubscriptionActive() && chapter.localState == IntConstants.ONE) {
                        Intent defineOrder = OrderActivity.createIntent(this, bookRecord, null);
                        startActivityForResult(defineOrder, 19);
                        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                        NetReadBookActivity.this.chapterIndex = chapterIndex;
                        pageOffset = 0;
                        break;
                    }
                }

                // When isBuyRequired is true, the current chapter is either shown from cache, with
                // loading of the following chapter posted to run after this event, or fetched
                // through startFromItem. Otherwise the controller starts from the next chapter
                // index.
                if (BookManager.getInstance().isBuyRequired()) {
                    Chapter chapter = bookRecord.readPosition.chapter;
                    if (chapter.state == 200) {
                        BookManager.getInstance().invalidatePages();
                        // after the page has turned into the next chapter: fetch the one after it
                        handler.post(new Runnable() {
                            public void run() {
                                loadNextChapter();
                            }
                        });
                    } else {
                        pageController.startFromItem(this, chapter);
                    }
                } else {
                    pageController.startFromChapter(this, bookRecord.readPosition.chapterId + 1);
                }
                break;
            }
            case 4: {
                ToastHelper.getInstance().showToast(this, R.string.alert_download_failed);
                break;
            }
            case 5: {
                ToastHelper.getInstance().showToast(this, R.string.alert_download_canclled);
                break;
            }

        }
    }

    @Override
    public final void onAction(int action) {
        switch (action) {
            // 11 marks the end of the initial load: settings applied, first page prepared, next
            // chapter prefetched and the progress dialog closed. 111 shows the retry view instead.
            case 11: {
                applySettings();
                pageWidget.prepareCurl();
                loadNextChapter();
                ProgressHelper.dismiss();
                break;
            }
            case 10: {
                pageWidget.prepareCurl();
                break;
            }
            case 111: {
                applySettings();
                pageWidget.showRetry();
                break;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Prefetches the chapter after the read position when one exists and is not cached: with 10
     * chapters and chapterId 9, 10 > 10 is false, so nothing is fetched.
     */
    private void loadNextChapter() {
        if (bookRecord.chapters.size() > bookRecord.readPosition.chapterId + 1) {
            Chapter chapter = bookRecord.chapters.get(bookRecord.readPosition.chapterId + 1);
            if (chapter.state != 200)
                pageController.fetchChapterContent(chapter);
        }
    }

}
