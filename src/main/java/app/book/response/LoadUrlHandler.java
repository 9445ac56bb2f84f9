/*
 * Parses a JSON reply about loading a URL into a LoadUrlResult. Fields are read in nested steps:
 * isload is read only after a successful datastate, loadurl and isUpdate only when isload is "1",
 * and time and key only when isUpdate is also "1". Fields from skipped steps stay null, and any
 * parse error becomes an AHttpException.
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;

import java.io.InputStream;

import org.json.JSONObject;

public
final
class LoadUrlHandler implements AHandleable {

    private final String dataStateKey = "datastate";

    private final String isLoadKey = "isload";

    private final String loadUrlKey = "loadurl";

    private final String keyName = "key";

    private final String timeKey = "time";

    private final String isUpdateKey = "isUpdate";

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
        LoadUrlResult result = new LoadUrlResult();

        try {
            JSONObject obj = new JSONObject(text);

            result.dataState = obj.getString(dataStateKey);

            if (result.isSuccess()) {
                result.isLoad = obj.getString(isLoadKey);

                // Only the exact string "1" counts; "0" or any other value stops here and leaves
                // loadUrl null.
                if (result.isLoad.equals("1")) {
                    result.loadUrl = obj.getString(loadUrlKey);

                    result.isUpdate = obj.getString(isUpdateKey);

                    // For example, isload "1" with isUpdate "0" sets loadUrl and isUpdate but
                    // leaves time and key null.
                    if (result.isUpdate.equals("1")) {
                        result.time = obj.getString(timeKey);
                        result.key = obj.getString(keyName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new AHttpException();
        }

        return new AHandledResult(null, null, result);
    }
}
