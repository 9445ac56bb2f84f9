/*
 * Negative button handler for a ConfirmDialog that adapts a View click to a dialog callback. The
 * owner's dialog is looked up only when clicked, so it must exist by then.
 */
package app.view;

import android.content.DialogInterface;
import android.view.View;

/**
 * Passes which = 0, the same value as the positive button, so a shared callback cannot tell the
 * buttons apart by it.
 */
final class ConfirmNegativeClickListener implements View.OnClickListener
{
    final ConfirmDialog owner;
    
    private final DialogInterface.OnClickListener onClickListener;
    
    ConfirmNegativeClickListener(ConfirmDialog owner, DialogInterface.OnClickListener onClickListener)
    {
        this.owner = owner;
        this.onClickListener = onClickListener;
    }
    
    @Override
    public void onClick(View view)
    {
        // Both branches dismiss. The callback, when present, runs second and receives a dialog
        // that dismiss has already been called on.
        if (onClickListener != null)
        {
            owner.dialog.dismiss();
            onClickListener.onClick(owner.dialog, 0);
        }
        else
        {
            owner.dialog.dismiss();
        }
    }
}
