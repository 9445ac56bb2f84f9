/*
 * Handles touches on a PageWidget for page turning. While the widget's retry screen is visible, it
 * swallows every event. Otherwise, a press in a small top-right strip is left unconsumed and a
 * press in the central fifth opens the menu. Any other press picks a turn direction from the touch
 * point and moves BookManager's shared reading position one page before the gesture is drawn.
 * Presses at the first or last page, or blocked at a chapter boundary, return false without
 * moving; every other event ends in widget.handleCurlTouch, and boundary and chapter events are
 * reported as integer codes through the widget's listener.
 */
package app.reader;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.app.cache.BookManager;
import com.app.cache.BookRecord;
import com.app.cache.Chapter;

import app.device.DeviceInfo;
import app.util.IntConstants;

final class PageDragListener implements View.OnTouchListener {
    final PageWidget widget;

    PageDragListener(PageWidget pageWidget) {
        this.widget = pageWidget;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean handleCurlTouch;
        // Same retry-screen guard as PageTouchListener: consume every event, report event 6 on release.
        if (this.widget.retryVisible) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                widget.listener
                        .onPageEvent(6);
            }

            return true;
        } else {
            // A press in the top-right corner is not consumed here
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && (widget.screenWidth - widget.density * 50) < event.getX()
                    && event.getX() < widget.screenWidth
                    && 8 * widget.density < event.getY()
                    && event.getY() < widget.density * 50) {
                // On a 1080 px screen at density 3, the strip spans x 930–1080 and y 24–150.
                // Returning false here skips handleCurlTouch and leaves the press to the view
                // itself.
                handleCurlTouch = false;
                return handleCurlTouch;
            }

            // A press in the middle of the screen opens the menu
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && widget.screenWidth * 2 / 5 < event.getX()
                    && event.getX() < widget.screenWidth * 3 / 5
                    && widget.screenHeight * 2 / 5 < event.getY()
                    && event.getY() < widget.screenHeight * 3 / 5) {
                // The menu press moves no page and still reaches handleCurlTouch at the end.
                PageWidget.showMenu(widget);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                widget.setCornerFromPoint(event.getX(),
                        event.getY());

                // At the first or last page, the running scroll is left alone.
                if (!(BookManager.getInstance().isLastPage() || BookManager
                        .getInstance().isFirstPage())) {
                    widget.abortScroll();
                }

                // A left origin turns backward with prevPage; otherwise the turn goes forward with
                // nextPage.
                if (widget.isOriginLeft()) {
                    if (BookManager.getInstance().isFirstPage()) {
                        widget.listener.onPageEvent(5);
                        return false;
                    }
                    if (BookManager.getInstance().isChapterStart()) {
                        widget.listener.onPageEvent(3);
                    }
                    // The front canvas is drawn while the position is still on the current page,
                    // and the back canvas after it moves, so these two calls must stay on either
                    // side of prevPage.
                    widget.drawPageOverlay(widget.frontCanvas);
                    BookManager.getInstance().prevPage();
                    widget.drawPageOverlay(widget.backCanvas);
                } else {
                    if (BookManager.getInstance().isLastPage()) {
                        widget.listener.onPageEvent(4);
                        return false;
                    }
                    if (BookManager.getInstance().isChapterEnd()) {

                        long flipTime = System.currentTimeMillis();

                        // notify at most once per double-tap timeout
                        if (flipTime - widget.lastFlipTime > ViewConfiguration
                                .getDoubleTapTimeout()) {
                            widget.listener
                                    .onPageEvent(2);
                            // The timestamp lives on the widget, so the throttle spans presses:
                            // with a 300 ms timeout, presses at 1000 and 1200 ms report event 2
                            // only once.
                            widget.lastFlipTime = flipTime;

                            BookRecord book = BookManager.getInstance()
                                    .getCurrentBook();

                            // On the book's last chapter there is no next chapter to check, so the
                            // turn goes ahead.
                            if (book.readPosition.chapterId + 1 < book.chapters
                                    .size()) {
                                Chapter nextChapter = (Chapter) book.chapters
                                        .get(book.readPosition.chapterId + 1);

                                if (!DeviceInfo.getInstance().isSubscriptionActive()) {
                                    if (nextChapter.localState == IntConstants.ONE) {
                                        // Without a subscription, a next chapter with localState ONE
                                        // blocks the turn: the press is unconsumed and the
                                        // position is unchanged.
                                        return false;
                                    }
                                }
                            }
                        }

                    }

                    widget.drawPageOverlay(widget.frontCanvas);
                    BookManager.getInstance().nextPage();
                    widget.drawPageOverlay(widget.backCanvas);
                }
            }
            // Moves, releases and every press not returned above reach the widget's curl handling,
            // and its result becomes this method's result.
            return widget.handleCurlTouch(event);
        }
    }
}
