package app.view;

import com.b.a.b.a.c;

final class ImageLoadCallback implements c {
    final GalleryAdapter adapter;
    private final GalleryViewHolder holder;

    ImageLoadCallback(GalleryAdapter adapter, GalleryViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Sets the height to 7/24 of the screen width, the same ratio as the gallery itself.
     */
    @Override
    public final void a() {
        this.holder.image.getLayoutParams().height = this.adapter.screenWidth/24*7;
    }
}
