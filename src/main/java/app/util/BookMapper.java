/*
 * Copies server book data into local cache objects: fillBook fills a BookRecord from a BookDetail,
 * and fillChapter fills a Chapter request from a BookInfo plus the stored record's id.
 */
package app.util;

import app.device.DeviceInfo;
import app.device.SettingsStore;
import app.netbook.sync.BookDetail;
import app.netbook.sync.BookInfo;
import com.app.cache.BookRecord;
import com.app.cache.Chapter;

public final class BookMapper {
	public static void fillBook(BookRecord book, BookDetail result) {
		// The key joins rpId and bookId with an underscore, so rpId 3 and bookId 88 give "3_88".
		book.serial = KeyUtils.buildKey(result);
		book.words = Integer.valueOf(result.bookWord);
		book.name = result.name;

		book.cover = result.url;
		book.category = result.type;
		book.state = result.bookState;

		// buy "0" gives order state 0, raised to 1 when the device subscription is active; "1"
		// gives 2; any other value leaves orderState as it was.
		if (result.buy.equals("0")) {
			book.orderState = 0;
			if (DeviceInfo.getInstance().isSubscriptionActive()) {
				book.orderState = 1;
			}
		} else if (result.buy.equals("1")) {
			book.orderState = 2;
		}

		book.cover = result.url;
		book.author = result.author;
		book.brief = result.info;
		book.chapterSize = Integer.valueOf(result.all);
		book.lastUpdateTime = Long.parseLong(result.chapterTime);
		book.format = 1;
	}

	public static void fillChapter(Chapter request, BookInfo book, BookRecord local) {
		request.state = 0;
		request.serial = book.bookId;
		request.name = book.url;
		request.bookId = String.valueOf(local.id);
		request.secretKey = SettingsStore.getInstance().getKey();
		// The order state (c_state) is parsed from the name field and throws NumberFormatException
		// if the name is not numeric.
		request.localState = Integer.valueOf(book.name);
	}
}
