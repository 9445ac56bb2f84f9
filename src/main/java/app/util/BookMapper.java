package app.util;

import app.device.DeviceInfo;
import app.device.SettingsStore;
import app.netbook.sync.BookDetail;
import app.netbook.sync.BookInfo;
import com.app.cache.BookRecord;
import com.app.cache.Chapter;

public final class BookMapper {
	public static void fillBook(BookRecord book, BookDetail result) {
		book.key = KeyUtils.buildKey(result);
		book.wordCount = Integer.valueOf(result.wordCount);
		book.name = result.name;

		book.url = result.url;
		book.category = result.category;

		// Flag "0" maps to 0, or to 1 while a subscription is active. Flag "1" maps to 2. Any
		// other flag leaves chargeType unchanged.
		if (result.chargeFlag.equals("0")) {
			book.chargeType = 0;
			if (DeviceInfo.getInstance().isSubscriptionActive()) {
				book.chargeType = 1;
			}
		} else if (result.chargeFlag.equals("1")) {
			book.chargeType = 2;
		}

		book.coverUrl = result.coverUrl;
		book.author = result.author;
		book.intro = result.intro;
		book.chapterSum = Integer.valueOf(result.chapterSum);
		book.timestamp = Long.parseLong(result.timestamp);
		book.sourceType = 1;
	}

	public static void fillRequest(Chapter request, BookInfo book, BookRecord local) {
		request.state = 0;
		request.bookId = book.bookId;
		request.url = book.url;
		request.bookRecordId = String.valueOf(local.id);
		request.userKey = SettingsStore.getInstance().getKey();
		// The index is parsed from the name field and throws NumberFormatException if the name is
		// not numeric.
		request.index = Integer.valueOf(book.name);
	}
}
