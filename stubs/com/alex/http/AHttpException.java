// Replacement of an outside library (com.alex.http): thrown by a handler when a reply can't be parsed.
package com.alex.http;

public class AHttpException extends Exception {

	public AHttpException() {
		super();
	}
}
