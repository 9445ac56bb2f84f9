/*
 * Guide screen that decodes two guide drawables into bitmaps and sets them as the backgrounds of
 * two image views. Both bitmaps are recycled in onDestroy, so their memory is released without
 * waiting for garbage collection.
 */
package app.reader.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import qd.cb.R;

public class UserGuideActivity extends BaseActivity
{
    private ImageView guideViewOne;
    private ImageView guideViewTwo;
    /**
     * Held as fields so onDestroy can recycle the same bitmaps that onCreate decoded.
     */
    private Bitmap guideBitmapOne;
    private Bitmap guideBitmapTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        guideViewOne = (ImageView)findViewById(R.id.user_guide_iv_1);
        guideViewTwo = (ImageView)findViewById(R.id.user_guide_iv_2);
        guideBitmapOne = BitmapFactory.decodeResource(getResources(), R.drawable.guide_one);
        guideBitmapTwo = BitmapFactory.decodeResource(getResources(), R.drawable.guide_two);
        guideViewOne.setBackgroundDrawable(new BitmapDrawable(guideBitmapOne));
        guideViewTwo.setBackgroundDrawable(new BitmapDrawable(guideBitmapTwo));
    }

    @Override
    protected void onDestroy()
    {
        // The null and isRecycled checks skip a bitmap that failed to decode or has already been
        // recycled.
        if (guideBitmapOne != null && !guideBitmapOne.isRecycled())
        {
            guideBitmapOne.recycle();
        }
        if (guideBitmapTwo != null && !guideBitmapTwo.isRecycled())
        {
            guideBitmapTwo.recycle();
        }
        // The parent's onDestroy runs only after both bitmaps have been recycled.
        super.onDestroy();
    }

}
