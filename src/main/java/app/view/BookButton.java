/*
 * ImageView that draws the bookbutton drawable on top of its normal image, stretched over the
 * whole view.
 */
package app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import qd.cb.R;

public class BookButton extends ImageView{
	
	private Drawable drawable;

    public BookButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        drawable = context.getResources().getDrawable(R.drawable.bookbutton);
    }
    
    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        drawable.draw(canvas);
    }
    
    @Override
    protected boolean setFrame(int l, int t, int r, int b){
        // Bounds follow each new frame, so the overlay spans 0,0 to the view's width and height
        // before onDraw uses it.
        drawable.setBounds(0, 0, r-l, b-t);
        return super.setFrame(l, t, r, b);
    }  
	

}
