/*
 * Serializable bean with a title, an author and a cover URL, each read and written only through
 * its getter and setter; nothing is checked or defaulted, so a field reads null until set.
 */
package app.netbook.sync;

public final class BookMeta implements java.io.Serializable {

    private String title;
    private String author;
    private String coverUrl;

    public final String getTitle() {
        return title;
    }// End getTitle

    public final void setTitle(String parameteTitle) {
        this.title = parameteTitle;
    }// End setTitle

    public final String getAuthor() {
        return author;
    }// End getAuthor

    public final void setAuthor(String authorParam) {
        this.author = authorParam;
    }// End setAuthor

    public final String getCoverUrl() {
        return coverUrl;
    }// End getCoverUrl

    public final void setCoverUrl(String coverUrl2) {
        this.coverUrl = coverUrl2;
    }// End setCoverUrl

}// End BookMeta
