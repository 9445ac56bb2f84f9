package app.reader.activity;

import com.app.cache.BookManager;
import com.app.cache.BookManager2;

final class LocalBookLoadThread extends Thread
{
	final ReadBookActivity activity;

	LocalBookLoadThread(ReadBookActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		try
		{
			// An interrupt during the 100 ms pause is only logged, and loading goes on.
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		// A book that cannot be read (its file gone) is reported as message 0.
		try
		{
		BookManager2.getInstance().loadChapters(activity, activity.bookRecord);
		BookManager2.getInstance().loadBookmarks(activity, activity.bookRecord);
		// A record with no chapters yet gets its chapters, book row and record stored after the
		// manager is reset, before loading.
		if (activity.bookRecord.chapters.size() <= 0)
		{
			BookManager.getInstance().reset();
			// epub and umd chapters are built from the file at each open, not stored.
			if (activity.bookRecord.format != 3 && activity.bookRecord.format != 4)
			{
				BookManager2.getInstance().insertChapters(activity, activity.bookRecord.chapters);
				BookManager2.getInstance().loadChapters(activity, activity.bookRecord);
			}
			BookManager2.getInstance().saveBook(activity, activity.bookRecord);
		}
		BookManager.getInstance().startLoad();
		BookManager.getInstance().endLoad();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			activity.handler.sendEmptyMessage(0);
			return;
		}
		activity.handler.sendEmptyMessage(1);
	}
}
