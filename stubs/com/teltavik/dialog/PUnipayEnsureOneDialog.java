// Stand-in for the billing SDK (com.teltavik): only the listener of this dialog is used.
package com.teltavik.dialog;

public class PUnipayEnsureOneDialog {
	public interface PUniPayOneSureListener {
		void OneSure(int choice);
	}
}
