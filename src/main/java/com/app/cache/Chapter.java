/*
 * Carries one chapter row between storage and the reader as a serializable set of public fields
 * with no checks. Every value, including bookId kept as text, is set and read by other classes.
 */
package com.app.cache;

import java.io.Serializable;

/**
 * One row of tb_chapters (see BookShelf.loadChapters/insertChapters/updateChapter).
 */
public final class Chapter implements Serializable {
	public int id;
	// tb_books._id as text
	public String bookId;
	public String name;
	public int index;
	// server chapter id
	public String serial;
	public int length;
	public int beginPos;
	public String path;
	// 0 not fetched, 200 on disk
	public int state;
	public String secretKey;
	// IntConstants.ONE needs an order, TWO ordered or free
	public int localState;
	// kept in chapter_attached_str1
	public String contentType;
	public String attachedStr2;
	public int attachedInt;
	// not stored
	public String content;
}
