/*
 * Runs on its creating thread's looper and moves the gallery to the index that `AutoScrollTask`
 * put in `msg.what`.
 */
package app.view;

import android.os.Handler;
import android.os.Message;

import com.alex.log.ALog;

final class GalleryHandler extends Handler {
    final BookRecommendGallery gallery;

    GalleryHandler(BookRecommendGallery bookRecommendGallery) {
        super();
        this.gallery = bookRecommendGallery;
    }

    @Override
    public final void handleMessage(Message msg) {
        ALog.i("BookRecommendGallery--INTO[handleMessage]");
        this.gallery.gallery.setSelection(msg.what);
    }
}
