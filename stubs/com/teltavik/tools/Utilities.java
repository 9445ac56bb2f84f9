// Stand-in for the billing SDK (com.teltavik): keeps the last carrier pay token.
package com.teltavik.tools;

public class Utilities {
	private static final Utilities instance = new Utilities();
	private String encrypt;

	public static Utilities getInstances() { return instance; }
	public void setEncrypt(String value) { encrypt = value; }
}
