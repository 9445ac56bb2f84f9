/*
 * String fields filled by LoadUrlHandler; skipped ones stay null.
 */
package app.book.response;

public
final
class LoadUrlResult extends BaseResult {
    public String isLoad;

    public String loadUrl;

    public String isUpdate;

    public String time;

    public String key;
}
