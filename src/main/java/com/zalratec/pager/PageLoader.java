/*
 * Declares the paging contract a concrete loader fills in. The calls run in order: setReader,
 * openBook, loadFile, then getPageContent and the navigation methods, all of which read and move
 * state held in bookRecord. Only restoreOffset and hasNoContent have defaults here.
 */
package com.zalratec.pager;

import com.app.cache.BookRecord;
import com.app.cache.Chapter;

import java.util.Vector;

/**
 * Pages one book for BookManager: binds the record, builds its chapters, loads the current
 * chapter's text and lays it out page by page. Offsets are stored in record.readPosition.
 */
public abstract class PageLoader {
	/**
	 * This record is shared with subclasses. It holds the chapters and the readPosition that
	 * paging updates.
	 */
	protected BookRecord bookRecord;
	/**
	 * A raw Vector holding the current page's lines. Its element type is left to subclasses.
	 */
	protected Vector pageLines = new Vector();

	public abstract boolean setReader(BookRecord record);

	/** Builds record.chapters from the file, or (net chapters) selects the saved chapter. */
	public abstract boolean openBook();

	/** Loads the text of the current chapter. */
	public abstract boolean loadFile();

	public abstract boolean seekTo(Chapter chapter, int offset);

	/** Moves the layout start back to the saved offset. */
	public boolean restoreOffset() {
		// Reports that nothing was restored. Loaders that can restore an offset override this.
		return false;
	}

	/** Lines of the shown page; stores the page start as the reading position. */
	public abstract Vector getPageContent();

	public abstract boolean isAtStart();

	public abstract boolean isAtEnd();

	public abstract boolean isAtPageStart();

	public abstract boolean isAtPageEnd();

	public abstract boolean nextPage();

	public abstract boolean previousPage();

	public abstract boolean nextChapter();

	public abstract boolean previousChapter();

	public abstract boolean loadLastPage();

	/** Lays the shown page out again from its start. */
	public abstract boolean seekToPageStart();

	public abstract float getProgress();

	public boolean hasNoContent() {
		// By default content is assumed to exist.
		return false;
	}
}
