/*
 * Parses a JSON reply listing updated books into a BookChaptersResult, turning each "booklist"
 * entry into an UpdateRecord and each of its chapters into a BookInfo. The state string is read
 * first, and the list is parsed only when BaseResult.isSuccess accepts it, so a failed reply
 * yields a result with empty lists. Any parse error, such as a missing required key, is printed
 * and rethrown as AHttpException, so callers get either a finished result or the exception.
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import app.netbook.sync.BookInfo;
import app.netbook.sync.UpdateRecord;

public final class BookChaptersHandler implements AHandleable {
	
	/**
	 * Keys in the reply's JSON; org.json lookups are case-sensitive, so "Updatetime" must match
	 * the server's spelling exactly.
	 */
	private final String stateKey = "datastate";
	private final String listKey = "booklist";
	private final String nameKey = "b_name";
	private final String isUpdateKey = "isupdate";
	private final String delIdKey =  "del_id";
	private final String timeKey = "time";
	private final String chaptersKey =  "chapters";
	private final String chapterTimeKey =  "c_time";
	private final String chapterNameKey = "c_name";
	private final String chapterIdKey =  "c_id";
	private final String chapterWordKey =  "c_word";
	private final String chapterStateKey =  "c_state";
	private final String createTimeKey =  "createtime";
	private final String updateTimeKey =  "Updatetime";

	@Override
	public final int getContentType() {
		return 1;
	}

	@Override
	public final AHandledResult handle(long transactionId, InputStream is,Bundle data) {
		return null;
	}

	@Override
	public final AHandledResult handle(long transactionId, String string, Bundle data) throws AHttpException {
		BookChaptersResult rs = new BookChaptersResult();
		try {
			JSONObject root = new JSONObject(string);
			// getString throws if "datastate" is absent, and the catch below turns that into an
			// AHttpException.
			rs.dataState = root.getString(stateKey);
			if (rs.isSuccess()) {
				JSONArray array = root.getJSONArray(listKey);
				for(int i=0; i<array.length(); i++){
					JSONObject obj = array.getJSONObject(i);
					UpdateRecord record = new UpdateRecord();
					record.title = obj.getString(nameKey);
					// isupdate and del_id are optional: a missing or JSON null value leaves the
					// field unset, while b_name and time are required.
					if (!obj.isNull(isUpdateKey))
						record.status = obj.getString(isUpdateKey);
					if (!obj.isNull(delIdKey))
						record.serial = obj.getString(delIdKey);
					record.updatedAt = obj.getString(timeKey);
					
					// Chapters of every book go into the one shared rs.chapters list, so the book
					// a chapter came from is not kept; a book with no chapters adds none.
					if (!obj.isNull(chaptersKey)) {
						JSONArray chapterAry = obj.getJSONArray(chaptersKey);	
						for (int j = 0; j < chapterAry.length(); j++) {	
							JSONObject chapterObj = chapterAry.getJSONObject(j);
							BookInfo chapter = new BookInfo();				
							// c_id, c_name, c_state, c_word, createtime and Updatetime fill
							// bookId, url, name, rpId, author and info in that order, and all six
							// are required.
							chapter.bookId = chapterObj.getString(chapterIdKey);
							chapter.url = chapterObj.getString(chapterNameKey);
							chapter.name = chapterObj.getString(chapterStateKey);
							chapter.rpId = chapterObj.getString(chapterWordKey);
							chapter.author =  chapterObj.getString(createTimeKey);
							chapter.info =  chapterObj.getString(updateTimeKey);	
							rs.chapters.add(chapter);
						}
					}
					rs.books.add(record);		
				}		
			} 
		} catch (Exception e) {
			e.printStackTrace();
			throw new AHttpException();
		}
		return new AHandledResult(null,null,rs);
	}
}
