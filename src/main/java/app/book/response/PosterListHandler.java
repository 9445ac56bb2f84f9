/*
 * Parses a poster list reply into a PosterListResult, storing each "posterlist" entry in a
 * ChapterDetail object. The state string is read first and the list only on success. Each poster's
 * keys are copied through ChapterDetail setters whose names differ from the keys, and any parse
 * failure is printed and rethrown as AHttpException.
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import app.netbook.sync.ChapterDetail;

public final class PosterListHandler implements AHandleable {
	
	private final String stateKey = "datastate";
	private final String posterListKey = "posterlist";
	private final String urlKey = "url";
	private final String typeKey = "type";
	private final String rpIdKey = "rp_id";
	private final String bookIdKey = "b_id";
	private final String regIdKey = "reg_id";
	private final String regDescKey = "reg_desc"; 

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
		PosterListResult rs = new PosterListResult();
		try {
			JSONObject root = new JSONObject(string);
			rs.dataState = root.getString(stateKey);
			if (rs.isSuccess()) {				
				JSONArray array = root.getJSONArray(posterListKey);
				for(int i=0; i<array.length(); i++){
					JSONObject poster = array.getJSONObject(i);
					ChapterDetail detail = new ChapterDetail();
					// url and type are required and go into bookId and bookName.
					detail.setBookId(poster.getString(urlKey));
					detail.setBookName(poster.getString(typeKey));
					// reg_id and reg_desc are read together, so a poster with reg_id but no
					// reg_desc makes getString throw.
					if(poster.has(regIdKey)){
						detail.setUpdateTime(poster.getString(regIdKey));
						detail.setContent(poster.getString(regDescKey));
					}					
					// b_id fills chapterName and rp_id fills chapterId, each only when the key is
					// present.
					if(poster.has(bookIdKey)){
						detail.setChapterName(poster.getString(bookIdKey));	
					}
					if(poster.has(rpIdKey)){
						detail.setChapterId(poster.getString(rpIdKey));	
					}					
					// Posters are appended in list order through the result's getter.
					rs.getPosters().add(detail);
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
			throw new AHttpException();
		}
		return new AHandledResult(null,null,rs);
	}
}
