/*
 * Feeds a list of books with a cover, title, author and summary per row, from a Vector of BookItem
 * objects passed in at construction. Rows reuse their inflated views through a holder kept in the
 * view tag. Covers come asynchronously from the shared image loader with memory and disk caching.
 * No method replaces the Vector reference, so changes to its contents reach the screen only after
 * the caller notifies the list.
 */
package qd.cb.view.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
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

public final class BookListAdapter extends BaseAdapter
{
    private String tag = "BookListAdapter";
    
    private LayoutInflater inflater;

    private ImageLoader imageLoader;

    private DisplayImageOptions displayOptions;
    
    /**
     * Holds BookItem elements and may be null, which getCount treats as an empty list.
     */
    private Vector items;
    
    public BookListAdapter(Activity activity, Vector items)
    {
        DisplayMetrics px = new DisplayMetrics();
        Display disp = activity.getWindowManager().getDefaultDisplay();
        disp.getMetrics(px);
        
        inflater = LayoutInflater.from(activity);
        this.items = items;

        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).build();
        imageLoader = ImageLoader.getInstance();
    }
    
    @Override
    public int getCount()
    {
        // With null items the count is 0, so the list never calls getView, where the Vector is
        // read without a check.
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
        ALog.i(tag + "into--[getView]position:" + position);
        
        BookListHolder holder = null;
        if (convertView == null)
        {
            holder = new BookListHolder();
            convertView = inflater.inflate(R.layout.view_book_list_line, null);

            holder.cover = (BookButton)convertView.findViewById(R.id.book_cover);
            holder.titleView = (TextView)convertView.findViewById(R.id.book_title);
            holder.authorView = (TextView)convertView.findViewById(R.id.book_author);
            holder.summaryView = (TextView)convertView.findViewById(R.id.book_summary);
            convertView.setTag(holder);
        }
        else
        {
            // The tag set when the row was inflated supplies the holder, so lookups by id happen
            // once per inflated row.
            holder = (BookListHolder)convertView.getTag();
        }
        
        BookItem bookItem = (BookItem)items.get(position);
        // The cover load is asynchronous, while the title, author and summary are set right away.
        // Each bind rewrites all four views, so recycled rows show no stale text.
        imageLoader.displayImage(bookItem.url, holder.cover, displayOptions);
        holder.titleView.setText(bookItem.name);
        holder.authorView.setText(bookItem.author);
        holder.summaryView.setText(bookItem.info);
        
        return convertView;
    }    
}
