/*
 * Splits a book file into chapters and lays out one chapter's text into pages for an Android
 * reader. openBook reads the file's tagged records into Chapter entries on the shared BookRecord,
 * decompresses the body blocks into one string, and slices that string into each chapter's
 * content. Paging works on character offsets inside the current chapter: pageStart is the first
 * character of the shown page, position the first character not yet laid out. loadPage wraps lines
 * with the configured Paint until lineCount rows are filled. setReader must run first and openBook
 * before any paging call, since every method reads bookRecord.readPosition.chapter.
 */
package com.zalratec.pager;

import android.util.Log;

import com.app.io.UmdInputStream;
import com.app.io.UncompressingOutputStream;
import com.app.cache.BookManager;
import com.app.cache.BookRecord;
import com.app.cache.Chapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

public final class UmdTextPager extends PageLoader {

	// 文件内章节数量
	private int chapterCount;
	// 文件内文字数量
	int textLength;
	// 当前页的开始偏移
	private int pageStart;
	// 当前页的结束偏移
	private int position;

	/**
	 * Lays out rows from position onward and advances position, until lineCount rows exist or
	 * limit is reached. If the page fills in the middle of a source line, position is moved back
	 * over the text that was not placed and over the line break, so the next page starts there.
	 * Example: a 100-char line ending in "\n" where only 60 chars fit leaves 40, so position goes
	 * back 41 from the line's end, to the line's start plus 60.
	 */
	private Vector loadPage(long limit) {
		Vector<String> vector = new Vector<String>();
		
		while (vector.size() < BookManager.getInstance().getConfig().lineCount && position < limit) {
		StringBuffer stringBuffer=new StringBuffer();					
		char line[] = readLine(position);
		position += line.length;
		String lineEnd="";
		String paragraph=stringBuffer.append(line).toString();
		// "\r\n" is tested first so that a CRLF ending counts as two characters in the rewind
		// below, and a bare "\n" as one.
		if (paragraph.indexOf("\r\n")!=-1) {
		lineEnd="\r\n";
		paragraph=paragraph.replaceAll("\r\n", "");
		}else if (paragraph.indexOf("\n")!=-1) {
		lineEnd="\n";
		paragraph=paragraph.replaceAll("\n", "");
		}
		//防止空行导致阅读出现BUG
		if (paragraph.length()==0) {
		vector.add(paragraph);
		}
			while (paragraph.length() > 0) {
			int n = BookManager.getInstance().getConfig().paint.breakText(paragraph, true,
			BookManager.getInstance().getConfig().textWidth, null);
			vector.add(paragraph.substring(0, n));
			paragraph = paragraph.substring(n);
			// Stops wrapping once the page is full; the rest of the line is handed back by the
			// rewind below.
			if (vector.size() >= BookManager.getInstance().getConfig().lineCount) {
			break;
			}
			}
		// 未排完的部分退回，下一页从这里开始
		if (paragraph.length() != 0) {
		position = position - (lineEnd.length() + paragraph.length());
		}
		}
		
		return vector;
	}

	/**
	 * 在某个位置读取一行字符串
	 * 
	 * @param start
	 *            开始位置
	 * @return 包含换行符在内的一行字符
	 */
	private char[] readLine(int start) {
		// 最大不超过章节长度
		int end = start;
		// The newline is kept in the result by incrementing end before breaking, so the slice is
		// [start, end). With no newline it runs to the chapter end, and a start already at the end
		// gives an empty array.
		for (; end < bookRecord.readPosition.chapter.length; end++) {
			if (bookRecord.readPosition.chapter.content.charAt(end) == '\n') {
				end++;
				break;
			}
		}

		char[] tmp = new char[end - start];
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = bookRecord.readPosition.chapter.content.charAt(start + i);
		}

