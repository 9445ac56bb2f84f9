/*
 * Serializable holder of a book's name, serial and an untyped chapter vector, with no behavior.
 */
package app.netbook.sync;

import java.util.Vector;

public final class BookChapters implements java.io.Serializable {
    public String bookName;
    public String bookSerial;
    public Vector<Object> chapters = new Vector<Object>();
}// End BookChapters
