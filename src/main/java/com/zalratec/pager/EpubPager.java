/*
 * Pages through an EPUB book one chapter at a time. openBook parses the file with epublib, records
 * each table-of-contents entry as a Chapter with its cleaned text length, and sums those lengths
 * into the book's total. loadFile or seekTo then puts the current chapter's cleaned text into the
 * shared reading position. Two offsets drive paging: pageStart is where the shown page begins and
 * readOffset is where the next page would begin. setReader, openBook and loadFile must run in that
 * order before any paging call, because each step uses what the one before it set.
 */
package com.zalratec.pager;

import android.util.Log;

import com.app.cache.BookManager;
import com.app.cache.BookRecord;
import com.app.cache.Chapter;
import com.app.util.TextCleaner;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

public final class EpubPager extends PageLoader {
	
	/**
	 * Offset in the current chapter's text where the shown page begins; getPageContent saves it as
	 * the mark.
	 */
	private int pageStart;
	/**
	 * Offset just past the last character laid out; nextPage starts the next page here.
	 */
	private int readOffset;
	
	/**
	 * Parsed book from openBook; loadFile and seekTo read chapter text from its table of contents.
	 */
	Book book;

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
		// Adds the lengths of all chapters before the current one to pageStart and divides by
		// totalLength. With chapters of length 100 and 300, reading chapter 1 at pageStart 50
		// gives (100 + 50) / 400 = 0.375.
		float totallength = 0.0f;
		 for (int i = 0; i < bookRecord.readPosition.chapterId; i++) {
			 totallength += bookRecord.chapters.get(i).length;
		 }

