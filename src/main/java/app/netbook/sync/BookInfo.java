/*
 * Serializable holder of one book's bookId, rpId, name, author, info and url strings.
 */
package app.netbook.sync;

import java.io.Serializable;

public final class BookInfo implements Serializable {
    public String author;
    public String bookId;
    public String info;
    public String name;
    public String rpId;
    public String url;
}
