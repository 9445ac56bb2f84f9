/*
 * Serves pager pages from a list of fragments handed in at construction, one page per list element
 * in list order.
 */
package qd.cb.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.alex.log.ALog;

import java.util.List;

public final class BookPagerAdapter extends FragmentPagerAdapter
{
    private final String tag = "BookPagerAdapter";
    
    private List fragments;

    public BookPagerAdapter(List fragments, FragmentManager fragmentManager)
    {
        super(fragmentManager);
        this.fragments = fragments;
    }
    
    @Override
    public void destroyItem(ViewGroup viewGroup,int position,Object object)
    {
        super.destroyItem(viewGroup, position, object);
    }
    
    @Override
    public int getCount()
    {
        // A null list gives no pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int pos)
    {
        ALog.i("BookPagerAdapter" + "----INTO[getItem]" + "pos:" + pos + "-----------");
        // The pager base class calls this only when its fragment manager holds no fragment for the
        // position yet, so an entry is not fetched again while that fragment stays in the manager.
        return (Fragment)fragments.get(pos);
    }
    
    @Override
    public int getItemPosition(Object object)
    {
        ALog.i("BookPagerAdapter" + "----INTO[getItemPosition]" + "object:" + object + "-----------");
        // The inherited answer keeps every existing page in place, so later changes to the list do
        // not replace fragments already created.
        return super.getItemPosition(object);
    }
}
