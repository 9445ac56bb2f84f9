/*
 * Lists a book's chapters by name, showing a lock on some chapters and a check mark on the one
 * being read. The lock depends on each chapter and on the BookRecord passed to the constructor.
 * The check mark compares against the current book held by BookManager instead, so the two tests
 * can read different records. Rows reuse views through a holder stored in the row's tag.
 */
package qd.cb.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

import com.app.cache.BookManager;
import com.app.cache.BookRecord;
import com.app.cache.Chapter;

import qd.cb.R;

public final class ChapterCheckAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    
    /**
     * Must be non-null, because getCount reads its size without a check.
     */
    private Vector <Chapter> items;
    
    private BookRecord book;
    
    public ChapterCheckAdapter(Context context, BookRecord book, Vector items)
    {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.book = book;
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
        ChapterCheckHolder holder = null;
        if (convertView == null)
        {
            holder = new ChapterCheckHolder();
            convertView = inflater.inflate(R.layout.view_chapter_list_line, null);
            holder.checkView = (TextView)convertView.findViewById(R.id.check_icon);
            holder.titleView = (TextView)convertView.findViewById(R.id.chapter_title);
            holder.lockView = (TextView)convertView.findViewById(R.id.lock_icon);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ChapterCheckHolder)convertView.getTag();
        }
        
        // The check mark below matches chapter.index, not the row position, against the saved
        // chapterId. For example, a chapter with index 12 is checked when readPosition.chapterId
        // is 12, wherever it sits in the list.
        Chapter chapter = items.get(position);

        holder.titleView.setText(chapter.name);
        // The lock shows only when localState is 0 and the book's orderState is 1; anything else
        // hides it.
        if (chapter.localState == 0 && book.orderState == 1)
        {
            holder.lockView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.lockView.setVisibility(View.GONE);
        }
        
        // getCurrentBook() must be non-null while this list is shown; it is queried for every row.
        if (BookManager.getInstance().getCurrentBook().readPosition.chapterId == chapter.index)
        {
            holder.checkView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.checkView.setVisibility(View.GONE);
        }
        
        return convertView;
    }
}
