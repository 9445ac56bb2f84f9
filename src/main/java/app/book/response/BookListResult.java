/*
 * Holds one page of parsed books together with the page number, the total and an optional type,
 * all filled by BookListHandler.
 */
package app.book.response;

import java.util.Vector;

import app.netbook.sync.BookItem;

public final class BookListResult extends BaseResult {

    public Vector<BookItem> books = new Vector<BookItem>();

    public int page;

    public int total;

    public String type;

    public BookListResult() {

    }

}
