/*
 * Feeds a grid of book covers from the shelf's visible books. Each cell shows a cover, a name and
 * a badge for records whose sync flag is set. The adapter works on a private copy of the shelf
 * list, refreshed each time notifyDataSetChanged runs. Cover clicks and long clicks go to the two
 * listeners given at construction, which can read the tapped BookRecord from the cover's tag.
 */
package qd.cb.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.cache.BookShelf;
import com.app.cache.BookRecord;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Vector;

import qd.cb.R;
import app.view.BookButton;

public final class BookGridAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    
    private ImageLoader imageLoader;

    private DisplayImageOptions displayOptions;
    
    private Vector items;
    
    /**
     * listeners
     */
    private View.OnClickListener clickListener;
    
    private View.OnLongClickListener longClickListener;
    
    public BookGridAdapter(Activity activity, View.OnClickListener clickListener, View.OnLongClickListener longClickListener)
    {
        imageLoader = ImageLoader.getInstance();
        
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        // A copy of visibleBooks, taken again by notifyDataSetChanged on the main thread, so the
        // shelf's load thread refilling visibleBooks never changes the list the grid reads.
        items = new Vector(BookShelf.getInstance().visibleBooks);
        
        inflater = LayoutInflater.from(activity);
        // Unlike the list adapters, this builder does not turn on memory caching. It also clears a
        // recycled cover before the new image arrives, so a previous book's picture is not left
        // showing.
        displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).considerExifParams(true).cacheOnDisk(true).build();
    }
    
    @Override
    public void notifyDataSetChanged()
    {
        // The copy is replaced before super runs, so observers asking for the count already see
        // the new list.
        items = new Vector(BookShelf.getInstance().visibleBooks);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every cell reports the same id, 0; positions, not ids, identify cells.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        BookGridHolder holder = null;
        if (convertView == null)
        {
            holder = new BookGridHolder();
            convertView = inflater.inflate(R.layout.view_book_grid, null);
            holder.cover = (BookButton)convertView.findViewById(R.id.book_cover_item);
            holder.titleView = (TextView)convertView.findViewById(R.id.book_title);
            holder.subtitleView = (TextView)convertView.findViewById(R.id.book_state);
            holder.badgeView = (ImageView)convertView.findViewById(R.id.book_badge);
            convertView.setTag(holder);
        }
        else
        {
            holder = (BookGridHolder)convertView.getTag();
        }
        
        BookRecord item = (BookRecord)items.get(position);
        imageLoader.displayImage(item.cover, holder.cover, displayOptions);
        
        // Any nonzero syncFlag shows the badge, and only 0 hides it.
        if (item.syncFlag == 0)
        {
            holder.badgeView.setVisibility(View.GONE);
        }
        else
        {
            holder.badgeView.setVisibility(View.VISIBLE);
        }
        // The subtitle is hidden on every bind, whatever the record.
        holder.subtitleView.setVisibility(View.GONE);
        holder.titleView.setText(item.name);
        holder.cover.setOnClickListener(clickListener);
        holder.cover.setOnLongClickListener(longClickListener);
        // The same two listeners serve every cell. The record stored in the cover's tag is how
        // they learn which book was touched, so it is reset on each bind of a recycled cell.
        holder.cover.setTag(item);
        
        return convertView;
    }
}
