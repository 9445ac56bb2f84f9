/*
 * Builds a chained dialog with a fixed layout: a welcome title, an icon that can be hidden and up
 * to three labelled buttons. The constructor inflates the layout and sizes the window once. Each
 * setter then looks up one view in that content, changes it and returns the same object, so calls
 * can be strung together and ended with show(). Each button gets its own listener object, built
 * from this dialog and the caller's callback.
 */
package app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import qd.cb.R;
import app.device.SettingsStore;

public final class BannerDialog
{
    /**
     * Package-private rather than private, so other classes in app.view can reach the underlying
     * Dialog.
     */
    Dialog dialog;
    
    private View contentView;
    
    public BannerDialog(Context context)
    {
        dialog = new Dialog(context, R.style.baseDialog);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_banner, null);
        dialog.setContentView(contentView);
        
        int screenWidth = SettingsStore.getInstance().getClientWidth(context);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Multiplying before dividing keeps integer precision. A 1080-pixel client width gives 88
        // * 1080 = 95040, then 95040 / 100 = 950 pixels, whereas 88 / 100 alone would truncate to
        // 0.
        params.width = 88 * screenWidth / 100;
        dialog.getWindow().setAttributes(params);
        // With this set, a touch outside the window cancels the dialog.
        dialog.setCanceledOnTouchOutside(true);
    }
    
    public BannerDialog setTitle()
    {
        // Takes no argument: the title is always the welcome string resource.
        TextView titleView = (TextView)contentView.findViewById(R.id.banner_title);
        titleView.setText(R.string.text_welcome);

        return this;
    }
    
    public BannerDialog setTopButton(int nameId, DialogInterface.OnClickListener onClickListener)
    {
        TextView topButton = (TextView)contentView.findViewById(R.id.button_top);
        // Each button setter also makes its button visible. A button that is never set keeps
        // whatever visibility the layout gives it.
        topButton.setVisibility(View.VISIBLE);
        topButton.setText(nameId);
        topButton.setOnClickListener(new TopButtonListener(this, onClickListener));
        
        return this;
    }
    
    public BannerDialog setMiddleButton(int nameId, DialogInterface.OnClickListener onClickListener)
    {
        TextView middleButton = (TextView)contentView.findViewById(R.id.button_middle);
        middleButton.setVisibility(View.VISIBLE);
        middleButton.setText(nameId);
        middleButton.setOnClickListener(new MiddleButtonListener(this, onClickListener));
        
        return this;
    }
    
    public BannerDialog setBottomButton(int nameId, DialogInterface.OnClickListener onClickListener)
    {
        TextView bottomButton = (TextView)contentView.findViewById(R.id.button_bottom);
        bottomButton.setVisibility(View.VISIBLE);
        bottomButton.setText(nameId);
        bottomButton.setOnClickListener(new BottomButtonListener(this, onClickListener));
        
        return this;
    }

    /**
     * 
     * @Description 《隐藏图标显示》
     */
    public BannerDialog hideIcon()
    {
        // Hides the icon with GONE, so it takes up no space in the layout.
        ImageView icon = (ImageView)contentView.findViewById(R.id.icon);
        icon.setVisibility(View.GONE);
        
        return this;
    }
    
    /**
     * 
     * @Description 《弹出对话框》
     */
    public void show()
    {
        dialog.show();
    }
}
