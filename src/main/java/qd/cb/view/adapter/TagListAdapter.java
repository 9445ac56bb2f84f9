/*
 * Lists BookInfo entries, showing each one's url field as the row title and a mark view when its
 * name field equals "0". Rows reuse views through a holder stored in the row's tag.
 */
package qd.cb.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

import qd.cb.R;
import app.netbook.sync.BookInfo;

public final class TagListAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    
    /**
     * Must be non-null and hold only BookInfo objects, because getCount reads its size directly
     * and getView casts each element.
     */
    private Vector items;
    
    public TagListAdapter(Context context, Vector items)
    {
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
        TagListHolder holder = null;
        if (convertView == null)
        {
            holder = new TagListHolder();
            convertView = inflater.inflate(R.layout.view_tag_list_line, null);
            holder.titleView = (TextView)convertView.findViewById(R.id.chapter_title);
            holder.markView = (TextView)convertView.findViewById(R.id.lock_icon);
            convertView.setTag(holder);
        }
        else
        {
            // The holder saved in the tag at inflation spares the two id lookups on reused rows.
            holder = (TagListHolder)convertView.getTag();
        }

        holder.titleView.setText(((BookInfo)items.get(position)).url);
        
        // This is an exact string comparison. "0" shows the mark, while any other value, including
        // "00" or " 0", hides it. A null name throws NullPointerException.
        if (((BookInfo)items.get(position)).name.equals("0"))
        {
            holder.markView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.markView.setVisibility(View.GONE);
        }
        
        return convertView;
    }
}
