/*
 * Public raw Vector of BookChapters entries appended by SortListHandler.
 */
package app.book.response;

import java.util.Vector;

public final
class SortListResult extends BaseResult {
    public Vector sorts = new Vector();
}
