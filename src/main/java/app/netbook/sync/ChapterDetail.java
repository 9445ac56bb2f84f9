/*
 * Serializable bean of seven string fields describing one chapter: the book and chapter ids and
 * names, an update time, a URL and the content text. Each field has a plain getter and setter with
 * no checks, so an unset field reads null.
 */
package app.netbook.sync;

public final class ChapterDetail implements java.io.Serializable {
    private String bookId;
    private String bookName;
    private String chapterId;
    private String chapterName;
    /**
     * Kept as text and never parsed here, unlike the time strings the controller turns into longs.
     */
    private String updateTime;
    private String chapterUrl;
    private String content;

    public final String getContent() {
        return content;
    }// End getContent

    public final void setContent(String content_) {
        this.content = content_;
    }// End setContent

    public final String getChapterUrl() {
        return chapterUrl;
    }// End getChapterUrl

    public final void setChapterUrl(String chapterUrl_) {
        this.chapterUrl = chapterUrl_;
    }// End setChapterUrl

    public final String getBookId() {
        return bookId;
    }// End getBookId

    public final void setBookId(String bookId_) {
        this.bookId = bookId_;
    }// End setBookId

    public final String getBookName() {
        return bookName;
    }// End getBookName

    public final void setBookName(String bookName_) {
        this.bookName = bookName_;
    }// End setBookName

    public final String getChapterId() {
        return chapterId;
    }// End getChapterId

    public final void setChapterId(String chapterId_) {
        this.chapterId = chapterId_;
    }// End setChapterId

    public final String getChapterName() {
        return chapterName;
    }// End getChapterName

    public final void setChapterName(String chapterName_) {
        this.chapterName = chapterName_;
    }// End setChapterName

    public final String getUpdateTime() {
        return updateTime;
    }// End getUpdateTime

    public final void setUpdateTime(String updateTime_) {
        this.updateTime = updateTime_;
    }// End setUpdateTime

}// End ChapterDetail
