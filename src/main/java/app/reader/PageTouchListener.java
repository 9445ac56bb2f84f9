package app.reader;

import android.view.MotionEvent;
import android.view.View;

import com.app.cache.BookManager;

/**
 * Touch handler for page-turn modes that pass the whole event stream to PageWidget.handleTouch.
 */
final class PageTouchListener implements View.OnTouchListener {
    final PageWidget widget;

    PageTouchListener(PageWidget pageWidget) {
        this.widget = pageWidget;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean handleTouch;
        // While the retry screen is up, every event is consumed; only the release (action 1,
        // ACTION_UP) is reported, as event 6.
        if (this.widget.retryVisible) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                this.widget.listener.onPageEvent(6);
            }
            return true;
        }
        // A press in the top-right corner is not consumed here
        if (!(event.getAction() == MotionEvent.ACTION_DOWN && this.widget.screenWidth - (this.widget.density * 50.0f) < event.getX() && event.getX() < this.widget.screenWidth && 8.0f * this.widget.density < event.getY() && event.getY() < this.widget.density * 50.0f)) {
            // A press in the middle of the screen opens the menu
            if (event.getAction() == MotionEvent.ACTION_DOWN && this.widget.screenWidth * 2 / 5 < event.getX() && event.getX() < this.widget.screenWidth * 3 / 5 && this.widget.screenHeight * 2 / 5 < event.getY() && event.getY() < this.widget.screenHeight * 3 / 5) {
                // This is the central fifth on each axis, e.g. x 288 to 432 on a 720-wide screen;
                // integer division truncates the bounds.
                PageWidget.showMenu(this.widget);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.widget.setCornerFromPoint(event.getX(), event.getY());
                // A running scroll is stopped only when the reader is away from both ends of the
                // book.
                if (!(BookManager.getInstance().isLastPage() || BookManager.getInstance().isFirstPage())) {
                    this.widget.abortScroll();
                }
            }
            // A press that opened the menu still reaches handleTouch, as do all moves and
            // releases.
            handleTouch = this.widget.handleTouch(event);
        } else {
            // Returning false leaves a top-right press to other handlers, e.g. x 620 to 720 and y
            // 16 to 100 at width 720 and density 2.
            handleTouch = false;
        }
        return handleTouch;
    }
}
