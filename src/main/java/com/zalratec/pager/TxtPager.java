/*
 * Pages through a book kept as one text file per chapter. openBook selects the saved chapter.
 * loadFile reads that chapter's file, decodes it as UTF-8, runs it through TextDecryptor with the
 * chapter's key and keeps the result as text. Compared with EpubPager the offsets swap roles:
 * readOffset is where the shown page begins, and pageStart is the cursor that readPage moves past
 * the lines it lays out. Chapter moves change only bookRecord.readPosition, so loadFile must run
 * again before the new chapter can be paged.
 */
package com.zalratec.pager;

import com.app.cache.BookManager;
import com.app.cache.BookRecord;
import com.app.cache.Chapter;
import com.app.util.TextDecryptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import org.apache.http.util.EncodingUtils;

public final class TxtPager extends PageLoader {

	/**
	 * Layout cursor: readPage starts here and leaves it just past the last character it places.
	 */
	private int pageStart;
	/**
	 * Used only by seekToPageStart as the offset the layout has to reach.
	 */
	private int pageEnd;
	/**
	 * Decrypted text of the current chapter, set by loadFile.
	 */
	private String text;
	/**
	 * Start of the shown page; getPageContent saves it as the mark.
	 */
	private int readOffset;
	/**
	 * Zero until loadFile runs, so readPage finds nothing to lay out before then.
	 */
	private int textLength = 0;
	
	private static String probeClassName;


	@Override
	public boolean hasNoContent() {
		return false;
	}

	@Override
	public boolean setReader(BookRecord record) {
		this.bookRecord = record;
		return false;
	}

	@Override
	public float getProgress() {
		float totalPro = 0.0f;
		float chapterPro = 0.0f;
		// Counts each chapter as an equal share of the book and adds the offset's fraction of one
		// share. With 10 chapters, chapter 3 and readOffset 250 of 1000, the result is 0.3 + 0.1 ×
		// 0.25 = 0.325.
		totalPro = (float)bookRecord.readPosition.chapterId/(float)bookRecord.chapterSize;
		chapterPro = ((float)1/(float)bookRecord.chapterSize)*readOffset/(float)bookRecord.readPosition.chapter.length;
		
		 if (pageStart >= bookRecord.readPosition.chapter.length && bookRecord.readPosition.chapterId ==(bookRecord.chapterSize - 1)) {
			 return 1.0f;
		 } else {
			 return totalPro+chapterPro;
		 }
	}

	@Override
	public boolean isAtEnd() {
		// A missing record, position or chapter counts as the end here and as the start in
		// isAtStart, so neither check reads a null field.
		if(bookRecord == null || bookRecord.readPosition == null || bookRecord.readPosition.chapter == null)
			return true;
		if (bookRecord.readPosition.chapter.index >= (bookRecord.chapterSize - 1)) {
			// The cursor within one character of textLength means the shown page reached the
			// chapter's end.
			if (pageStart + 1 >= textLength)
				return true;
			else
				return false;
		} else
			return false;
	}

	@Override
	public boolean isAtStart() {
		if(bookRecord == null || bookRecord.readPosition == null || bookRecord.readPosition.chapter == null)
			return true;
		if (bookRecord.readPosition.chapter.index <= 0) {
			if(readOffset <= 0)
				return true;
			else
				return false;
		} else
			return false;
	}

	@Override
	public boolean isAtPageStart() {
		return readOffset <= 0;
	}

	@Override
	public boolean isAtPageEnd() {
		if (pageStart + 1 >= textLength)
			return true;
		return false;
	}

	@Override
	public boolean nextPage() {
		// chapter.length is the decrypted text length that loadFile stores.
		if (pageStart >= bookRecord.readPosition.chapter.length - 1)
			return false;

		this.pageLines.clear();

		// The next page begins where the last layout stopped.
		readOffset = pageStart;
		
		pageLines = readPage();

		return true;
	}
	
	// Returns the characters from start up to and including the next line break.
	private char[] readLine(int start) {
		int end = start;

		for (int i = start; i < textLength; i++) {
			end = i + 1;
			if (text.charAt(i) == '\n')
				break;
		}

		int length = end - start;
		char[] buffer = new char[length];

		for (int i = 0; i < length; i++) {
			buffer[i] = text.charAt(start + i);
		}

		return buffer;
	}
	
