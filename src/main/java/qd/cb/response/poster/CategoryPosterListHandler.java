/*
 * Turns a JSON poster list reply into a PosterListResult. The top-level datastate is copied first.
 * Only when the result reports success are the posterlist entries read, each into a ChapterDetail
 * filled from the entry's site id, URL and optional name. Only the text overload of handle does
 * work; the stream overload returns null. JSON parse failures surface as AHttpException.
 */
package qd.cb.response.poster;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.book.response.PosterListResult;
import app.netbook.sync.ChapterDetail;

/**
 * Parses a poster list into ChapterDetail items stored in a PosterListResult.
 */
public
final
class CategoryPosterListHandler implements AHandleable {

    private final String dataStateKey = "datastate";

    private final String posterListKey = "posterlist";

    private final String siteUrlKey="sc_url";
    private final String siteNameKey="sc_name";
    private final String siteIdKey="sc_id";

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
        PosterListResult result = new PosterListResult();

        try {
            JSONObject obj = new JSONObject(text);

            // getString throws when datastate is absent, so such a reply fails before any list is
            // read.
            result.dataState = obj.getString(this.dataStateKey);

            // PosterListResult decides success from dataState. On failure the result is returned
            // with no posters added.
            if (result.isSuccess()) {
                JSONArray sortList = obj.getJSONArray(this.posterListKey);

                // Entries are appended in array order. An empty array yields a successful result
                // with no posters.
                for (int i = 0; i < sortList.length(); i++) {
                    JSONObject node = sortList.getJSONObject(i);
                    ChapterDetail nodeValue = new ChapterDetail();
                    // sc_id and sc_url are required in every entry. Missing either one fails the
                    // whole list.
                    nodeValue.setChapterName(node.getString(siteIdKey));
                    nodeValue.setBookId(node.getString(siteUrlKey));
                    // sc_name is optional. Without it, setChapterUrl is never called for that
                    // entry.
                    if(node.has(siteNameKey)){
                        nodeValue.setChapterUrl(node.getString(siteNameKey));
                    }

                    result.getPosters().add(nodeValue);
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught. Other exceptions escape handle uncaught instead of
            // becoming AHttpException.
            e.printStackTrace();
            throw new AHttpException();
        }

        // The parsed result travels in the third argument; the first two are null.
        return new AHandledResult(null, null, result);
    }
}
