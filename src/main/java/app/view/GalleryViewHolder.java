/*
 * Caches the poster image view in a gallery item's tag.
 */
package app.view;

import android.widget.ImageView;

final class GalleryViewHolder {
    ImageView image;
}