	// Returns the paragraph that ends at the given offset.
	private char[] readPreviousLine(int end) {
		int begin = end;

		int i;
		// This loop also tests index 0. For text "\nab\n" with end 4, the break at 0 is found and
		// "ab\n" is returned.
		for (i = begin - 1; i >= 0; i--) {
			if ((text.charAt(i) == '\n') && (i != begin - 1)) {
				i++;
				break;
			}
		}

		if (i < 0)
			i = 0;

		int n = begin - i;
		char[] buf = new char[n];
		for (int j = 0; j < n; j++) {
			buf[j] = text.charAt(i + j);
		}
		return buf;
	}
	
	// Lays out lines from pageStart until the page is full or the text ends.
	private Vector readPage() {
		Vector lines = new Vector();

		// Each pass takes one paragraph from pageStart and moves pageStart past it, break
		// included.
		while ((lines.size() < BookManager.getInstance().getConfig().lineCount) && (pageStart < textLength)) {

			StringBuffer sb = new StringBuffer();
			char[] chars = readLine(pageStart);
			pageStart += chars.length;
			sb.append(chars);
			String strParagraph = sb.toString();
			String fragment = "";
			if (strParagraph.indexOf("\r\n") != -1) {
				fragment = "\r\n";
				strParagraph = strParagraph.replaceAll("\r\n", "");
			} else if (strParagraph.indexOf("\n") != -1) {
				fragment = "\n";
				strParagraph = strParagraph.replaceAll("\n", "");
			}

			if (strParagraph.length() == 0) {
				lines.add(strParagraph);
			}
			while (strParagraph.length() > 0) {
				int nSize = BookManager.getInstance().getConfig().paint.breakText(strParagraph, true,
						BookManager.getInstance().getConfig().textWidth, null);
				lines.add(strParagraph.substring(0, nSize));
				strParagraph = strParagraph.substring(nSize);
				if (lines.size() >= BookManager.getInstance().getConfig().lineCount) {
					break;
				}
			}

			// Step back so the part that did not fit starts the next page.
			if (strParagraph.length() != 0) {
				// Moves pageStart back over the remainder that did not fit and its stripped break,
				// so the next page starts with that remainder.
				pageStart = pageStart - (strParagraph.length() + fragment.length());
			}
		}
		return lines;
	}

