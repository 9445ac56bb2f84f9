/*
 * Wraps a byte stream with readers for little-endian numbers, raw blocks and trailing UTF-16LE
 * text. Each reader either goes through readUnsignedByte or checks the read count, so a stream
 * that ends early throws EOFException instead of yielding a partial value.
 */
package com.app.io;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the little-endian values of a UMD file. Running out of data anywhere throws
 * EOFException.
 */
public final class UmdInputStream extends FilterInputStream {

	public UmdInputStream(InputStream in) {
		super(in);
	}

	public final int readUnsignedByte() throws IOException {
		int b = in.read();
		if (b < 0)
			throw new EOFException();
		return b;
	}

	public final byte readByte() throws IOException {
		return (byte) readUnsignedByte();
	}

	public final short readShort() throws IOException {
		// Low byte first: bytes 0x34 then 0x12 give 0x1234. The cast to short keeps the sign, so
		// 0xFF 0xFF gives -1.
		return (short) (readUnsignedByte() | (readUnsignedByte() << 8));
	}

	public final char readChar() throws IOException {
		return (char) readShort();
	}

	public final int readInt() throws IOException {
		// Four bytes are combined low to high. The last shift puts bit 7 of the fourth byte into
		// the sign bit, so values of 0x80000000 and above come back negative.
		return readUnsignedByte() | (readUnsignedByte() << 8) | (readUnsignedByte() << 16) | (readUnsignedByte() << 24);
	}

	/** Skips exactly n bytes. */
	@Override
	public final long skip(long n) throws IOException {
		// Reads byte by byte instead of delegating, so a stream shorter than n throws EOFException
		// rather than reporting a smaller count. That is why the return value is always n.
		for (long i = 0; i < n; i++)
			readUnsignedByte();
		return n;
	}

	public final void readFully(byte[] b) throws IOException {
		int off = 0;
		while (off < b.length) {
			// A single read may fill only part of the array, so the loop advances off by the
			// count. An empty array never enters the loop.
			int count = in.read(b, off, b.length - off);
			if (count < 0)
				throw new EOFException();
			off += count;
		}
	}

	/** The rest of the stream as UTF-16LE text; UMD's paragraph separator becomes '\n'. */
	public final String readAllText() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int count;
		// Reads until the underlying stream returns -1 at its end, taking everything left after
		// the current position.
		while ((count = in.read(buf)) > 0)
			out.write(buf, 0, count);
		// Each two bytes form one UTF-16LE unit. A trailing odd byte cannot form a unit and
		// decodes to the replacement character.
		return new String(out.toByteArray(), "UTF-16LE").replace('\u2029', '\n');
	}
}
