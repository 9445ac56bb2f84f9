// Replacement of an outside library (com.alex.http): the library's global init flag; called members only.
package com.alex.http;

public final class AHttpInit {

	private static volatile boolean init;

	public static void setInit(boolean value) {
		init = value;
	}
}
