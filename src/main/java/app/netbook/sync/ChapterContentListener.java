/*
 * Handles the reply to a background chapter fetch started by fetchChapterContent. On a successful
 * code-16 reply it marks the given chapter stored, saves its row and writes the text to a file,
 * reading only the owner's book and activity. The controller's state, dialogs and screen callbacks
 * are never touched.
 */
package app.netbook.sync;

import android.os.Bundle;

import com.alex.http.AHandledResult;
import com.alex.http.AHttpListener;

import app.device.DeviceInfo;
import app.book.response.ChapterContentResult;
import app.util.ChapterFileWriter;
import com.app.cache.BookShelf;
import com.app.cache.Chapter;

final class ChapterContentListener implements AHttpListener {
    final BookDownloadController owner;
    private Chapter item;

    public ChapterContentListener(BookDownloadController bookDownloadController, Chapter brochure) {
        owner = bookDownloadController;
        item = brochure;
    }// End Constructor

    /**
     * Errors are dropped: no toast and no retry, so the chapter keeps its earlier state and can be
     * fetched again later.
     */
    @Override
    public final void onError(long requestType, Bundle bundle) {
    }// End onError

    @Override
    public final void onResult(long requestType, Bundle bundle, AHandledResult result) {
        // A null or unsuccessful result leaves the chapter unchanged.
        if (16L == requestType) {
            if (result != null) {
                ChapterContentResult chapterContentResult = (ChapterContentResult) result.mObj;
                if (chapterContentResult.isSuccess()) {
                    String txtContent = chapterContentResult.content;
                    Chapter txtChapter = item;
                    txtChapter.bookId = "" + owner.book.id;
                    txtChapter.contentType = chapterContentResult.isRead;
                    // With state 200, downloadCurrentChapter opens this chapter locally instead of
                    // fetching it again.
                    txtChapter.state = 200;
                    txtChapter.length = txtContent.length();
                    String booksDir = DeviceInfo.getInstance().booksDir;
                    // The stored path is the books folder followed by the file name that is passed to
                    // writeFile below.
                    txtChapter.path = booksDir + owner.book.serial + "_" + txtChapter.serial + ".sbn";
                    BookShelf.updateChapter(owner.activity, txtChapter);
                    ChapterFileWriter.writeFile(txtContent, owner.book.serial + "_" + txtChapter.serial + ".sbn");
                }
            }
        }
    }// End onResult

}// End ChapterContentListener
