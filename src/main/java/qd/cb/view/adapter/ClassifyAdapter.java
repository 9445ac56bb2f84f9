/*
 * Shows each category as a block: a title followed by its subcategories laid out three per line,
 * with two splitter images per line between the labels. setData copies the map's values into a
 * Vector in the map's iteration order. getView builds or reuses a block with exactly as many lines
 * as the category needs. Rows themselves are disabled, so only the listeners on each subcategory
 * label respond to taps. View types are keyed to the line count, so a recycled block has the right
 * number of lines.
 */
package qd.cb.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alex.log.ALog;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import qd.cb.R;
import app.netbook.sync.Category;
import app.netbook.sync.SortInfo;

public final class ClassifyAdapter extends BaseAdapter 
{    
    Context context;
    
    /**
     * Holds Category elements in the order setData read them.
     */
    private Vector items;
    
    /**
     * layout inflater
     */
    private LayoutInflater inflater;
    
    /**
     * type of view
     */
    private final int TYPE_HEADER = 1;
    
    private final int TYPE_ITEM = 2;
    
    public ClassifyAdapter(Activity activity, Map data)
    {        
        context = activity;
        
        DisplayMetrics px = new DisplayMetrics();
        Display disp = activity.getWindowManager().getDefaultDisplay();
        disp.getMetrics(px);
        
        inflater = LayoutInflater.from(activity);
        setData(data);
    }
    
    /**
     * 
     * @Description <设置数据>
     */
    public void setData(Map data)
    {
        // A fresh Vector replaces the old one, and the adapter does not notify the list itself. A
        // null map throws NullPointerException, and every value must be a Category because each is
        // cast.
        items = new Vector();
        Iterator it = data.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry)it.next();
            Category category =  (Category)entry.getValue();
            items.add(category);
        }
    }
    
    @Override
    public boolean areAllItemsEnabled()
    {
        // Together with isEnabled, this makes no row selectable or clickable as a whole.
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items == null ? 0 : items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }    

    @Override
    public int getItemViewType(int position)
    {
        // The view type is the number of three-wide lines, e.g. 5 subcategories give 2. Only 0..2
        // are declared, so a category of more than 6, e.g. 7 giving 3 lines, is not recycled.
        Category category = (Category)items.get(position);
        Vector subCategories = category.subCategories;
        int size = subCategories.size();
        int count = size / 3;
        if (size % 3 != 0)
        {
            count++;
        }

        return count < getViewTypeCount() ? count : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount()
    {
        // Three types cover blocks of 0, 1 or 2 lines.
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ALog.i("ClassifyAdapter   into---[getView]position:" + position);
        
        Category category = (Category)items.get(position);
        Vector subCategories = category.subCategories;
        int size = subCategories.size();
        // This is the same line count as getItemViewType. An empty category gives 0 lines, empty
        // arrays and nothing to loop over below.
        int count = size / 3;
        if (size % 3 != 0)
        {
            count++;
        }
        
        GroupHolder holder = null;
        if (convertView == null) 
        {         
            holder = new GroupHolder();
            // Inflating against the parent without attaching keeps the XML layout parameters and
            // leaves it to the list to add the row.
            convertView = inflater.inflate(R.layout.view_classify_row, parent, false);
            
            // init holder views
            holder.title = (TextView)convertView.findViewById(R.id.group_title);
            holder.container = (LinearLayout)convertView.findViewById(R.id.group_container);
            // Slots are grouped by line: descViews i*3, i*3+1 and i*3+2 are the left, middle and
            // right labels of line i, and imageViews i*2 and i*2+1 are its two splitters.
            holder.descViews = new TextView[count * 3];
            holder.imageViews = new ImageView[count * 2];
            for (int i = 0; i < count; i++)
            {
                LinearLayout linearRow = (LinearLayout)inflater.inflate(R.layout.view_left_menu_row, null);
                holder.descViews[i * 3] = (TextView)linearRow.findViewById(R.id.desc_left);
                holder.imageViews[i * 2] = (ImageView)linearRow.findViewById(R.id.splitter_left);
                holder.descViews[i * 3 + 1] = (TextView)linearRow.findViewById(R.id.desc_middle);
                holder.imageViews[i * 2 + 1] = (ImageView)linearRow.findViewById(R.id.splitter_right);
                holder.descViews[i * 3 + 2] = (TextView)linearRow.findViewById(R.id.desc_right);
                holder.container.addView(linearRow, holder.container.getChildCount());
            }

            // The key differs per line count, and view types ensure that a recycled view comes
            // back only for a category with the same count. That is why the lookup in the else
            // branch finds the holder stored here.
            convertView.setTag(R.layout.view_left_menu_row + count, holder); // 存入ConverView
        }
        else
        {
            holder = (GroupHolder)convertView.getTag(R.layout.view_left_menu_row + count);    // 取出ConverView
        }

        // confirm which splitter should be hided
        // just like left just hide right, if left, middle are all hided
        int hideBarIndex = (count - 1) * 2 + (size % 3 == 0 ? 2 : size % 3 / 2);
        // Example with 7 subcategories: count 3, 7%3/2 = 0, index 4, so both splitters on the last
        // line hide. With 8: index 5 hides only the right one. With 9, a full last line, none hides.
        for (int i = 0; i < holder.imageViews.length; i++)
        {
            // Every splitter from hideBarIndex on is hidden and every earlier one is shown, so a
            // recycled block's splitters are reset too. Lines before the last always keep both.
            if (i >= hideBarIndex)
            {
                holder.imageViews[i].setVisibility(View.GONE);
            }
            else
            {
                holder.imageViews[i].setVisibility(View.VISIBLE);
            }
        }

        // fill data into views
        String title = category.name;
        holder.title.setText(title);
        
        for (int i = 0; i < subCategories.size(); i++)
        {
            SortInfo subInfo = (SortInfo)subCategories.get(i);
            // Subcategory i fills label slot i, which is on line i/3 in column i%3. Each bind
            // attaches a new listener carrying that SortInfo.
            holder.descViews[i].setText(subInfo.sortName);
            holder.descViews[i].setOnClickListener(new CategoryClickListener(this, subInfo));
        }
        // A recycled row may have held more sub-categories: its spare slots are emptied.
        for (int i = subCategories.size(); i < holder.descViews.length; i++)
        {
            // Because line counts match on reuse, the spare slots are the empty places on a
            // partial last line, for example slots 7 and 8 for 7 subcategories.
            holder.descViews[i].setText("");
            holder.descViews[i].setOnClickListener(null);
        }
 
        return convertView;
            
    }
}
