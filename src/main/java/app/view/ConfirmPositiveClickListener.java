/*
 * Positive button handler for a ConfirmDialog, built from the owner and an optional dialog
 * callback. The owner's dialog field is read only at click time, so it must be set before the
 * first click.
 */
package app.view;

import android.content.DialogInterface;
import android.view.View;

/**
 * Dismisses first, then calls back with the dialog and which = 0. A null callback only dismisses.
 */
final class ConfirmPositiveClickListener implements View.OnClickListener
{
    final ConfirmDialog owner;
    
    private final DialogInterface.OnClickListener onClickListener;
    
    ConfirmPositiveClickListener(ConfirmDialog owner, DialogInterface.OnClickListener onClickListener)
    {
        this.owner = owner;
        this.onClickListener = onClickListener;
    }
    
    @Override
    public void onClick(View view)
    {
        if (onClickListener != null)
        {
            // The callback receives the owner's dialog after dismiss has been called on it.
            owner.dialog.dismiss();
            onClickListener.onClick(owner.dialog, 0);
        }
        else
        {
            owner.dialog.dismiss();
        }
    }
}
