/*
 * After a poster loads, sets its view height from the adapter's screen width, the same ratio as
 * the gallery.
 */
package app.view;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

final class ImageLoadCallback extends SimpleImageLoadingListener {
    final GalleryAdapter adapter;
    private final GalleryViewHolder holder;

    ImageLoadCallback(GalleryAdapter adapter, GalleryViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // For example, a width of 720 gives 720/24*7 = 210.
        this.holder.image.getLayoutParams().height = this.adapter.screenWidth/24*7;
    }
}
