/*
 * Wraps one row's array of book wrappers, kept by reference.
 */
package qd.cb.view.adapter;

public final class ButtonRowHolder
{
    public BookWrapper[] items;
    
    public ButtonRowHolder(BookWrapper[] items)
    {
        this.items = items;
    }
}
