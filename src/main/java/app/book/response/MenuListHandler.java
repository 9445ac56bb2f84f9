/*
 * Turns a JSON menu list into a MenuListResult whose menus vector holds one BookMeta per menulist
 * entry, in array order. After reading datastate, each entry's id and name, plus an image link
 * when one is present, are copied onto BookMeta setters. Failures of any kind are rethrown as
 * AHttpException, and the stream overload returns null.
 */
package app.book.response;

import android.os.Bundle;

import com.alex.http.AHandleable;
import com.alex.http.AHandledResult;
import com.alex.http.AHttpException;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import app.netbook.sync.BookMeta;

public final class MenuListHandler implements AHandleable {

    private final String dataStateKey = "datastate";

    private String menuListKey = "menulist";

    private String menuIdKey = "m_id";

    private String menuNameKey = "m_name";

    private String menuIconKey = "m_icon";

    private String menuUrlKey="m_url";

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
        MenuListResult result = new MenuListResult();

        try {
            JSONObject obj = new JSONObject(text);

            result.dataState = obj.getString(this.dataStateKey);

            // An unsuccessful datastate skips the list, which leaves menus empty rather than null.
            if (result.isSuccess()) {
                JSONArray sortList = obj.getJSONArray(this.menuListKey);

                for (int i = 0; i < sortList.length(); i++) {
                    JSONObject node = sortList.getJSONObject(i);
                    BookMeta nodeValue = new BookMeta();

                    // The m_id value is stored as the title and m_name as the author. Both keys
                    // are required, so one missing key aborts the whole parse.
                    nodeValue.setTitle(node.getString(this.menuIdKey));
                    nodeValue.setAuthor(node.getString(this.menuNameKey));

                    // Prefer the icon; fall back to the url when no icon is given
                    if(node.has(this.menuIconKey)){
                        nodeValue.setCoverUrl(node.getString(this.menuIconKey));
                    }else if(node.has(this.menuUrlKey)){
                        nodeValue.setCoverUrl(node.getString(this.menuUrlKey));
                    }

                    result.getMenus().add(nodeValue);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new AHttpException();
        }

        return new AHandledResult(null, null, result);
    }
}
