/*
 * Parses a JSON sortlist into a SortListResult and adds one BookChapters per entry, with s_id as
 * bookSerial and s_name as bookName. Entries keep their array order, and an unsuccessful datastate
 * leaves sorts empty. The stream overload returns null.
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.netbook.sync.BookChapters;

public final class SortListHandler implements AHandleable {

    private final String dataStateKey = "datastate";

    private final String sortListKey = "sortlist";

    private final String sortNameKey = "s_name";

    private final String sortIdKey = "s_id";

    @Override
    public final int getContentType() {
        return 1;
    }

    @Override
    public final AHandledResult handle(long id, InputStream is, Bundle pathData) {
        return null;
    }

    @Override
    public final AHandledResult handle(long id, String text, Bundle pathStrData)
            throws AHttpException {
        SortListResult result = new SortListResult();
        try {
            JSONObject obj = new JSONObject(text);

            result.dataState = obj.getString(this.dataStateKey);

            if (result.isSuccess()) {
                JSONArray sortList = obj.getJSONArray(this.sortListKey);

                // Each entry needs both keys, and one missing key or non-object entry aborts the
                // parse so that no result is returned.
                for (int i = 0; i < sortList.length(); i++) {
                    JSONObject node = sortList.getJSONObject(i);
                    BookChapters nodeValue = new BookChapters();
                    nodeValue.bookSerial = node.getString(this.sortIdKey);
                    nodeValue.bookName = node.getString(this.sortNameKey);
                    result.sorts.add(nodeValue);
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here, unlike the other handlers, so any other runtime
            // exception escapes unwrapped.
            e.printStackTrace();
            throw new AHttpException();
        }
        return new AHandledResult(null, null, result);
    }
}
