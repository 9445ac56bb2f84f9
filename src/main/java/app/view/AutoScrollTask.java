/*
 * Runs the gallery's auto-scroll loop on a background thread. Every 3 seconds, unless the gallery
 * is paused, it picks the next poster index, reversing at either end, and posts it to the
 * gallery's handler. The loop stops once `running` is cleared, which is checked only after each
 * sleep.
 */
package app.view;

import android.os.Message;

final class AutoScrollTask implements Runnable {
    final BookRecommendGallery gallery;

    AutoScrollTask(BookRecommendGallery bookRecommendGallery) {
        this.gallery = bookRecommendGallery;
    }

    @Override
    public final void run() {
        // Reads `running`, `paused`, `currentPosition`, `itemCount` and `scrollDirection` straight
        // from the gallery on every pass.
        while (this.gallery.running) {
            try {
                // An interrupt only logs and the loop goes on. Only clearing `running` ends it.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!this.gallery.paused) {
                // `obtainMessage(int)` sets `what` to the current index, so the default branch
                // below re-selects the same poster.
                Message msg = this.gallery.handler.obtainMessage(this.gallery.currentPosition);
                // bounce direction at either end of the list
                if (this.gallery.currentPosition == this.gallery.itemCount - 1) {
                    this.gallery.scrollDirection = 1;
                } else if (this.gallery.currentPosition == 0) {
                    this.gallery.scrollDirection = 2;
                }
                // With 3 items at index 2 the direction becomes 1, giving (2-1+3)%3 = 1. At index
                // 0 it becomes 2, giving (0+1+3)%3 = 1. Adding `itemCount` keeps the dividend
                // non-negative.
                switch (this.gallery.scrollDirection) {
                case 1:
                    msg.what = (this.gallery.currentPosition - 1 + this.gallery.itemCount) % this.gallery.itemCount;
                    break;
                case 2:
                    msg.what = (this.gallery.currentPosition + 1 + this.gallery.itemCount) % this.gallery.itemCount;
                    break;
                default:
                    break;
                }
                this.gallery.handler.sendMessage(msg);
            }
        }
    }
}
