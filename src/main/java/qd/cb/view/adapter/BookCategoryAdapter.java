/*
 * Feeds a list with one row per book, showing the cover, title, author and summary of BookItem
 * objects held in a Vector. Rows reuse inflated views through a holder stored in the view's tag.
 * Covers are loaded asynchronously by the shared image loader with memory and disk caching.
 * setItems can swap the backing Vector, after which the caller still has to notify the list.
 */
package qd.cb.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alex.log.ALog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Vector;

import qd.cb.R;
import app.netbook.sync.BookItem;
import app.view.BookButton;

public final class BookCategoryAdapter extends BaseAdapter
{
    private final String tag = "BookCategoryListAdapter";
    
    private ImageLoader imageLoader;

    private DisplayImageOptions displayOptions;
    
    private LayoutInflater inflater;
    
    /**
     * Expected to hold only BookItem elements, because getItem and getView cast each element and
     * would throw ClassCastException otherwise. May be null.
     */
    private Vector items;
    
    public BookCategoryAdapter(Context context, Vector items)
    {
        imageLoader = ImageLoader.getInstance();
        inflater = LayoutInflater.from(context);
        this.items = items;
        
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).build();
    }

    public void setItems(Vector items)
    {
        // Only replaces the reference; the list redraws after notifyDataSetChanged is called.
        this.items = items;
    }
    
    @Override
    public int getCount()
    {
        // A null list counts as empty, so the list never asks getView for a row and getView needs
        // no null check of its own.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items == null ? null : (BookItem)items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ALog.i(tag + "into--[getView]pos" + position);
       
        // A recycled convertView already carries its holder in the tag, so findViewById runs once
        // per inflated row rather than on every bind.
        BookCategoryHolder holder = null;
        if (convertView == null)
        {
            holder = new BookCategoryHolder();
            convertView = inflater.inflate(R.layout.view_book_category_line, null);

            holder.cover = (BookButton)convertView.findViewById(R.id.book_cover);
            holder.titleView = (TextView)convertView.findViewById(R.id.book_title);
            holder.authorView = (TextView)convertView.findViewById(R.id.book_author);
            holder.summaryView = (TextView)convertView.findViewById(R.id.book_summary);
            convertView.setTag(holder);
        }
        else
        {
            holder = (BookCategoryHolder)convertView.getTag();
        }
        
        BookItem bookItem = (BookItem)items.get(position);
        // Every bind resets all four views, so a recycled row never shows a previous book's text.
        imageLoader.displayImage(bookItem.url, holder.cover, displayOptions);
        holder.titleView.setText(bookItem.name);
        holder.authorView.setText(bookItem.author);
        holder.summaryView.setText(bookItem.info);
        
        return convertView;
    }

}
