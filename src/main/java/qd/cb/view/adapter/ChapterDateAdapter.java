/*
 * Lists bookmarks, one row per Bookmark, showing its name and its stored time as month, day and
 * 24-hour clock time. Rows reuse views through a holder stored in the row's tag.
 */
package qd.cb.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import com.app.cache.Bookmark;

import qd.cb.R;

public final class ChapterDateAdapter extends BaseAdapter
{
    private Context context;

    private LayoutInflater inflater;
    
    /**
     * Must be non-null, since getCount reads its size directly.
     */
    private Vector <Bookmark> items;
    
    public ChapterDateAdapter(Context context, Vector items)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ChapterDateHolder holder = null;
        if (convertView == null)
        {
            holder = new ChapterDateHolder();
            convertView = inflater.inflate(R.layout.view_chapter_check_line, null);
            // The holder reuses ids from the chapter row: the check_icon view becomes dateView and
            // the lock_icon view becomes timeView.
            holder.dateView = (TextView)convertView.findViewById(R.id.check_icon);
            holder.titleView = (TextView)convertView.findViewById(R.id.chapter_title);
            holder.timeView = (TextView)convertView.findViewById(R.id.lock_icon);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ChapterDateHolder)convertView.getTag();
        }

        holder.titleView.setText(items.get(position).name);
        
        // Date reads the long as milliseconds since the epoch. Formatting uses the device's
        // default time zone and locale.
        Date curDate =  new Date(items.get(position).time);

        // A fresh formatter per bind costs one allocation per row but shares no state between
        // calls.
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH:mm");     
        String dateString = formatter.format(curDate);

        holder.timeView.setText(dateString);
        
        return convertView;
    }
}
