/*
 * Single-method callback that hands its implementer one page index.
 */
package app.reader;

public interface PageAction {
    public void onAction(int pageIndex);
}
