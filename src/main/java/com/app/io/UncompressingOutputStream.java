/*
 * Adds nothing to InflaterOutputStream except a one-argument constructor that uses its default
 * inflater and buffer.
 */
package com.app.io;

import java.io.OutputStream;
import java.util.zip.InflaterOutputStream;

/** Inflates the zlib data written into it into the stream it wraps; close() finishes it. */
public final class UncompressingOutputStream extends InflaterOutputStream {

	public UncompressingOutputStream(OutputStream out) {
		super(out);
	}
}
