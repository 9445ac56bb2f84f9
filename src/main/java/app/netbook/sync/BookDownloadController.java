/*
 * Drives opening and downloading a network book for the reader. A start method fixes the chapter
 * index and offset, then checkSyncState, requestChapterList and downloadCurrentChapter run in
 * turn, each sending an HTTP request whose reply comes back to onResult or onError. onResult hands
 * storage work to a ChapterWorker thread, whose message reaches ControllerHandler, which either
 * calls another step here or tells the screen to open the chapter through onAction. The one shared
 * instance holds book, chapterIndex, chapter and state across these calls, so setBook must run
 * before any start method.
 */
package app.netbook.sync;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpEngine;
import com.alex.http.AHttpListener;
import com.alex.http.AHttpRequest;
import com.alex.log.ALog;

import java.util.List;
import java.util.Vector;

import qd.cb.R;
import app.reader.activity.NetReadBookActivity;
import app.reader.activity.OrderActivity;
import app.device.DeviceInfo;
import app.device.SettingsStore;
import app.download.DownloadService;
import app.reader.PageAction;
import app.book.response.BookChaptersResult;
import app.book.response.BookDetailListResult;
import app.book.response.BookHttpService;
import app.book.response.BuyResult;
import app.book.response.ChapterContentResult;
import app.book.response.LoadUrlResult;
import app.util.BookMapper;
import app.util.IntConstants;
import app.util.KeyUtils;
import app.view.ProgressHelper;
import app.view.ToastHelper;
import com.app.cache.BookShelf;
import com.app.cache.BookRecord;
import com.app.cache.Chapter;

