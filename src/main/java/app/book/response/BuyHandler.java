/*
 * Parses a JSON purchase reply into a BuyResult: it reads datastate, and on success takes b_buy
 * from the first booklist entry. Only the text overload of handle does work, and the stream
 * overload returns null. Any parse failure is reported as an AHttpException.
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public
final
class BuyHandler implements AHandleable {

    private final String dataStateKey = "datastate";

    private final String bookListKey = "booklist";

    private final String buyKey = "b_buy";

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
        BuyResult result = new BuyResult();

        try {
            JSONObject obj = new JSONObject(text);

            result.dataState = obj.getString(dataStateKey);

            if (result.isSuccess()) {
                JSONArray array = obj.getJSONArray(bookListKey);
                // An empty booklist leaves buy null, and entries after the first are ignored.
                if (array.length() > 0) {
                    JSONObject node = array.getJSONObject(0);
                    result.buy = node.getString(buyKey);
                }
            }
        } catch (Exception e) {
            // Any exception, including a missing key, becomes a bare AHttpException, so the cause
            // only reaches the printed stack trace.
            e.printStackTrace();
            throw new AHttpException();
        }

        return new AHandledResult(null, null, result);
    }
}
