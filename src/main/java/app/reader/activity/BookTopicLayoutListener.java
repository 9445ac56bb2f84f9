package app.reader.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image-load callback that sets the cover view's height to 7/24 of the screen width once the cover
 * image has loaded. The division is integer math: a width of 720 gives 720 / 24 * 7 = 210.
 */
final class BookTopicLayoutListener extends SimpleImageLoadingListener
{
    final BookTopicActivity activity;

    BookTopicLayoutListener(BookTopicActivity aActivity)
    {
        activity = aActivity;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
    {
        activity.coverImage.getLayoutParams().height = activity.screenWidth / 24 * 7;
    }
}
