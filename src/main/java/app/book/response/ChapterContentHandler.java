/*
 * Reads a JSON chapter reply in two stages. The datastate value decides whether the chapter fields
 * are read at all, and isUpdate decides whether key and time are read as well. The filled
 * ChapterContentResult goes back as the third argument of an AHandledResult. getContentType
 * reports 1, the same value ChapterListHandler returns.
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * Parses a chapter reply into a ChapterContentResult. Every parse failure reaches the caller as
 * AHttpException.
 */
public
final
class ChapterContentHandler implements AHandleable {

    /**
     * JSON key names passed to getString, which throws when a key is absent, so each of these keys
     * is required once its branch is reached.
     */
    private final String dataStateKey = "datastate";

    private final String isReadKey = "isread";

    private final String replyIdKey = "rp_id";

    private final String bookIdKey = "b_id";

    private final String chapterIdKey = "c_id";

    private final String chapterNameKey = "c_name";

    private final String contentKey = "c_content";

    private final String keyName = "key";

    private final String timeKey = "time";

    private final String isUpdateKey = "isUpdate";

    @Override
    public final int getContentType() {
        return 1;
    }

    @Override
    public final AHandledResult handle(long id, InputStream is, Bundle pathData) {
        // Only text responses are parsed, so the stream overload always returns null.
        return null;
    }

    @Override
    public final AHandledResult handle(long id, String text, Bundle pathStrData)
            throws AHttpException {
        // Created before the try block. A reply whose datastate is not a success still returns
        // this object, with only dataState filled.
        ChapterContentResult result = new ChapterContentResult();

        try {
            JSONObject obj = new JSONObject(text);

            // datastate is read in every case. A reply without it throws here and surfaces as
            // AHttpException before any other field is touched.
            result.dataState = obj.getString(dataStateKey);

            // When isSuccess() is false, only dataState is filled. Past this point, one missing
            // key fails the whole parse instead of leaving a single field unset.
            if (result.isSuccess()) {
                result.isRead = obj.getString(this.isReadKey);
                result.bookId = obj.getString(bookIdKey);
                result.replyId = obj.getString(replyIdKey);
                result.chapterId = obj.getString(chapterIdKey);
                result.chapterName = obj.getString(chapterNameKey);
                result.content = obj.getString(contentKey);
                result.isUpdate = obj.getString(isUpdateKey);

                // key and time are read only when isUpdate is exactly "1". For any other value
                // they are not assigned.
                if (result.isUpdate.equals("1")) {
                    result.key = obj.getString(keyName);
                    result.time = obj.getString(timeKey);
                }

            }
        } catch (Exception e) {
            // The JSON error is printed but not chained, so callers see only a bare
            // AHttpException.
            e.printStackTrace();
            throw new AHttpException();
        }

        // The first two arguments are null. Because an unsuccessful reply also returns normally,
        // callers must check isSuccess before reading the chapter fields.
        return new AHandledResult(null, null, result);
    }
}
