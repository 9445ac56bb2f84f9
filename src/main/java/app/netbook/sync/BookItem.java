/*
 * Serializable holder for a single listed book. Every field is text and stays null until a parser
 * or a cache fills it.
 */
package app.netbook.sync;

import java.io.Serializable;

/**
 * One book of a server list (booklist entry, recommended sub-book, poster, cached
 * recommend book): b_url, rp_id, b_id, b_name, b_author, b_info; type is the
 * recommend menu it was cached under.
 */
public final class BookItem implements Serializable {
    public String url;
    public String rpId;
    public String bookId;
    public String name;
    public String author;
    public String info;
    public String type;
    /** Shown on the recommend rows; no reply carries it. */
    public String score;
}
