/*
 * Computes how many text lines fit in a page height from the paint's font metrics; paint must be
 * set before calcLineCount runs.
 */
package com.app.cache;

import android.graphics.Paint;

public final class PageLayout {
	public Paint paint;
	public float textSize;
	public int textWidth;
	public int height;
	public int lineCount;

	public final void calcLineCount() {
		Paint.FontMetrics fm = paint.getFontMetrics();
		float fontHeight = (float) Math.ceil(fm.descent - fm.ascent);
		// line spacing is 1.3 times the font height
		float lineSpace = fontHeight * 13.0F / 10.0F;
		// Truncates toward zero, so height 500 with line spacing 26 gives 19 lines.
		lineCount = (int) ((float) height / lineSpace);

	}
}
