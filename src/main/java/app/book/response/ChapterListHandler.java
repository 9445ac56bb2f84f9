/*
 * Parses a book list reply. datastate is read first, and only on success is the booklist array
 * walked, building one BookDetail per entry and one BookInfo per object in that entry's chapters
 * array. Chapter values go into BookInfo fields with other names: c_id into bookId, c_name into
 * url, c_state into name, c_word into rpId, createtime into author and Updatetime into info.
 * Readers of the result must use the same positions. Books and chapters keep the order of the JSON
 * arrays.
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import app.netbook.sync.BookDetail;
import app.netbook.sync.BookInfo;

/**
 * Parses a list of books, each holding a nested chapters array, into a BookDetailListResult.
 */
public
final
class ChapterListHandler implements AHandleable {

    private final String dataStateKey = "datastate";

    private final String bookListKey = "booklist";

    private final String chaptersKey = "chapters";

    private final String chapterNameKey = "c_name";

    private final String chapterIdKey = "c_id";

    private final String chapterWordKey = "c_word";

    private final String chapterStateKey = "c_state";

    private final String createTimeKey = "createtime";

    /**
     * JSON keys are case-sensitive, so this key must arrive with exactly this capitalisation.
     */
    private final String updateTimeKey = "Updatetime";

    @Override
    public final int getContentType() {
        return 1;
    }

    @Override
    public final AHandledResult handle(long id, InputStream is, Bundle pathData) {
        // Stream replies are never parsed here, so this overload always yields null.
        return null;
    }

    @Override
    public final AHandledResult handle(long id, String text, Bundle pathStrData)
        throws AHttpException {
        // If datastate is not a success, this is returned with books empty. On any exception it is
        // dropped and only AHttpException reaches the caller.
        BookDetailListResult result = new BookDetailListResult();

        try {
            JSONObject obj = new JSONObject(text);

            result.dataState = obj.getString(this.dataStateKey);
            
            if (result.isSuccess()) {
            // booklist and every book's chapters array are both required. An absent array throws
            // and aborts the entire result.
            JSONArray bookList = obj.getJSONArray(this.bookListKey);

            // Example: a booklist of 2 books with 3 and 0 chapters gives books of size 2, with 3
            // BookInfo entries in the first and an empty vector in the second.
            for (int i = 0; i < bookList.length(); i++) {
                JSONObject node = bookList.getJSONObject(i);

                // A book is still added when its chapters array is empty.
                BookDetail b = new BookDetail();

                JSONArray bookArray = node.getJSONArray(this.chaptersKey);

                for (int j = 0; j < bookArray.length(); j++) {
                    JSONObject nodeNode = bookArray.getJSONObject(j);

                    BookInfo ci = new BookInfo();

                    // All six keys are required in every chapter. One missing key anywhere means
                    // no books are returned at all.
                    ci.bookId = nodeNode.getString(this.chapterIdKey);
                    ci.url = nodeNode.getString(this.chapterNameKey);
                    
                    ci.name = nodeNode.getString(this.chapterStateKey);
                    ci.rpId = nodeNode.getString(this.chapterWordKey);
                    ci.author = nodeNode.getString(this.createTimeKey);
                    ci.info = nodeNode.getString(this.updateTimeKey);
                    
                    b.chapters.add(ci);
                }

                result.books.add(b);
            }
            }
        } catch (Exception e) {
            // Catching Exception converts runtime errors, not only JSONException, into
            // AHttpException.
            e.printStackTrace();
            throw new AHttpException();
        }

        // As in ChapterContentHandler, the result is the third argument and the first two are
        // null.
        return new AHandledResult(null, null, result);
    }
}
