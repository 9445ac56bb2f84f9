// Replacement of an outside library (com.alex.http): what a handler returns; callers read mObj.
package com.alex.http;

public class AHandledResult {

	public Object mObj;

	public AHandledResult(Object a, Object b, Object obj) {
		this.mObj = obj;
	}
}