		return tmp;
	}

	/**
	 * Returns the text that ends just before end, going back to the character after the previous
	 * newline. The character at end-1 is left out of the newline test so that a line keeps its own
	 * trailing break. Example: content "ab\ncd\n" with end 6 starts at 5, stops at the newline at
	 * 2 and returns "cd\n". If no newline is found, start reaches -1 and is clamped to 0.
	 */
	private char[] readLineBefore(int end) {
		// 最小不小于0
		int start = end - 1;

		for (; start >= 0; start--) {
			if (bookRecord.readPosition.chapter.content.charAt(start) == '\n' && start!= end-1) {
				start++;
				break;
			}
		}
		// 首条边界0
		 if (start < 0) {
		 start = 0;
		 }

		char[] tmp = new char[end - start];
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = bookRecord.readPosition.chapter.content.charAt(start + i);
		}

		return tmp;
	}

	@Override
	public boolean restoreOffset() {
		return false;
	}

	/**
	 * Only stores the record; every other method dereferences bookRecord, so this call has to come
	 * first.
	 */
	@Override
	public boolean setReader(BookRecord record) {
		bookRecord = record;
		return false;
	}

	/**
	 * Moves to the chapter and sets both the saved mark and the layout cursor to the offset;
	 * pageLines is not rebuilt, so the next nextPage lays out from that offset.
	 */
	@Override
	public boolean seekTo(Chapter chapter, int position) {
		bookRecord.readPosition.chapter = chapter;
		bookRecord.readPosition.chapterId = chapter.index;
		bookRecord.readPosition.markPos = position;
		this.position = position;
		return false;
	}

	/**
	 * Saves pageStart rather than position as markPos, because position already points past the
	 * shown page.
	 */
	@Override
	public Vector getPageContent() {
		bookRecord.readPosition.markPos = pageStart;
		return pageLines;
	}

	/**
	 * True on the last chapter once position+1 reaches the chapter length, that is, when at most
	 * one character is left to lay out.
	 */
	@Override
	public boolean isAtEnd() {
		// 尾章最后位置
		if ((bookRecord.readPosition.chapter.index >= (bookRecord.chapters.size() - 1)) && ((position + 1) >= bookRecord.readPosition.chapter.length)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isAtStart() {
		// 首章首位置
		if ((bookRecord.readPosition.chapter.index <= 0) && (pageStart <= 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reports whether the shown page begins the chapter.
	 */
	@Override
	public boolean isAtPageStart() {
		if (pageStart <= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses the same threshold as nextPage, so it is true exactly when nextPage would return false.
	 */
	@Override
	public boolean isAtPageEnd() {
		// 本章最后位置
		 if ((position + 1) >= bookRecord.readPosition.chapter.length) {
		 return true;
		 } else {
		 return false;
		 }
	}

	@Override
	public boolean nextPage() {
		// 末页
		if (position >= bookRecord.readPosition.chapter.length - 1) {
			return false;
		}
		// Empties the old Vector object itself, which also affects any caller still holding the
		// Vector that getPageContent returned.
		pageLines.clear();
		// The previous page ended at position, so that offset becomes the start of the new page.
		pageStart = position;

		pageLines = loadPage(bookRecord.readPosition.chapter.length);
		
		return true;
	}

	/**
	 * Only restores position from markPos; the file itself is read by openBook.
	 */
	@Override
	public boolean loadFile() {
		position = bookRecord.readPosition.markPos;
		return false;
	}

	/**
	 * Looks the chapter up by list index and then takes chapterId from the chapter's own index.
	 * markPos is reset to 0, but position and pageStart are not, so loadFile or seekTo is needed
	 * before paging.
	 */
	@Override
	public boolean nextChapter() {
		// 下一章需要初始化
		bookRecord.readPosition.chapterId = bookRecord.readPosition.chapterId + 1;
		bookRecord.readPosition.chapter = bookRecord.chapters.get(bookRecord.readPosition.chapterId);
		bookRecord.readPosition.chapterId = bookRecord.readPosition.chapter.index;
		bookRecord.readPosition.markPos = 0;
		return false;
	}

	/**
	 * Mirror of nextChapter going back one, which relies on chapterId being above 0.
	 */
	@Override
	public boolean previousChapter() {
		// 上一章需要初始化
		bookRecord.readPosition.chapterId = bookRecord.readPosition.chapterId - 1;
		bookRecord.readPosition.chapter = bookRecord.chapters.get(bookRecord.readPosition.chapterId);
		bookRecord.readPosition.chapterId = bookRecord.readPosition.chapter.index;
		bookRecord.readPosition.markPos = 0;
		return false;
	}

	/**
	 * Lays out pages from position until loadPage returns an empty one. Each pass keeps the
	 * previous page and the offset it was built from. Example: pages starting at 0, 300 and 610 in
	 * a 900-char chapter end with pageLines holding the page from 610, pageStart 610 and position
	 * 900.
	 */
	@Override
	public boolean loadLastPage() {
		// 必须清空链表，
		Vector<String> vector = new Vector<String>();		
		int start = position;
		do {
		pageLines = vector;
		pageStart = start;
		start = position;
		vector = loadPage(bookRecord.readPosition.chapter.length);
		} while (vector.size() > 0);
		
		
		return true;
	}

	/**
	 * Works backward from pageStart, putting whole wrapped source lines in front until at least
	 * lineCount rows exist. It then drops surplus rows from the top and lays out forward again
	 * from the resulting offset.
	 */
	@Override
	public boolean previousPage() {
		// 章节首页
		 if (pageStart <= 0) {
		 return false;
		 }
		
		pageLines.clear();
		 if (pageStart < 0) {
		 pageStart = 0;
		 }
		 Vector<String> before = new Vector<String>();		 
		// At offset 0 readLineBefore returns nothing, so each further pass adds one blank row
		// until lineCount is reached, and pageStart stays 0.
		while (before.size() < BookManager.getInstance().getConfig().lineCount && pageStart >= 0) {		
		Vector<String> temp = new Vector<String>();		
		char line[] = readLineBefore(pageStart);			
		// Steps back by the raw line length, including its break.
		pageStart -= line.length;	
		String paragraph=new StringBuffer().append(line).toString().replaceAll("\r\n", "").replaceAll("\n", "");
		// 防止空行产生的BUG
		if (paragraph.length() == 0 ) {
		temp.add(paragraph);
		}
		// No lineCount check here: the whole line is wrapped, and the surplus is trimmed after the
		// loop.
		while (paragraph.length() > 0) {
		int n = BookManager.getInstance().getConfig().paint.breakText(paragraph, true,
		BookManager.getInstance().getConfig().textWidth, null);
		temp.add(paragraph.substring(0, n));
		paragraph = paragraph.substring(n);
		}
		before.addAll(0, temp);
		}
		
		while (before.size() > BookManager.getInstance().getConfig().lineCount) {
		// Each dropped row is a wrapped piece of text, so adding its length moves pageStart past
		// the characters it covered.
		pageStart += before.get(0).length();
		before.remove(0);
		}
		// Rebuilding forward with loadPage keeps the row breaks the same as on forward paging.
		position = pageStart;	
		pageLines =loadPage(bookRecord.readPosition.chapter.length);
		
		return true;
	}

	/**
	 * Leaves position at the end of the rebuilt page, so nextPage continues from there.
	 */
	@Override
	public boolean seekToPageStart() {
		// 从当前页开始位置重新排版
		position = pageStart;
		pageLines.clear();		
		pageLines = loadPage(bookRecord.readPosition.chapter.length);
		return true;
	}

	/**
	 * Checks length fields read from the file before they size a byte array: a negative size, or
	 * one larger than the whole file, throws, and openBook's catch ends parsing.
	 */
	private static int checkedSize(int size, long limit) throws Exception {
		if (size < 0 || size > limit) {
			throw new Exception("It's not a umd file!");
		}
		return size;
	}

	/**
	 * Reads the file as a series of records. A 0x23 byte starts a typed header record and a 0x24
	 * byte a compressed data block; any other byte, or an unknown header type, ends the loop.
	 */
	@Override
	public boolean openBook() {
		
		File file = new File(bookRecord.path);
		long fileLength = file.length();
		StringBuffer stringBuffer = new StringBuffer();
		UmdInputStream stream = null;
		try {
			stream = new UmdInputStream(new FileInputStream(file));
			if (stream.readInt() == 0xDE9A9B89) {
				boolean decoding = true;
				byte magic = stream.readByte();
				// magic is read again at the bottom of the loop, except after type 0x0C, whose
				// continue skips that read and lets the false flag end the loop.
				while (decoding) {
					switch (magic) {
					case (byte) 0x23:
						int recType = stream.readShort();
						
						switch (recType) {
						case 0x01:
							stream.skip(2);
							if (stream.readUnsignedByte() != 0x01) {
								stream.close();
								throw new Exception("It's not a text umd file!");
							}
							stream.skip(2);
							break;
						case 0x02:
							int len;
							StringBuffer titleBuffer = new StringBuffer();
							stream.skip(1);// 跳过标识
							len = stream.readUnsignedByte();// 标题或者作者的长度，不用管什么类别，直接解析出来
							
							// Reads (len-5)/2 chars, for example 4 for len 13. Types 0x02 to 0x09
							// all parse the same way, and the text is only logged.
							for (int i = 0; i < (len - 5) / 2; i++) {
								titleBuffer.append(stream.readChar());
							}
							Log.d("", "title" + titleBuffer.toString());
							break;
						case 0x03:
							StringBuffer titleBuffer2 = new StringBuffer();
							stream.skip(1);// 跳过标识
							int len2 = stream.readUnsignedByte();// 标题或者作者的长度，不用管什么类别，直接解析出来
							for (int i = 0; i < (len2 - 5) / 2; i++) {
								titleBuffer2.append(stream.readChar());
							}
							Log.d("", "title" + titleBuffer2.toString());
							break;
						case 0x04:
							int len4;
							StringBuffer titleBuffer4 = new StringBuffer();
							stream.skip(1);// 跳过标识
							len4 = stream.readUnsignedByte();// 标题或者作者的长度，不用管什么类别，直接解析出来
							for (int i = 0; i < (len4 - 5) / 2; i++) {
								titleBuffer4.append(stream.readChar());
							}
							Log.d("", "title" + titleBuffer4.toString());
							break;
						case 0x05:
							int len5;
							StringBuffer titleBuffer5 = new StringBuffer();
							stream.skip(1);// 跳过标识
							len5 = stream.readUnsignedByte();// 标题或者作者的长度，不用管什么类别，直接解析出来
							for (int i = 0; i < (len5 - 5) / 2; i++) {
								titleBuffer5.append(stream.readChar());
							}
							Log.d("", "title" + titleBuffer5.toString());
							break;
						case 0x06:
							int len6;
							StringBuffer titleBuffer6 = new StringBuffer();
							stream.skip(1);// 跳过标识
							len6 = stream.readUnsignedByte();// 标题或者作者的长度，不用管什么类别，直接解析出来
							for (int i = 0; i < (len6 - 5) / 2; i++) {
								titleBuffer6.append(stream.readChar());
							}
							Log.d("", "title" + titleBuffer6.toString());
							break;
						case 0x07:
							int len7;
							StringBuffer titleBuffer7 = new StringBuffer();
							stream.skip(1);// 跳过标识
							len7 = stream.readUnsignedByte();// 标题或者作者的长度，不用管什么类别，直接解析出来
							for (int i = 0; i < (len7 - 5) / 2; i++) {
								titleBuffer7.append(stream.readChar());
							}
							Log.d("", "title" + titleBuffer7.toString());
							break;
						case 0x08:
							int len8;
							StringBuffer titleBuffer8 = new StringBuffer();
							stream.skip(1);// 跳过标识
							len8 = stream.readUnsignedByte();// 标题或者作者的长度，不用管什么类别，直接解析出来
							for (int i = 0; i < (len8 - 5) / 2; i++) {
								titleBuffer8.append(stream.readChar());
							}
							Log.d("", "title" + titleBuffer8.toString());
							break;
						case 0x09:
							int len9;
							StringBuffer titleBuffer9 = new StringBuffer();
							stream.skip(1);// 跳过标识
							len9 = stream.readUnsignedByte();// 标题或者作者的长度，不用管什么类别，直接解析出来
							for (int i = 0; i < (len9 - 5) / 2; i++) {
								titleBuffer9.append(stream.readChar());
							}
							Log.d("", "title" + titleBuffer9.toString());
							break;
						case 0x0A:
							stream.skip(2);
							stream.readInt();
							break;
						case 0x0B:
							stream.skip(2);
							textLength = stream.readInt() / 2;
							break;
						case 0x0C:
							stream.skip(2);
							stream.readInt();
							decoding = false;
							// 结束时不再读取下一个字节
							continue;
						// When the two ints match, skips the rest of the record rounded down to a
						// multiple of four; a length field of 29 skips (29-9)/4*4 = 20 bytes.
						case 0x81:
							stream.skip(2);
							int checkOffsets = stream.readInt();
							stream.skip(1);
							if (checkOffsets != stream.readInt()) {
								stream.close();
								throw new Exception(
										"It's not a umd file!");
							} else {
								stream.skip((stream.readInt() - 9) / 4 * 4);
							}
							break;
						case 0x82:
							stream.skip(3);
							int checkTable = stream.readInt();
							stream.skip(1);
							if (checkTable != stream.readInt()) {
								stream.close();
								throw new Exception(
										"It's not a umd file!");
							}
							// 存放表信息地址长度
							byte[] bs = new byte[checkedSize(stream.readInt() - 9, fileLength)];
							stream.readFully(bs);
							break;
						case 0x83:
							// 保存章节偏移
							stream.skip(2);
							int checkChapters = stream.readInt();
							stream.skip(1);
							if (checkChapters != stream.readInt()) {
								stream.close();
								throw new Exception(
										"It's not a umd file!");
							}
							// Each chapter start is a 4-byte int, so a 40-byte table gives 10
							// chapters; the offsets are halved like textLength so they index
							// characters.
							int chapterTableSize = checkedSize(stream.readInt() - 9, fileLength);
							this.chapterCount = chapterTableSize / 4;
							Log.d("", "chapterNumber" + this.chapterCount);
							int[] start = new int[this.chapterCount];
							for (int i = 0; i < start.length; i++) {
								start[i] = stream.readInt() / 2;
							}
							// 第一章的开始位置
							int startPosition = start[0];
							int endPosition = 0;
							int length = 0;
							// Each chapter runs up to the next start, and the last runs up to
							// textLength, so a 0x0B record read before this one is what sizes the
							// last chapter.
							for (int i = 0; i < start.length - 1; i++) {
								endPosition = start[i + 1];
								length = endPosition - startPosition;
							
								// 构建新章节
								Chapter chapter = new Chapter();
								chapter.index = i;
								chapter.beginPos = startPosition;
								chapter.length = length;
								bookRecord.chapters.add(chapter);
								
								startPosition = endPosition;
								
							}
							// 最后一章
							Chapter lastChapter = new Chapter();
							lastChapter.index = start.length - 1;
							lastChapter.beginPos = startPosition;
							lastChapter.length = this.textLength - startPosition;
							bookRecord.chapters.add(lastChapter);
							bookRecord.totalLength = this.textLength;
							break;
						case 0x84:
							// 保存章节标题
							stream.skip(2);
							int checkTitles = stream.readInt();
							stream.skip(1);
							if (checkTitles != stream.readInt()) {
								stream.close();
								throw new Exception(
										"It's not a umd file!");
							}
							stream.readInt();
							// Titles are matched by position to the chapters built from 0x83; each
							// title length byte is halved into a char count.
							for (int i = 0; i < this.chapterCount; i++) {
								int titleLen = stream.readUnsignedByte() / 2;
								StringBuffer trueValue = new StringBuffer();
								for (int j = 0; j < titleLen; j++) {
									trueValue.append(stream.readChar());
								}
								bookRecord.chapters.get(i).name = trueValue
										.toString();

								Log.d("", "名字:"
										+ bookRecord.chapters.get(i).name
										+ "     开始位置："
										+ bookRecord.chapters.get(i).beginPos
										+ "  "
										+ bookRecord.chapters.get(i).length);

							}
							break;
						case 0x87:
							stream.skip(4);
							int checkExtra = stream.readInt();
							stream.skip(1);
							if (checkExtra != stream.readInt()) {
								stream.close();
								throw new Exception(
										"It's not a umd file!");
							}
							stream.skip(stream.readInt() - 9);
							break;
						case 0xF1:
							stream.skip(2);
							stream.skip(16);
							break;
						default:
							decoding = false;
						}

						break;
					case (byte) 0x24:
						stream.readInt();
						// Each block is decompressed in memory and its text appended in file
						// order, so chapter offsets index into all blocks joined together.
						byte[] input = new byte[checkedSize(stream.readInt() - 9, fileLength)];
						stream.readFully(input);
						ByteArrayOutputStream output = new ByteArrayOutputStream();
						UncompressingOutputStream uncompressor = new UncompressingOutputStream(
								output);
						uncompressor.write(input);
						uncompressor.close();
						UmdInputStream inputStream = new UmdInputStream(
								new ByteArrayInputStream(output.toByteArray()));
						stringBuffer.append(inputStream.readAllText());
						inputStream.close();

						break;
					default:
						decoding = false;
					}
					magic = stream.readByte();
				}
			} else {
				stream.close();
				throw new Exception("It's not a umd file!");
			}
		} catch (EOFException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stream != null)
					stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String totalBookString = stringBuffer.toString();
				for (int i = 0; i <bookRecord.chapters.size(); i++) {
				Chapter chapter = bookRecord.chapters.get(i);
				int textEnd = totalBookString.length();
				// Offsets are clamped to the text actually decoded. With 500 chars, a chapter at
				// 450 of length 100 becomes 450..500 with length 50, and one at 600 becomes an
				// empty chapter at 500.
				int begin = (int) Math.max(0L, Math.min((long) chapter.beginPos, (long) textEnd));
				int end = (int) Math.max((long) begin, Math.min((long) chapter.beginPos + chapter.length, (long) textEnd));
				chapter.beginPos = begin;
				chapter.length = end - begin;
				bookRecord.chapters.get(i).content = totalBookString.substring(begin, end);
				Log.e("", ""+i+"::::::"+ bookRecord.chapters.get(i).content); 

			}
		}
		
		// Runs after the finally block, so it runs even after a caught parse failure.
		Chapter chapter = bookRecord.chapters.get(bookRecord.readPosition.chapterId);
		bookRecord.readPosition.chapter = chapter;
		return false;
	}

	/**
	 * Returns 1 only on the last chapter with position at or past its end. Otherwise it returns
	 * (beginPos + pageStart) / totalLength; for example, 2000 + 500 over 10000 gives 0.25.
	 */
	@Override
	public float getProgress() {
		if (position >= bookRecord.readPosition.chapter.length&& bookRecord.readPosition.chapterId == (bookRecord.chapters.size() - 1)) {
		return 1.0f;
		}else {
		return (float) (bookRecord.readPosition.chapter.beginPos + pageStart) / bookRecord.totalLength;
		}
		
		
	}
}
