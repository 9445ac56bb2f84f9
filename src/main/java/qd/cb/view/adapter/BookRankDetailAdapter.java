/*
 * Feeds a ranking detail list, one row per BookItem, with a cover, title, author and summary.
 * Views are recycled through a holder kept in the row's tag. Covers load asynchronously through
 * the shared image loader with memory and disk caching. The Vector given at construction stays the
 * data source for the adapter's lifetime, since no setter replaces it.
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

public final class BookRankDetailAdapter extends BaseAdapter
{
    private final String tag = "BookRankDetailAdapter";
    
    private ImageLoader imageLoader;

    private DisplayImageOptions displayOptions;
    
    private LayoutInflater inflater;
    
    /**
     * Holds BookItem elements only. It may be null, which counts as empty.
     */
    private Vector items;
    
    public BookRankDetailAdapter(Context context, Vector items)
    {
        imageLoader = ImageLoader.getInstance();
        inflater = LayoutInflater.from(context);
        this.items = items;
        
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount()
    {
        // Returning 0 for a null list keeps the list from calling getView, which reads items
        // without checking.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // A null list yields null for any position, and an out-of-range position throws from the
        // Vector.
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
        ALog.i(tag + "--into[getView]position:" + position);
       
        BookRankDetailHolder holder = null;
        if (convertView == null)
        {
            holder = new BookRankDetailHolder();
            convertView = inflater.inflate(R.layout.view_book_rank_detail_line, null);

            holder.cover = (BookButton)convertView.findViewById(R.id.book_cover);
            holder.titleView = (TextView)convertView.findViewById(R.id.book_title);
            holder.authorView = (TextView)convertView.findViewById(R.id.book_author);
            holder.summaryView = (TextView)convertView.findViewById(R.id.book_summary);
            convertView.setTag(holder);
        }
        else
        {
            // The holder comes from the tag set when this row was first inflated, so the four
            // lookups by id run only once per row view.
            holder = (BookRankDetailHolder)convertView.getTag();
        }
        
        BookItem bookItem = (BookItem)items.get(position);
        
        // Every field is rewritten on each bind, so a recycled row carries no text over from an
        // earlier book.
        imageLoader.displayImage(bookItem.url, holder.cover, displayOptions);
        holder.titleView.setText(bookItem.name);
        holder.authorView.setText(bookItem.author);
        holder.summaryView.setText(bookItem.info);
        
        return convertView;
    }
}
