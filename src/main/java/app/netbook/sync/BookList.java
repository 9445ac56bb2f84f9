/*
 * Serializable wrapper around one Vector of books, which starts empty.
 */
package app.netbook.sync;

import java.io.Serializable;
import java.util.Vector;

public final class BookList implements Serializable {
    public Vector books;

    public BookList() {
        this.books = new Vector();
    }
}
