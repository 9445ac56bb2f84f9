package app.reader.activity;

import com.b.a.b.a.c;

/**
 * Sets the cover height once triggered.
 */
final class BookTopicLayoutListener implements c
{
    final BookTopicActivity activity;

    BookTopicLayoutListener(BookTopicActivity aActivity)
    {
        activity = aActivity;
    }

    @Override
    public final void a()
    {
        // Height is 7/24 of screen width. The division comes first, so 720 px gives 30*7 = 210.
        activity.coverImage.getLayoutParams().height = activity.screenWidth / 24 * 7;
    }
}
