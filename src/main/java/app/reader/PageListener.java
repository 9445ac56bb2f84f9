/*
 * Callback receiving the integer page event codes that touch handling reports.
 */
package app.reader;

public interface PageListener {
    void onPageEvent(int event);
}
