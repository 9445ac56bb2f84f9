/*
 * Parses a JSON reply into a MessageResult and copies msg only when datastate reads as successful;
 * otherwise message stays null. The stream overload returns null, and every parsing error becomes
 * an AHttpException.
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
class MessageHandler implements AHandleable {

    private final String dataStateKey = "datastate";

    private final String messageKey = "msg";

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
        MessageResult result = new MessageResult();

        try {
            JSONObject obj = new JSONObject(text);

            result.dataState = obj.getString(this.dataStateKey);

            if (result.isSuccess()) {
                // A successful reply without msg throws here, so the whole response fails instead
                // of returning a null message.
                result.message = obj.getString(messageKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new AHttpException();
        }

        return new AHandledResult(null, null, result);
    }
}