public final class BookDownloadController implements DialogInterface.OnKeyListener,
        AHttpListener, java.io.Serializable {
    /**
     * Kept in a static field that nothing here clears, so book, state and the screen fields carry
     * over between reader sessions until they are replaced.
     */
    private static BookDownloadController instance = null;
    BookRecord book;
    /**
     * Position in book.chapters of the chapter to open; it may point past the loaded list, in
     * which case more of the list is fetched first.
     */
    int chapterIndex;
    /**
     * Becomes readPosition.markPos when a chapter is opened from its local copy; startFromChapter
     * and startFromItem reset it to 0.
     */
    private int startOffset;
    /**
     * Last step entered (STATE_ATTACHED, STATE_SYNCING, STATE_LOADING_LIST or STATE_DOWNLOADING);
     * resume re-runs only the last two.
     */
    private int state;
    private int STATE_ATTACHED = 1;
    private int STATE_SYNCING = 2;
    private int STATE_LOADING_LIST = 3;
    private int STATE_DOWNLOADING = 4;
    /**
     * 60 * 3 * 1000 = 180000 ms, three minutes: a statusTime younger than this counts as fresh in
     * attachAndResume and in the code-25 reply.
     */
    private long refreshIntervalMs = 60 * 3 * 1000;
    /**
     * The request in flight, kept so the back key in onKey can remove it from the engine; only
     * some of the requests sent here are stored in it.
     */
    AHttpRequest request;
    NetReadBookActivity readActivity;
    /**
     * Set by retryLoad and cleared by startFromChapter and startFromItem.
     */
    boolean reloading;
    PageAction readerCallback;
    Activity activity;
    Chapter chapter;
    /**
     * Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * must have one; every ChapterWorker message is handled on it.
     */
    Handler handler = new ControllerHandler(this);// 消息处理者

    private BookDownloadController() {
    }// End Constructor

    /**
     * Returns the one shared controller, creating it and its handler on the first call.
     */
    public static BookDownloadController getInstance() {
        if (instance == null) {
            instance = new BookDownloadController();
        }
        return instance;
    }// End getInstance

    /**
     * With syncFlag 1 and a complete list (chapterCurSize == chapterSize), this asks for
     * updates since lastUpdateTime and stops; the reply drives the next step. Otherwise it clears
     * the flag and goes on to the list.
     */
    private void checkSyncState() {
        state = STATE_SYNCING;
        if (book.syncFlag == 1) {
            if (book.chapterCurSize == book.chapterSize) {
                // start update request
                ProgressHelper.show(activity, R.string.sync_msg);
                BookHttpService.getInstance().requestBookUpdateType1(this, book.serial, String.valueOf(book.lastUpdateTime));
                return;
            } else {
                book.syncFlag = 0;
                // Example: pendingUpdateTime "5000" becomes lastUpdateTime 5000 and is then
                // cleared; Long.parseLong throws on non-numeric text, so the field must hold
                // digits or be null or empty.
                if (book.pendingUpdateTime != null && !book.pendingUpdateTime.equals("")) {
                    book.lastUpdateTime = Long.parseLong(book.pendingUpdateTime);
                    book.pendingUpdateTime = "";
                }
                // Saves the cleared flag and the promoted time before the list request goes out.
                BookShelf.getInstance().updateBook(this.activity, book);
            }
        }
        // Reached when syncFlag is not 1, or when it was 1 but the list was incomplete.
        this.requestChapterList();
    }// End checkSyncState

    /**
     * chapterSize is raised to at least chapterCurSize. A status other than 0, -1 or 100 skips
     * the list request and downloads at once.
     */
    private void requestChapterList() {
        state = STATE_LOADING_LIST;
        // Example: chapterSize 80 with chapterCurSize 95 becomes 95, so chapterSize never reports
        // fewer chapters than are loaded.
        if (book.chapterSize < book.chapterCurSize) {
            book.chapterSize = book.chapterCurSize;
        }
        // Example: localState 1, as beginDownload sets it, or 101 goes straight to the chapter; 0,
        // -1 and 100 fetch the list first.
        if (book.localState != 0 && book.localState != -1 && book.localState != 100) {
            this.downloadCurrentChapter();
        } else {
            ProgressHelper.showWithKeyListener(activity, R.string.book_info_loading, this);
            // Stored in request so the back key can cancel it; the loaded count and 100 are
            // passed.
            request = BookHttpService.getInstance().requestBookDetailList(this, book.serial, book.chapterCurSize, 100);
        }
    }// End requestChapterList

    /**
     * Three outcomes. A chapter with localState ONE and no active subscription opens the order
     * screen. A chapter with state 0 is fetched. Any other chapter is opened from the
     * local copy by an OPEN_LOCAL_CHAPTER worker.
     */
    private void downloadCurrentChapter() {
        state = STATE_DOWNLOADING;
        // chapterIndex must be below chapterCurSize, and book.chapters must hold that many
        // entries.
        if (book.chapterCurSize > chapterIndex) {
            chapter = book.chapters.get(chapterIndex);
            // beginDownload and attachAndResume mark every chapter TWO, so this branch fires only
            // for a chapter whose localState is ONE when this runs.
            if (!DeviceInfo.getInstance().isSubscriptionActive() && chapter.localState == IntConstants.ONE) {
                Intent intent = OrderActivity.createIntent(this.activity, book, null);
                // The reader activity's onActivityResult receives request code 19 when the order
                // screen closes.
                this.activity.startActivityForResult(intent, 19);
            } else {
                // State 0 means no content yet; ChapterWorker and ChapterContentListener set 200
                // after writing the file, so a stored chapter is opened locally.
                if (chapter.state == 0) {
                    // chapter not downloaded yet
                    ProgressHelper.showWithKeyListener(activity, R.string.loading_chapter, this);
                    // book.serial must split into at least two parts, or ids[1] throws.
                    String[] ids = KeyUtils.splitKey(book.serial);
                    request = BookHttpService.getInstance().requestChapter(this, ids[0], ids[1], chapter.serial,
                            SettingsStore.getInstance().getCTime(activity));
                } else {
                    // The read position is set before the worker starts, so the onAction(11)
                    // posted after BookManager reloads finds it.
                    book.readPosition.chapterId = chapter.index;
                    book.readPosition.chapter = chapter;
                    book.readPosition.markPos = startOffset;
                    ChapterWorker cw = new ChapterWorker(this, ChapterWorker.OPEN_LOCAL_CHAPTER, null);
                    cw.start();
                }
            }
        } else {
            // chapter lies beyond the known list, update the list first
            ProgressHelper.showWithKeyListener(activity, R.string.book_info_loading, this);
            request = BookHttpService.getInstance().requestBookChapters(this, book.serial, book.lastUpdateTime, book.chapterCurSize);
        }
    }// End downloadCurrentChapter

    /**
     * Expects book and activity to be set.
     */
    public final void beginDownload(int startChapterIndex) {
        chapterIndex = startChapterIndex;
        // A from_net_down book also asks for a download URL for the whole book; onResult starts
        // DownloadService when a code-18 reply succeeds, while the chapter steps below go on.
        if ("from_net_down".equals(book.source)) {
            String[] contentKeys = KeyUtils.splitKey(book.serial);
            BookHttpService.getInstance().getDownloadUrl(this, contentKeys[0], contentKeys[1],
                    SettingsStore.getInstance().getTime(activity));
        }
        // Every chapter is marked TWO and saved, so the localState ONE check in
        // downloadCurrentChapter does not send these chapters to the order screen.
        for (Chapter item : book.chapters) {
            item.localState = IntConstants.TWO;
        }
        // orderState 0 means not yet decided: 1 if a subscription is active, otherwise 2.
        if (book.orderState == 0) {
            if (DeviceInfo.getInstance().isSubscriptionActive())
                book.orderState = 1;
            else
                book.orderState = 2;
        }
        // Only the chapters are written just below; localState and orderState stay in memory on
        // book until a later updateBook.
        book.localState = 1;
        BookShelf.updateChapters(this.activity, book.chapters);
        // This plain dialog may be replaced by downloadCurrentChapter's dialog that has the
        // back-key listener.
        ProgressHelper.show(activity, R.string.loading_chapter);
        this.downloadCurrentChapter();
    }// End beginDownload

    public final void beginDownloadAt(int startChapterIndex, int offset) {
        // Stored before beginDownload, which does not reset startOffset, so the offset reaches
        // markPos if the chapter is opened locally.
        this.startOffset = offset;
        this.beginDownload(startChapterIndex);
    }// End beginDownloadAt

    /**
     * Entry for a reader opening a book: unlike beginDownload it sets readActivity and activity,
     * and it checks how fresh a 100/101 status is before syncing.
     */
    public final void attachAndResume(int startChapterIndex, int startOffset, NetReadBookActivity startActivity) {
        state = this.STATE_ATTACHED;
        this.startOffset = startOffset;
        this.chapterIndex = startChapterIndex;
        this.readActivity = startActivity;
        activity = startActivity;
        if ("from_net_down".equals(book.source)) {
            String[] contentKeys = KeyUtils.splitKey(book.serial);
            BookHttpService.getInstance().getDownloadUrl(this, contentKeys[0], contentKeys[1],
                    SettingsStore.getInstance().getTime(activity));
        }

        for (Chapter item : book.chapters) {
            item.localState = IntConstants.TWO;
        }
        BookShelf.updateChapters(this.activity, book.chapters);
        if (book.orderState == 0) {
            if (DeviceInfo.getInstance().isSubscriptionActive())
                book.orderState = 1;
            else
                book.orderState = 2;
        }

        // Statuses 100 and 101 carry the time in statusTime, which must parse as a long here.
        if (book.localState == 100 || book.localState == 101) {
            long dbtime = Long.valueOf(book.statusTime).longValue();
            long curtime = System.currentTimeMillis();
            long ht = curtime - dbtime;
            // Example: a status set 60000 ms ago gives 60000 - 180000 < 0, so the book detail is
            // asked for again and this method stops; at 200000 ms the status is dropped, 101
            // becoming 1 and 100 becoming 0.
            if ((ht - refreshIntervalMs) < 0) {
                ProgressHelper.show(activity, R.string.loading);
                BookHttpService.getInstance().requestBookDetail(this, book.serial);
                return;
            } else {
                ToastHelper.getInstance();
                ToastHelper.showToast(activity, R.string.Hint_Obtain_lastest);
                book.localState -= 100;
                book.statusTime = "";
                BookShelf.getInstance().updateBook(startActivity, book);
            }
        } else
            book.localState = 1;
        // Reached for a stale status, or for any other localState, which was forced to 1 without
        // saving.
        this.checkSyncState();
    }// End attachAndResume

    /**
     * Lighter re-entry: no chapter or orderState marking and no freshness check, and for 100/101
     * both the detail request and checkSyncState go out.
     */
    public final void reattach(int startChapterIndex, int startOffset, NetReadBookActivity startActivity) {
        state = this.STATE_ATTACHED;
        this.startOffset = startOffset;
        this.chapterIndex = startChapterIndex;
        this.readActivity = startActivity;
        activity = startActivity;
        if (book.localState == 100 || book.localState == 101) {
            ProgressHelper.show(activity, R.string.loading);
            BookHttpService.getInstance().requestBookDetail(this, book.serial);
        }
        this.checkSyncState();
    }// End reattach

    public final void startFromChapter(NetReadBookActivity startActivity, int startChapterIndex) {
        // The dialog goes to the activity already stored; startActivity only becomes readActivity.
        ProgressHelper.show(activity, R.string.loading_chapter);

        this.readActivity = startActivity;
        // Cleared so the REQUEST_BOOK_CHAPTERS message opens the chapter instead of calling
        // onAction(9).
        reloading = false;
        this.startOffset = 0;
        this.chapterIndex = startChapterIndex;

        downloadCurrentChapter();

    }// End startFromChapter

    /**
     * Same as startFromChapter but without a dialog, taking the index from item.index;
     * ControllerHandler calls it once the list holds the wanted chapter.
     */
    public final void startFromItem(NetReadBookActivity startActivity, Chapter item) {
        this.readActivity = startActivity;
        reloading = false;
        this.startOffset = 0;
        this.chapterIndex = item.index;

        downloadCurrentChapter();

    }// End startFromItem

    public final void setBook(BookRecord parameteBook) {
        book = parameteBook;
    }// End setBook

    /**
     * Hands the controller the screen that shows its dialogs and hears its onAction calls: the
     * reader, or the contents screen while it is open.
     */
    public final <T extends Activity & PageAction> void attach(T screen) {
        activity = screen;
        setReaderCallback(screen);
        // readActivity changes only when the screen is the reader, so onKey and the finish calls
        // keep targeting the last reader while another screen is attached.
        if (screen instanceof NetReadBookActivity)
            readActivity = (NetReadBookActivity) screen;
    }// End attach

    public final void setReaderCallback(PageAction changeDrawer) {
        readerCallback = changeDrawer;
    }// End setReaderCallback

    /**
     * Background fetch through its own listener, so the reply never reaches onResult and
     * controller state is left alone. Order-only chapters (localState 1) are skipped when no
     * subscription is active.
     */
    public final void fetchChapterContent(Chapter item) {
        if (DeviceInfo.getInstance().isSubscriptionActive() || item.localState != 1) {
            String[] ids = KeyUtils.splitKey(book.serial);
            BookHttpService.getInstance().requestChapter(
                    new ChapterContentListener(this, item), ids[0], ids[1], item.serial,
                    SettingsStore.getInstance().getCTime(activity));
        }
    }// End fetchChapterContent

    public final void resume() {
        // States 1 and 2 are not retried, so an attach or sync step is never sent again from here.
        if (state == this.STATE_DOWNLOADING) {
            this.downloadCurrentChapter();
        } else if (state == this.STATE_LOADING_LIST) {
            this.requestChapterList();
        }
    }// End resume

    /**
     * reloading makes ControllerHandler, on REQUEST_BOOK_CHAPTERS, call onAction(9) instead of
     * opening the chapter.
     */
    public final void retryLoad() {
        // No dialog is shown, and reloading stays true until startFromChapter or startFromItem
        // clears it.
        reloading = true;
        BookHttpService.getInstance().requestBookChapters(this, book.serial, book.lastUpdateTime, book.chapterCurSize);
    }// End retryLoad

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts only when the back key is released while a progress dialog with this listener is
        // showing.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            AHttpEngine.getInstance().removeRequest(request);
            readActivity.finish();
            // Example: localState -1 or 2 deletes the book from the shelf, while 0, 1, 100 and 101
            // keep it.
            if (book.localState != 1
                    && book.localState != 0
                    && book.localState != 100
                    && book.localState != 101) {
                BookShelf.getInstance().deleteBook(readActivity, book);
            }
        }
        // Returning false leaves the key to the dialog's own handling.
        return false;
    }// End onKey

    @Override
    public final void onError(long requestCode, Bundle params) {
        ProgressHelper.dismiss();
        ToastHelper.getInstance();
        ToastHelper.showToast(this.activity, R.string.network_error);
        // Codes 23 and 33 (list replies) and 16 (chapter content) call onAction(111) so the reader
        // can offer a retry; other codes only show the toast.
        if (23L == requestCode
                || 33L == requestCode) {
            readerCallback.onAction(111);
        } else if (16L == requestCode) {
            readerCallback.onAction(111);
        }
    }// End onError

    @Override
    public final void onResult(long requestCode, Bundle params, AHandledResult result) {
        if (23L == requestCode) {
            // Runs the REQUEST_DOWN_BOOKINFO worker, which stores the book details and its
            // chapters; an empty books list ends here with no further step.
            BookDetailListResult bookResult = (BookDetailListResult) result.mObj;
            if (bookResult.isSuccess()) {
                List<BookDetail> details = bookResult.books;
                if (details.size() <= 0)
                    return;
                ChapterWorker d = new ChapterWorker(this, ChapterWorker.REQUEST_DOWN_BOOKINFO, bookResult);
                d.start();
            }
        } else if (33L == requestCode) {
            // A null result finishes the reader, while an unsuccessful one only dismisses the
            // dialog.
            if (result != null) {
                BookDetailListResult bookResult = (BookDetailListResult) result.mObj;
                if (bookResult.isSuccess()) {
                    List<BookDetail> details = bookResult.books;
                    if (details.size() <= 0)
                        return;
                    ChapterWorker d = new ChapterWorker(this, ChapterWorker.REQUEST_BOOK_CHAPTERS, bookResult);
                    d.start();
                } else {
                    ProgressHelper.dismiss();
                }
            } else {
                ProgressHelper.dismiss();
                readActivity.finish();
                ToastHelper.getInstance();
                ToastHelper.showToast(this.activity, R.string.err_open_book);
            }
        } else if (16L == requestCode) {
            if (result != null) {
                ChapterContentResult chapterResult = (ChapterContentResult) result.mObj;
                // The dialog is shown again because the worker's file write and BookManager reload
                // come before onAction(11).
                if (chapterResult.isSuccess()) {
                    ProgressHelper.show(activity, R.string.loading_chapter);
                    ChapterWorker d = new ChapterWorker(this, ChapterWorker.REQUEST_ARTICLE_CONTENT, chapterResult);
                    d.start();
                }
            } else {
                readActivity.finish();
                ToastHelper.getInstance();
                ToastHelper.showToast(this.activity, R.string.err_open_book);
            }
        } else if (25L == requestCode) {
            if (result != null) {
                BuyResult buyResult = (BuyResult) result.mObj;
                if (buyResult.isSuccess()) {
                    // buy "0" with a status younger than 180000 ms only toasts and returns,
                    // skipping checkSyncState; every other outcome of this branch ends at
                    // checkSyncState.
                    if (buyResult.buy != null && buyResult.buy.equals("0")) {
                        long dbtime = Long.valueOf(book.statusTime).longValue();
                        long curtime = System.currentTimeMillis();
                        long ht = curtime - dbtime;
                        if ((ht - refreshIntervalMs) < 0) {
                            ToastHelper.getInstance();
                            ToastHelper.showToast(activity, R.string.Update_list);
                            return;
                        } else {
                            ToastHelper.getInstance();
                            ToastHelper.showToast(activity, R.string.Hint_Obtain_lastest);
                            // Example: 101 becomes 1 and 100 becomes 0, and statusTime is cleared
                            // so the status is not checked again.
                            book.localState -= 100;
                            book.statusTime = "";
                            BookShelf.getInstance().updateBook(readActivity, book);
                        }
                    } else {
                        // 购买成功
                        book.localState -= 100;
                        book.statusTime = "";
                        BookShelf.getInstance().updateBook(this.activity, book);

                        // Marks every chapter TWO, as beginDownload does, so none of them opens
                        // the order screen.
                        for (Chapter item : book.chapters) {
                            item.localState = IntConstants.TWO;
                        }
                        BookShelf.updateChapters(this.activity, book.chapters);
                        ToastHelper.getInstance();
                        ToastHelper.showToast(this.activity, R.string.subscribe_successfully);
                    }
                }
            } else {
                ToastHelper.getInstance();
                ToastHelper.showToast(this.activity, R.string.err_open_book);
            }
            this.checkSyncState();
        } else if (requestCode == 22L) {
            if (result != null) {
                BookChaptersResult chapterResult = (BookChaptersResult) result.mObj;
                if (chapterResult.isSuccess()) {
                    List<BookInfo> items = chapterResult.chapters; //章节更新信息
                    Vector<Chapter> updateChapters = new Vector<Chapter>();
                    ALog.w("------新增章节---------:" + items.size());
                    // loadChapters first refreshes book.chapters so that new indexes follow the
                    // stored ones: with 50 stored and 3 new, the new chapters get 50, 51 and 52.
                    BookShelf.loadChapters(this.activity, book);
                    for (int i = 0; i < items.size(); i++) {
                        BookInfo item = items.get(i);
                        Chapter newChapter = new Chapter();
                        newChapter.index = book.chapters.size() + i;
                        BookMapper.fillChapter(newChapter, item, book);
                        updateChapters.add(newChapter);
                    }
                    BookShelf.insertChapters(this.activity, updateChapters);
                    // Reloaded again so book.chapters holds the inserted rows before the sizes
                    // below are taken.
                    BookShelf.loadChapters(this.activity, book);

                    //更新本地图书最后更新时间
                    if (chapterResult.isSuccess()) {
                        List<UpdateRecord> ups = chapterResult.books; //书籍更新状态信息
                        for (int i = 0; i < ups.size(); i++) {
                            UpdateRecord item = ups.get(i);
                            ALog.i("书籍姓名：" + item.title);
                            ALog.i("更新状态：" + item.status);
                            ALog.i("id：" + item.serial);
                            ALog.i("更新时间：" + item.updatedAt);
                            // Each record overwrites lastUpdateTime, so the last record's
                            // updatedAt wins; it must parse as a long.
                            book.lastUpdateTime = Long.parseLong(item.updatedAt);
                        }
                    }

                    // With syncFlag 0, the next checkSyncState goes straight to the list request.
                    book.syncFlag = 0;// 同步过
                    book.pendingUpdateTime = "";
                    book.chapterSize = book.chapters.size();
                    book.chapterCurSize = book.chapters.size();
                    ALog.w("------最后更新时间" + book.lastUpdateTime);
                    BookShelf.getInstance().updateBook(this.activity, book);
                }
            } else {
                ToastHelper.getInstance();
                ToastHelper.showToast(this.activity, R.string.err_open_book);
            }
            // Runs after success, failure and a null result alike, so the list step follows every
            // code-22 reply.
            this.requestChapterList();
        } else if (18L == requestCode) {
            LoadUrlResult loadResult = (LoadUrlResult) result.mObj;
            if (loadResult.isSuccess()) {
                ToastHelper.getInstance();
                ToastHelper.showToast(this.activity, R.string.Start_Downloading);
                // The service gets the book name, the URL from the reply and the serial as extras.
                Intent intent = new Intent(activity, DownloadService.class);
                intent.putExtra("book_name", book.name);
                intent.putExtra("book_url", loadResult.loadUrl);
                intent.putExtra("book_serial", book.serial);
                ALog.e("startService");
                activity.startService(intent);
            }
        }
    }// End onResult

}// End BookDownloadController
