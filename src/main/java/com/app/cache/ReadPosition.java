/*
 * Serializable holder for a chapter reference, a chapter id and a mark position.
 */
package com.app.cache;

import java.io.Serializable;

public final class ReadPosition implements Serializable {
	public Chapter chapter;
	public int chapterId;
	public int markPos;
}
