/*
 * Plain serializable holder for one book of a reply, with every value kept as text, counts and
 * flags included. Both vectors are created with the object, so a book without chapters or
 * recommendations has empty vectors rather than null. ChapterListHandler appends to chapters
 * directly.
 */
package app.netbook.sync;

import java.io.Serializable;
import java.util.Vector;

/**
 * One book of a BOOK reply: its fields under the server's keys, its chapters
 * (BookInfo by position, see BookDetailListHandler) and the recommended books.
 */
public final class BookDetail implements Serializable {
    public String author;
    /** b_buy: "1" bought or free, "0" not. */
    public String buy;
    public String bookId;
    public String info;
    public String name;
    public String price;
    public String rpId;
    /** b_state: serialisation text, e.g. "完结". */
    public String bookState;
    /** b_type: category. */
    public String type;
    /** b_update: numeric status. */
    public String update;
    /** b_isdown: "1" when the whole book can be downloaded. */
    public String isDown;
    public String url;
    public String bookWord;
    /** b_all: total chapters. */
    public String all;
    /** startid: the chapter id to open. */
    public String startId;
    public String chapterTime;
    /**
     * Appended to by the parser in reply order, so index i is the i-th chapter object of the
     * reply.
     */
    public Vector<BookInfo> chapters = new Vector<BookInfo>();
    public Vector<BookItem> subBooks = new Vector<BookItem>();
}
