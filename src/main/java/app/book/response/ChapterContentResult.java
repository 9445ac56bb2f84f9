/*
 * Holds the chapter reply as text fields filled by ChapterContentHandler. dataState and isSuccess
 * come from BaseResult.
 */
package app.book.response;

/** 请求章节内容之后的处理结果 */
public final class ChapterContentResult extends BaseResult {
	public String isRead;
	public String bookId;
	public String replyId;
	public String chapterId;
	public String chapterName;
	public String content;
	public String isUpdate;
	public String key;
	public String time;
	/** Not in the CHAPTER reply; the test screen only logs them. */
	public String chapterUrl;
	public String expireTime;
	public String discount;
	public String price;
}