	@Override
	public boolean loadFile() {
		// textLength first holds the file's byte count so the buffer can be sized, and is then
		// replaced by the decrypted text length.
		pageStart = bookRecord.readPosition.markPos;
		Chapter chapter = bookRecord.readPosition.chapter;
		File file = new File(chapter.path);
		textLength = (int) file.length();
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			fis.read(bytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// The bytes are decoded as UTF-8 before decryption; if decrypt throws, text keeps its
			// previous value.
			text = TextDecryptor.decrypt(chapter.secretKey, EncodingUtils.getString(bytes, "utf-8"));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		 if(null!=probeClassName && probeClassName.equals("")){
 	        try {
 	            Class.forName(probeClassName);
 	        } catch (Exception e) {
 	        }
 	    }
		 textLength = text.length();
		 // Storing the length on the chapter makes nextPage and getProgress compare against the
		 // decrypted text, not the file size.
		 chapter.length = textLength;
		return false;
	}
	
	@Override
	public boolean nextChapter() {
		int chapterId = bookRecord.readPosition.chapterId + 1;
		// Moves only while chapterId is still a valid index; past the last chapter it returns
		// false and the position stays.
		if ((this.bookRecord.chapters.size() - 1) >= chapterId) {
			Chapter chapter = bookRecord.chapters.get(chapterId);
			this.bookRecord.readPosition.chapter = chapter;
			this.bookRecord.readPosition.chapterId = chapterId;
			this.bookRecord.readPosition.markPos = 0;
			return true;
		}
		return false;
	}

	@Override
	public boolean previousChapter() {
		// Steps back one chapter and resets the mark to 0; it loads no text and returns false even
		// after moving.
		int chapterId = --this.bookRecord.readPosition.chapterId;
		Chapter chapter = bookRecord.chapters.get(chapterId);
		this.bookRecord.readPosition.chapter = chapter;
		this.bookRecord.readPosition.chapterId = chapterId;
		this.bookRecord.readPosition.markPos = 0;
		return false;
	}

	@Override
	public boolean loadLastPage() {
		Vector lastLines = new Vector();
		// Repeats readPage from the cursor until a pass yields no lines, keeping the page from the
		// pass before, so pageLines ends as the last page that has lines.
		int start = this.pageStart;
		do {
			this.pageLines = lastLines;
			// readOffset takes the start of the page laid out in the pass before, so after the
			// loop it holds the last page's start.
			this.readOffset = start;
			start = this.pageStart;
			lastLines = readPage();
		} while (lastLines.size() > 0);
			return true;
	}

	@Override
	public boolean previousPage() {
		// Returns false when the shown page already begins at offset 0.
		if (this.readOffset <= 0)
			return false;

		this.pageLines.clear();

		if (this.readOffset < 0)
			this.readOffset = 0;

		Vector lines = new Vector();
		// Gathers paragraphs backward from readOffset, wraps each one forward and puts it in
		// front, until at least lineCount lines exist.
		while ((lines.size() < BookManager.getInstance().getConfig().lineCount) && (this.readOffset >= 0)) {
			Vector temp = new Vector();

			char[] chars = readPreviousLine(this.readOffset);

			this.readOffset -= chars.length;

			StringBuffer sb = new StringBuffer();
			sb.append(chars);

			String strParagraph = sb.toString();
			strParagraph = strParagraph.replaceAll("\r\n", "");
			strParagraph = strParagraph.replaceAll("\n", "");

			if (strParagraph.length() == 0) {
				temp.add(strParagraph);
			}
			while (strParagraph.length() > 0) {
				int nSize = BookManager.getInstance().getConfig().paint.breakText(strParagraph, true, BookManager.getInstance().getConfig().textWidth, null);

				temp.add(strParagraph.substring(0, nSize));
				strParagraph = strParagraph.substring(nSize);
			}
			lines.addAll(0, temp);
		}

		// Drop surplus leading lines so the page ends where the old one began.
		while (lines.size() > BookManager.getInstance().getConfig().lineCount) {
			this.readOffset += ((String) lines.get(0)).length();
			lines.remove(0);
		}
		// The forward layout below moves pageStart to the end of the rebuilt page.
		pageStart = this.readOffset;

		this.pageLines = readPage();
		return true;
	}
	
	// Lays out the current page again from readOffset.
	@Override
	public boolean seekToPageStart() {
		// readPage changes neither pageEnd nor readOffset, so the loop body runs once and lays out
		// one page from readOffset.
		this.pageEnd = this.readOffset;
		this.pageStart = this.pageEnd;

		Vector lastLines = new Vector();
		do {
			lastLines = readPage();
		} while (this.pageEnd > this.readOffset);
		this.pageLines = lastLines;
		return false;
	}

	@Override
	public boolean openBook() {
		// Turns the saved chapterId into its Chapter and sets the cursor to the saved mark; the
		// text itself is read by loadFile.
		Chapter chapter = bookRecord.chapters.get(bookRecord.readPosition.chapterId);
		this.bookRecord.readPosition.chapter = chapter;
		pageStart = bookRecord.readPosition.markPos;
		return false;
	}

	@Override
	public boolean seekTo(Chapter chapter, int pos) {
		// Records only the new chapter and offset; loadFile must run to read that chapter's text.
		this.bookRecord.readPosition.chapter = chapter;
		this.bookRecord.readPosition.chapterId = chapter.index;
		this.bookRecord.readPosition.markPos = pos;
		this.pageStart = pos;
		return false;
	}

	@Override
	public Vector getPageContent() {
		// Saves the shown page's start as the mark, which loadFile later uses as the layout
		// cursor.
		bookRecord.readPosition.markPos = this.readOffset;
		return this.pageLines;
	}

}
