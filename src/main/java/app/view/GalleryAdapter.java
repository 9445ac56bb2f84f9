/*
 * Supplies the poster gallery's item views from a `Vector` of `ChapterDetail`. Each view is one
 * image stretched to the screen width. Universal Image Loader fetches the image from the URI in
 * `getBookId()`, and `ImageLoadCallback` then sets the height. Views are reused through
 * `GalleryViewHolder` tags. `setItems` swaps the backing list, and the count is read from it live.
 */
package app.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alex.log.ALog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Vector;

import qd.cb.R;
import app.netbook.sync.ChapterDetail;

final class GalleryAdapter extends BaseAdapter {
    private final String tag = "BookRecommendGalleryAdapter";
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflater;
    private Vector items;
    /**
     * Also read by `ImageLoadCallback` to size the loaded image.
     */
    int screenWidth;

    public GalleryAdapter(Context context, Vector items) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
    }

    public final void setItems(Vector items) {
        this.items = items;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so the gallery shows nothing.
        return (this.items == null) ? 0 : this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return (this.items == null) ? null : (ChapterDetail) this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return (this.items == null) ? 0 : position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ALog.d("BookRecommendGalleryAdapter---INTO[getView]position:" + position);
        GalleryViewHolder holder;
        // A new view is inflated and tagged only when none is recycled. Otherwise the cached
        // holder is reused.
        if (convertView == null) {
            holder = new GalleryViewHolder();
            convertView = this.inflater.inflate(R.layout.book_recommend_gallery_item, null);
            holder.image = (ImageView)convertView.findViewById(R.id.book_recommend_gallery_item_img);
            // Full screen width, so one poster fills the banner.
            holder.image.getLayoutParams().width = this.screenWidth;
            convertView.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }

        ChapterDetail detail = (ChapterDetail) this.items.get(position);
        this.imageLoader.displayImage(detail.getBookId(), holder.image, new ImageLoadCallback(this,holder));
        return convertView;
    }
}
