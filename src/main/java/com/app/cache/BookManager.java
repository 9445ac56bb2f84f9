/*
 * Holds the one open book as singleton state for the reader. openBook picks a PageLoader, reset
 * builds the chapters, startLoad and then endLoad read the saved chapter and return to its offset,
 * and nextPage and prevPage turn pages across chapters. setPageLayout must run before setTextSize,
 * and openBook before any paging call, since these methods use fields that start as null.
 */
package com.app.cache;

import android.content.Context;

import com.zalratec.pager.EpubPager;
import com.zalratec.pager.FileTextLoader;
import com.zalratec.pager.PageLoader;
import com.zalratec.pager.TxtPager;
import com.zalratec.pager.UmdTextPager;

import java.util.Vector;

/**
 * The book being read: its record, the page layout and the pager chosen by the book's format
 * (1 net chapter files, 2 local .txt, 3 .epub, 4 .umd). Not the shelf (BookShelf).
 */
public final class BookManager {
	private static BookManager instance;

	private BookRecord book;
	private PageLayout layout;
	private PageLoader loader;

	public static BookManager getInstance() {
		if (instance == null)
			instance = new BookManager();
		return instance;
	}

	public final void setPageLayout(PageLayout layout) {
		this.layout = layout;
	}

	public final PageLayout getConfig() {
		return layout;
	}

	/**
	 * Updates the paint and the stored size together, then recounts lines per page. The shown page
	 * is laid out again only through reloadPage.
	 */
	public final void setTextSize(float size) {
		layout.paint.setTextSize(size);
		layout.textSize = size;
		layout.calcLineCount();
	}

	/**
	 * Makes the record current and binds its pager; reads nothing yet. Local files carry no
	 * format, so it is taken from the file name.
	 */
	public final void openBook(BookRecord record) {
		book = record;
		// Example: a record with format 0 and path Book.EPUB lowercases to book.epub and becomes
		// format 3. A path without .epub or .umd becomes 2. A net book keeps its stored format.
		if (book.format == 0 && book.path != null) {
			String path = book.path.toLowerCase();
			if (path.endsWith(".epub"))
				book.format = 3;
			else if (path.endsWith(".umd"))
				book.format = 4;
			else
				book.format = 2;
		}
		// Formats 1 and 2 get different loaders. Format 2 falls to the default branch together
		// with any unknown value.
		switch (book.format) {
		case 1:
			loader = new TxtPager();
			break;
		case 3:
			loader = new EpubPager();
			break;
		case 4:
			loader = new UmdTextPager();
			break;
		default:
			loader = new FileTextLoader();
			break;
		}
		loader.setReader(book);
	}

	public final BookRecord getCurrentBook() {
		return book;
	}

	/** Builds the book's chapters from its file; a net book keeps its list and selects the saved chapter. */
	public final void reset() {
		if (book.format != 1)
			book.chapters.clear();
		loader.openBook();
	}

	/** Loads the text of the saved chapter. */
	public final void startLoad() {
		// A saved chapter past the end, such as index 12 of a 10-chapter list, restarts at chapter
		// 0. With an empty chapter list, the get call below throws.
		if (book.readPosition.chapterId >= book.chapters.size())
			book.readPosition.chapterId = 0;
		book.readPosition.chapter = book.chapters.get(book.readPosition.chapterId);
		loader.loadFile();
	}

	/** Goes back to the saved offset in that chapter. */
	public final void endLoad() {
		loader.restoreOffset();
	}

	/** Loads the text of the current chapter again. */
	public final void reload() {
		loader.loadFile();
	}

	/**
	 * The order matters: endLoad restores the offset inside the chapter that startLoad has just
	 * loaded.
	 */
	public final void refresh() {
		startLoad();
		endLoad();
	}

	public final boolean isFirstPage() {
		return loader.isAtStart();
	}

	public final boolean isLastPage() {
		return loader.isAtEnd();
	}

	public final boolean isChapterStart() {
		return loader.isAtPageStart();
	}

	public final boolean isChapterEnd() {
		return loader.isAtPageEnd();
	}

	/** Lays out the next page, going on into the next chapter at a chapter's end. */
	public final boolean nextPage() {
		if (loader.nextPage())
			return true;
		// Example: on the last page of chapter 4 of a net book, the turn moves into chapter 5 only
		// if chapter 5 has state 200. Otherwise false is returned and the caller must fetch the
		// chapter.
		if (loader.isAtEnd() || !isAtHand(book.readPosition.chapterId + 1))
			return false;
		loader.nextChapter();
		loader.loadFile();
		return loader.nextPage();
	}

	/** Lays out the previous page, going back to the previous chapter's last page. */
	public final boolean prevPage() {
		if (loader.previousPage())
			return true;
		if (loader.isAtStart() || !isAtHand(book.readPosition.chapterId - 1))
			return false;
		loader.previousChapter();
		loader.loadFile();
		// Turning back from a chapter start lands on the previous chapter's last page, not its
		// first.
		return loader.loadLastPage();
	}

	public final Vector<String> getPageLines() {
		return loader.getPageContent();
	}

	public final float getProgress() {
		return loader.getProgress();
	}

	/** Lays the shown page out again, after a font change. */
	public final void reloadPage() {
		loader.seekToPageStart();
	}

	public final void setPosition(Chapter chapter, int offset) {
		loader.seekTo(chapter, offset);
		loader.loadFile();
	}

	/**
	 * Writes the whole record, reading position included, through BookShelf.updateBook, which also
	 * swaps this object into the shelf lists by id.
	 */
	public final void saveProgress(Context context) {
		BookShelf.getInstance().updateBook(context, book);
	}

	/** A net chapter is entered here only once its text is on disk; else the reader's controller fetches it. */
	private boolean isAtHand(int index) {
		// Non-net formats always count as at hand. For a net book, an index at or past the list
		// size counts as not at hand.
		return book.format != 1 || (index < book.chapters.size() && book.chapters.get(index).state == 200);
	}

	/** Whether the next chapter's text is on disk, so that the page can turn into it here. */
	public final boolean isBuyRequired() {
		return isAtHand(book.readPosition.chapterId + 1);
	}

	// The pagers cross chapters inside nextPage/prevPage, so a chapter boundary leaves nothing
	// to prepare or drop here.
	public final void prepareLayout() {
	}

	public final void invalidatePages() {
	}

	public final void beginUpdate() {
	}

	public final void endUpdate() {
	}
}