		 if (readOffset >= bookRecord.readPosition.chapter.length && bookRecord.readPosition.chapterId ==(bookRecord.chapters.size() - 1)) {
			 return 1.0f;
		 } else {
			 return (totallength + pageStart) / bookRecord.totalLength;
		 }
	}

	@Override
	public boolean isAtEnd() {
		// True only in the last chapter when readOffset is within one character of the chapter's
		// length; with length 500, readOffset 499 or 500 counts as the end.
		if (bookRecord.readPosition.chapter.index >= (bookRecord.chapters.size() - 1)) {
			if (readOffset + 1 >= bookRecord.readPosition.chapter.length)
				return true;
			else
				return false;
		} else
			return false;
	}

	@Override
	public boolean isAtStart() {
		// True only in the first chapter when the shown page begins at offset 0.
		if (bookRecord.readPosition.chapter.index <= 0) {
			if(pageStart <= 0)
				return true;
			else
				return false;
		} else
			return false;
	}

	@Override
	public boolean isAtPageStart() {
		return pageStart <= 0;
	}

	@Override
	public boolean isAtPageEnd() {
		if (readOffset + 1 >= bookRecord.readPosition.chapter.length)
			return true;
		return false;
	}

	@Override
	public boolean nextPage() {
		// Returns false and keeps the page when at most one character remains past readOffset.
		if (readOffset >= bookRecord.readPosition.chapter.length - 1)
			return false;

		this.pageLines.clear();

		// pageStart must take readOffset before readPage moves readOffset forward.
		pageStart = readOffset;

		pageLines = readPage(bookRecord.readPosition.chapter.length);

		return true;
	}
	
	// Returns the characters from start up to and including the next line break.
	private char[] readLine(int start) {
		int end = start;

		// With no later line break, end stops at the chapter length; a start at or past the length
		// gives an empty array.
		for (int i = start; i < bookRecord.readPosition.chapter.length; i++) {
			end = i + 1;
			if (bookRecord.readPosition.chapter.content.charAt(i) == '\n')
				break;
		}

		int length = end - start;
		char[] buffer = new char[length];

		for (int i = 0; i < length; i++) {
			buffer[i] = bookRecord.readPosition.chapter.content.charAt(start + i);
		}

		return buffer;
	}
	
	/**
	 * Reads the resource bytes of the table-of-contents entry at the current chapterId and decodes
	 * them with the platform default charset. The TextCleaner result becomes the current chapter's
	 * content. A null list leaves the content unchanged.
	 */
	private void loadChapterContent(List<TOCReference> chapters) {
		if (chapters != null) {
			TOCReference chapter = chapters.get(this.bookRecord.readPosition.chapterId);
			String origin = null;
			try {
				origin = new String(chapter.getResource().getData());
			} catch (IOException e) {
				e.printStackTrace();
			}
			String content = TextCleaner.clean(origin);
			this.bookRecord.readPosition.chapter.content = content;
		}
	}
	
	// Returns the paragraph that ends at the given offset.
	private char[] readPreviousLine(int end) {
		int begin = end;

		int i;
		// Scans back for a line break other than the one just before end, so a paragraph keeps its
		// own break. For content "ab\ncd\n" with end 6, the break at 2 is found and "cd\n" is
		// returned. With no earlier break, the loop ends at 0.
		for (i = begin - 1; i > 0; i--) {
			if ((bookRecord.readPosition.chapter.content.charAt(i) == '\n') && (i != begin - 1)) {
				i++;
				break;
			}
		}

		// When end is 0 the loop never runs and i is -1; clamping gives an empty result.
		if (i < 0)
			i = 0;

		int n = begin - i;
		char[] buf = new char[n];
		for (int j = 0; j < n; j++) {
			buf[j] = bookRecord.readPosition.chapter.content.charAt(i + j);
		}
		return buf;
	}
	
	@Override
	public boolean loadFile() {
		// Layout resumes from the saved mark; the next nextPage call copies readOffset into
		// pageStart.
		this.readOffset = bookRecord.readPosition.markPos;
		loadChapterContent(book.getTableOfContents().getTocReferences());
		return false;
	}

	@Override
	public boolean seekTo(Chapter chapter, int pos) {
		// loadChapterContent looks up the entry by chapterId, so chapter.index must equal the
		// chapter's table-of-contents position.
		this.bookRecord.readPosition.chapter = chapter;
		this.bookRecord.readPosition.chapterId = chapter.index;
		this.bookRecord.readPosition.markPos = pos;
		this.readOffset = pos;
		loadChapterContent(book.getTableOfContents().getTocReferences());
		return false;
	}

	@Override
	public Vector getPageContent() {
		// Reading the page also records its start as the mark, so a later loadFile reopens on this
		// page.
		bookRecord.readPosition.markPos = this.pageStart;
		return this.pageLines;
	}
	
	// Lays out lines from readOffset until the page is full or len is reached.
	private Vector readPage(long len) {
		Vector lines = new Vector();

		// Each pass takes one paragraph from readOffset and moves readOffset past it, break
		// included.
		while ((lines.size() < BookManager.getInstance().getConfig().lineCount) && (this.readOffset < len)) {

			StringBuffer sb = new StringBuffer();
			char[] chars = readLine(this.readOffset);
			this.readOffset += chars.length;
			sb.append(chars);
			String strParagraph = sb.toString();
			String fragment = "";
			// Keeps the stripped break so its length counts when stepping back.
			if (strParagraph.indexOf("\r\n") != -1) {
				fragment = "\r\n";
				strParagraph = strParagraph.replaceAll("\r\n", "");
			} else if (strParagraph.indexOf("\n") != -1) {
				fragment = "\n";
				strParagraph = strParagraph.replaceAll("\n", "");
			}

			// A blank line still takes one line on the page.
			if (strParagraph.length() == 0) {
				lines.add(strParagraph);
			}
			while (strParagraph.length() > 0) {
				// breakText returns how many leading characters fit in textWidth. A 25-character
				// paragraph where 10 fit is cut into slices of 10, 10 and 5.
				int nSize = BookManager.getInstance().getConfig().paint.breakText(strParagraph, true, BookManager.getInstance().getConfig().textWidth, null);
				lines.add(strParagraph.substring(0, nSize));
				strParagraph = strParagraph.substring(nSize);
				if (lines.size() >= BookManager.getInstance().getConfig().lineCount) {
					break;
				}
			}

			// Step back so the part that did not fit starts the next page.
			if (strParagraph.length() != 0) {
				// For a 30-character paragraph plus "\n" read from 100, readOffset is 131; with 12
				// characters left over it returns to 131 - 13 = 118, the first character not
				// shown.
				this.readOffset = this.readOffset - (strParagraph.length() + fragment.length());
			}
		}
		return lines;
	}

	@Override
	public boolean seekToPageStart() {
		// Lays the shown page out again from its start.
		this.readOffset = this.pageStart;
		// readOffset ends just past the page laid out again, ready for nextPage.
		this.pageLines = readPage(this.bookRecord.readPosition.chapter.length);
		return true;
	}
	
	/**
	 * Builds one Chapter per table-of-contents entry with index i, begin position 0 and the
	 * cleaned text length, and adds each length to totalLength. The text itself is loaded later by
	 * loadChapterContent.
	 */
	private void loadChapters(List<TOCReference> chapters) {
		if (chapters != null) {
			for (int i = 0; i < chapters.size(); i++) {
			TOCReference chapter = chapters.get(i);
			new StringBuilder().append(chapter.getTitle());
			String origin = null;
			try {
				origin = new String(chapter.getResource().getData());
			} catch (IOException e) {
				e.printStackTrace();
			}
			String content = TextCleaner.clean(origin);
				Chapter ct = new Chapter();
				ct.index = i;
				ct.name = chapter.getTitle();
				ct.beginPos = 0;
				ct.length = content.length();

				this.bookRecord.totalLength += ct.length;

				Log.e("chapter.mChapterName", "chapter.mChapterContent:"	+ ct.content);
				this.bookRecord.chapters.add(ct);
			}
		}
	}
	
	@Override
	public boolean nextChapter() {
		// Moves chapterId forward and resets the mark to 0; the new chapter's text is not loaded
		// here, so loadFile must run before paging.
		int chapterId = ++this.bookRecord.readPosition.chapterId;
		Chapter chapter = bookRecord.chapters.get(chapterId);
		this.bookRecord.readPosition.chapter = chapter;
		this.bookRecord.readPosition.chapterId = chapter.index;
		this.bookRecord.readPosition.markPos = 0;
		return false;
	}

	@Override
	public boolean previousChapter() {
		// Same as nextChapter, one chapter back.
		int chapterId = --this.bookRecord.readPosition.chapterId;
		Chapter chapter = bookRecord.chapters.get(chapterId);
		this.bookRecord.readPosition.chapter = chapter;
		this.bookRecord.readPosition.chapterId = chapter.index;
		this.bookRecord.readPosition.markPos = 0;
		return false;
	}

	@Override
	public boolean loadLastPage() {
		// Lays pages out from readOffset until readPage returns no lines, each pass keeping the
		// page from the pass before. With pages at 0, 400 and 800 and a chapter that ends at 1100,
		// the empty fourth pass leaves pageStart at 800 and pageLines set to that page.
		Vector lastLines = new Vector();
		int start = this.readOffset;
		do {
			this.pageLines = lastLines;
			this.pageStart = start;
			start = this.readOffset;
			lastLines = readPage(this.bookRecord.readPosition.chapter.length);
		} while (lastLines.size() > 0);
			return true;
	}

	@Override
	public boolean previousPage() {
		// Returns false on the chapter's first page.
		if (this.pageStart <= 0)
			return false;

		this.pageLines.clear();

		if (this.pageStart < 0)
			this.pageStart = 0;

		Vector lines = new Vector();
		// Collects whole paragraphs backward from pageStart, wraps each one forward and puts it in
		// front, until at least a page of lines is gathered.
		while ((lines.size() < BookManager.getInstance().getConfig().lineCount) && (this.pageStart >= 0)) {
			Vector temp = new Vector();

			char[] chars = readPreviousLine(this.pageStart);

			this.pageStart -= chars.length;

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
			this.pageStart += ((String) lines.get(0)).length();
			lines.remove(0);
		}
		// Lays the page out forward from the new start, which also sets readOffset for the next
		// nextPage call.
		this.readOffset = this.pageStart;

		this.pageLines = readPage(this.bookRecord.readPosition.chapter.length);
		return true;
	}

	@Override
	public boolean openBook() {
		// Parses the book, takes its title as the name and rebuilds totalLength from zero. Read
		// errors are printed and the method goes on.
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(
					new FileInputStream(this.bookRecord.path));
			EpubReader epubReader = new EpubReader();
			this.book = epubReader.readEpub(bis);
			bookRecord.name = book.getTitle();
			this.bookRecord.totalLength = 0;
			loadChapters(book.getTableOfContents().getTocReferences());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null)
					bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Turns the saved chapterId into its Chapter from the list loadChapters has just filled.
		Chapter chapter = bookRecord.chapters.get(bookRecord.readPosition.chapterId);
		this.bookRecord.readPosition.chapter = chapter;
		this.bookRecord.readPosition.chapterId = chapter.index;
		return false;
	}

}
