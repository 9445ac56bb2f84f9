/*
 * Runs on the controller's handler thread and turns each ChapterWorker message into the next step.
 * That step is one of: opening the chapter through the screen's onAction(11), fetching more of the
 * chapter list or the chosen chapter, or reporting that no more chapters came. It reads and sets
 * the controller's fields directly and keeps the chapter request in controller.request so the back
 * key can cancel it.
 */
package app.netbook.sync;

import android.os.Handler;
import android.os.Message;

import qd.cb.R;
import app.device.SettingsStore;
import app.book.response.BookDetailListResult;
import app.book.response.BookHttpService;
import app.util.KeyUtils;
import app.view.ProgressHelper;

final class ControllerHandler extends Handler {
    final BookDownloadController controller;

    ControllerHandler(BookDownloadController bookDownloadController) {
        controller = bookDownloadController;
    }// End Constructor

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case ChapterWorker.OPEN_LOCAL_CHAPTER:
            case ChapterWorker.REQUEST_ARTICLE_CONTENT:
                controller.readerCallback.onAction(11);
                break;
            case ChapterWorker.REQUEST_BOOK_CHAPTERS:
                // True when chapterIndex is at or past the loaded count; example: 100 chapters and
                // chapterIndex 100 give 99 < 100. msg.obj is the BookDetailListResult that both
                // worker cases attach.
                if (controller.book.chapterCurSize - 1 < controller.chapterIndex) {
                    // A reply that brought no chapters has no more to give: the reader offers a
                    // retry instead of asking again.
                    if (((BookDetailListResult) msg.obj).books.get(0).chapters.isEmpty()) {
                        ProgressHelper.dismiss();
                        controller.readerCallback.onAction(111);
                        break;
                    }
                    // the chapter to download not found in chapter list
                    // need to update chapter list
                    ProgressHelper.show(controller.activity, R.string.loading_chapter);
                    BookHttpService.getInstance().requestBookChapters(controller, controller.book.serial, controller.book.lastUpdateTime, controller.book.chapterCurSize);
                } else {
                    // download the new chapter directly
                    if (!controller.reloading) {
                        // startFromItem clears reloading and startOffset and goes through
                        // downloadCurrentChapter, which may still send the chapter to the order
                        // screen.
                        controller.startFromItem(controller.readActivity, controller.book.chapters.get(controller.chapterIndex));
                    } else {
                        // a reload was requested
                        ProgressHelper.dismiss();
                        controller.readerCallback.onAction(9);
                    }
                }
                break;
            case ChapterWorker.REQUEST_DOWN_BOOKINFO:
                String[] ids = KeyUtils.splitKey(controller.book.serial);
                ProgressHelper.showWithKeyListener(controller.activity, R.string.loading_chapter, controller);
                // controller.chapter was set by the worker, which posts this code only when
                // chapterIndex lies in the list; the reply comes back to onResult as code 16.
                controller.request = BookHttpService.getInstance().requestChapter(controller, ids[0], ids[1],
                        controller.chapter.serial, SettingsStore.getInstance().getCTime(controller.activity));
                break;
            default:
                break;
        }
    }// End handleMessage
}// End ControllerHandler
