/*
 * Builds a confirm dialog whose message and two buttons are filled in by chained setters after the
 * constructor has inflated the layout and sized the window. Each setter finds its view in the
 * inflated content, updates it and returns the same object; show() ends the chain. Button labels
 * are fixed confirm and cancel strings. Only the callbacks come from the caller, wrapped in
 * listener objects that also receive this dialog.
 */
package app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import qd.cb.R;
import app.device.SettingsStore;

public final class ConfirmDialog
{
    Dialog dialog;
    
    private View contentView;
    
    public ConfirmDialog(Context context)
    {
        dialog = new Dialog(context, R.style.baseDialog);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(contentView);
        
        int screenWidth = SettingsStore.getInstance().getClientWidth(context);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Uses the same 88 percent rule as the banner: a 720-pixel width gives 88 * 720 / 100 =
        // 633 after integer truncation.
        params.width = 88 * screenWidth / 100;
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
    }
    
    /**
     * 
     * @Description 《弹出对话框》
     */
    public void show()
    {
        dialog.show();
    }
    
    /**
     * 
     * @Description   《设置对话框内容》
     */
    public ConfirmDialog setMessage(String content)
    {
        // Takes literal text. The int overload below takes a string resource id instead, and both
        // make the message view visible.
        TextView contentTV = (TextView)contentView.findViewById(R.id.txt_content);
        contentTV.setVisibility(View.VISIBLE);
        contentTV.setText(content);
        
        return this;
    }
    
    /**
     * 
     * @Description   《设置对话框内容》
     */
    public ConfirmDialog setMessage(int content)
    {
        TextView contentTV = (TextView)contentView.findViewById(R.id.txt_content);
        contentTV.setText(content);
        contentTV.setVisibility(View.VISIBLE);
        
        return this;
    }
    
    /**
     * 
     * @Description    《设置对话框关闭事件》
     */
    public ConfirmDialog setOnCancelListener(DialogInterface.OnCancelListener callback)
    {
        // The callback fires when the dialog is cancelled, which includes a touch outside the
        // window because the constructor enables that. A plain dismiss does not call it.
        dialog.setOnCancelListener(callback);
        
        return this;
    }
    
    /**
     * 
     * @Description 《设置确认按钮描述文字，设置确认按钮事件》
     */
    public ConfirmDialog setPositiveButton(DialogInterface.OnClickListener onClickListener)
    {
        Button confirmBtn = (Button)contentView.findViewById(R.id.button_confirm);
        confirmBtn.setVisibility(View.VISIBLE);
        // The label is fixed; only the click callback varies between callers.
        confirmBtn.setText(R.string.text_confirm);
        confirmBtn.setOnClickListener(new ConfirmPositiveClickListener(this, onClickListener));
        
        return this;
    }
    
    /**
     * 
     * @Description 《设置取消按钮描述文字，设置取消按钮事件》
     */
    public ConfirmDialog setNegativeButton(DialogInterface.OnClickListener onClickListener)
    {
        Button cancelBtn = (Button)contentView.findViewById(R.id.button_cancel);
        cancelBtn.setText(R.string.text_cancel);
        // As with the confirm button, the button is made visible only when this setter runs, so a
        // dialog built without it keeps the layout's own visibility for that button.
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new ConfirmNegativeClickListener(this, onClickListener));
        
        return this;
    }
}
