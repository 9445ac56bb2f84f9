package app.util;

/**
 * These are parsed at runtime, so they are not inlined compile-time constants.
 */
public final class IntConstants {
	public static final int ZERO = Integer.parseInt("0");

	public static final int ONE = Integer.parseInt("1");

	public static final int TWO = Integer.parseInt("2");

	// a chapter that must be ordered before it is read
	public static final int STATUS_LOCKED = ONE;
}
